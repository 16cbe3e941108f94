/*
 * Binds the three view fields of CampusCalendarActivity to views found by id under a source view,
 * and clears them again on unbind. The one-argument constructor uses the window's decor view as
 * the source. Each lookup is required, so a missing or mistyped view fails during binding. A
 * second unbind throws IllegalStateException because the target has already been set to null.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rey.material.widget.ProgressView;

public class CampusCalendarActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private CampusCalendarActivity target;

    public CampusCalendarActivity_ViewBinding(CampusCalendarActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CampusCalendarActivity_ViewBinding(CampusCalendarActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mMaterialCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mMaterialCalendarView'", MaterialCalendarView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.campus_calendar_rv_event, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.calendar_progress, "field 'mProgressView'", ProgressView.class);
    }

    @Override
    public void unbind() {
        CampusCalendarActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMaterialCalendarView = null;
        target.mRecyclerView = null;
        target.mProgressView = null;

        // This class's own fields are cleared before the base class unbinds its fields.
        super.unbind();
    }
}
