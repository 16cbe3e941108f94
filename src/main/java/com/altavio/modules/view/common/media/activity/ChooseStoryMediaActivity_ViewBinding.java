/*
 * Binds the four annotated views of ChooseStoryMediaActivity from a root view and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as the root, and
 * findRequiredViewAsType throws with the field name in its message when an id is missing or has
 * the wrong type.
 */
package com.altavio.modules.view.common.media.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.BorderTextView;

public class ChooseStoryMediaActivity_ViewBinding implements Unbinder {
  private ChooseStoryMediaActivity target;

  public ChooseStoryMediaActivity_ViewBinding(ChooseStoryMediaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChooseStoryMediaActivity_ViewBinding(ChooseStoryMediaActivity target, View source) {
    this.target = target;

    target.mOriginPhotoSize = Utils.findRequiredViewAsType(source, R.id.tv_origin_photo_size, "field 'mOriginPhotoSize'", TextView.class);
    target.mBtnPreview = Utils.findRequiredViewAsType(source, R.id.btn_preview, "field 'mBtnPreview'", BorderTextView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
    target.mOriginPhotoContainer = Utils.findRequiredViewAsType(source, R.id.ll_origin_photo, "field 'mOriginPhotoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChooseStoryMediaActivity target = this.target;
    // target is nulled on the first call, so unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOriginPhotoSize = null;
    target.mBtnPreview = null;
    target.mCheckbox = null;
    target.mOriginPhotoContainer = null;
  }
}
