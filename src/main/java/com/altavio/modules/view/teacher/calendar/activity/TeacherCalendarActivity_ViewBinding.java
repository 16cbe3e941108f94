/*
 * Binds the calendar view, event list and progress view into TeacherCalendarActivity after the
 * base binding has bound its own views. unbind clears these three fields first and then lets the
 * base class clear its own.
 */
package com.altavio.modules.view.teacher.calendar.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rey.material.widget.ProgressView;

public class TeacherCalendarActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private TeacherCalendarActivity target;

  public TeacherCalendarActivity_ViewBinding(TeacherCalendarActivity target) {
    // The window's decor view is used as the root, so the ids are looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public TeacherCalendarActivity_ViewBinding(TeacherCalendarActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mMaterialCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mMaterialCalendarView'", MaterialCalendarView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.campus_calendar_rv_event, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.calendar_progress, "field 'mProgressView'", ProgressView.class);
  }

  @Override
  public void unbind() {
    TeacherCalendarActivity target = this.target;
    // A second unbind throws here, before the base class is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMaterialCalendarView = null;
    target.mRecyclerView = null;
    target.mProgressView = null;

    // The base class unbinds after this class's fields are cleared, reversing the order of binding
    // in the constructor.
    super.unbind();
  }
}
