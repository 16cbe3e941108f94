/*
 * Assigns the three view fields of a DailyStateChildView from a source view tree and clears them
 * again on unbind, as ButterKnife.bind and the Unbinder it returns do. The one-argument
 * constructor searches the target's own view tree.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class DailyStateChildView_ViewBinding implements Unbinder {
  private DailyStateChildView target;

  public DailyStateChildView_ViewBinding(DailyStateChildView target) {
    this(target, target);
  }

  public DailyStateChildView_ViewBinding(DailyStateChildView target, View source) {
    this.target = target;

    // Looks up the id in source and casts the view to the given type; the quoted field name goes
    // into the exception thrown when the view is missing.
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.daily_state_tv_status, "field 'mStatusText'", TextView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.daily_state_tv_name, "field 'mNameText'", TextView.class);
    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.daily_state_iv_avatar, "field 'mAvatarImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    DailyStateChildView target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusText = null;
    target.mNameText = null;
    target.mAvatarImage = null;
  }
}
