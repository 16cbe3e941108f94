/*
 * Binds CampusAttendanceActivity's content container on top of the base head bindings, using the
 * window's decor view as the default search root. unbind clears this field first, then hands over
 * to the base class, and throws if it is called twice.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class CampusAttendanceActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private CampusAttendanceActivity target;

  public CampusAttendanceActivity_ViewBinding(CampusAttendanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CampusAttendanceActivity_ViewBinding(CampusAttendanceActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CampusAttendanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;

    super.unbind();
  }
}
