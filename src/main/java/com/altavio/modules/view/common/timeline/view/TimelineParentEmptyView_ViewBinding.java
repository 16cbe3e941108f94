/*
 * Binds a TimelineParentEmptyView's fields to the views found by resource id under a source view,
 * and sets those fields back to null on unbind. The one-argument constructor searches the target's
 * own view tree. unbind may run only once; a second call throws.
 */
package com.altavio.modules.view.common.timeline.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.views.BorderTextView;

public class TimelineParentEmptyView_ViewBinding implements Unbinder {
  private TimelineParentEmptyView target;

  public TimelineParentEmptyView_ViewBinding(TimelineParentEmptyView target) {
    // Passing the target as both arguments makes every lookup search the target's own children.
    this(target, target);
  }

  public TimelineParentEmptyView_ViewBinding(TimelineParentEmptyView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and puts the
    // quoted field name in the error text.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.mBackground = Utils.findRequiredViewAsType(source, com.altavio.R.id.background, "field 'mBackground'", ImageView.class);
    target.mHint1TextView = Utils.findRequiredViewAsType(source, com.altavio.R.id.common_hint_text1, "field 'mHint1TextView'", TextView.class);
    target.mHint2TextView = Utils.findRequiredViewAsType(source, com.altavio.R.id.common_hint_text2, "field 'mHint2TextView'", TextView.class);
    target.mAddKidBtn = Utils.findRequiredViewAsType(source, com.altavio.R.id.btn_add_kid, "field 'mAddKidBtn'", BorderTextView.class);
  }

  @Override
  public void unbind() {
    TimelineParentEmptyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated unbind hits the check above.
    this.target = null;

    target.mContainer = null;
    target.mBackground = null;
    target.mHint1TextView = null;
    target.mHint2TextView = null;
    target.mAddKidBtn = null;
  }
}
