/*
 * Looks up the tab layout and view pager by id under the given root view and assigns them to the
 * activity's fields after the base binding runs. unbind nulls those fields before the base unbind,
 * and throws IllegalStateException when called again after the bindings are cleared. The
 * one-argument constructor uses the activity window's decor view as the root.
 */
package com.altavio.modules.view.teacher.attendance.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class AttendanceActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private AttendanceActivity target;

  public AttendanceActivity_ViewBinding(AttendanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AttendanceActivity_ViewBinding(AttendanceActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.attendance_tl_tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.attendance_vp_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    AttendanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;

    super.unbind();
  }
}
