/*
 * Binds LetterListActivity's write button and picture button from the root view on top of the base
 * binding. unbind nulls both before the base unbind. A null target marks a binding that is already
 * cleared, so a second unbind throws.
 */
package com.altavio.modules.view.common.letter.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

/**
 * Butterknife Generated
 */

public class LetterListActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private LetterListActivity target;

  public LetterListActivity_ViewBinding(LetterListActivity target) {
    // Uses the window's decor view when no root is given.
    this(target, target.getWindow().getDecorView());
  }

  public LetterListActivity_ViewBinding(LetterListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Both ids must exist with these view types, or the lookup fails.
    target.mTvCreateLetter = Utils.findRequiredViewAsType(source, R.id.tv_create_letter, "field 'mTvCreateLetter'", TextView.class);
    target.mIvCreatePicture = Utils.findRequiredViewAsType(source, R.id.iv_create_letter_to_picture, "field 'mIvCreatePicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    LetterListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCreateLetter = null;
    target.mIvCreatePicture = null;

    super.unbind();
  }
}
