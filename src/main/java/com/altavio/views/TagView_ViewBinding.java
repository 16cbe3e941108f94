/*
 * Binds the label and icon of TagView by id and makes an icon click call onViewClicked through a
 * debouncing listener. unbind clears both fields and removes that listener, and throws if it is
 * called a second time.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class TagView_ViewBinding implements Unbinder {
  private TagView target;

  /**
   * Kept so unbind can remove the click listener from the icon.
   */
  private View iconClickView;

  public TagView_ViewBinding(TagView target) {
    this(target, target);
  }

  public TagView_ViewBinding(final TagView target, View source) {
    this.target = target;

    View view;
    target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'mTvTag'", TextView.class);
    // Fetched as a plain view first, so the same instance receives both the typed field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_tag, "field 'mIvTag' and method 'onViewClicked'");
    target.mIvTag = Utils.castView(view, R.id.iv_tag, "field 'mIvTag'", ImageView.class);
    iconClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  public void unbind() {
    TagView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTag = null;
    target.mIvTag = null;

    iconClickView.setOnClickListener(null);
    iconClickView = null;
  }
}
