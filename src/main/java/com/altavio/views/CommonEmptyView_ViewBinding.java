/*
 * Finds three views under a source view and assigns them to CommonEmptyView's fields; unbind sets
 * those fields back to null. findRequiredViewAsType fails with the given field description when an
 * id is missing or points to a view of another type.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class CommonEmptyView_ViewBinding implements Unbinder {
  private CommonEmptyView target;

  public CommonEmptyView_ViewBinding(CommonEmptyView target) {
    // The one-argument form searches from the target view itself.
    this(target, target);
  }

  public CommonEmptyView_ViewBinding(CommonEmptyView target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.common_hint_text, "field 'mHintTextView'", TextView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommonEmptyView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mHintTextView = null;
    target.mBackground = null;
  }
}
