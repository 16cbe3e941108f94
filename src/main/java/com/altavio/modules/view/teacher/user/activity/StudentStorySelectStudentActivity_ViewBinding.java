/*
 * Connects the tab layout and pager fields of StudentStorySelectStudentActivity to views in its
 * layout, after the base class binds its own views. findRequiredViewAsType fails with an error
 * naming the field when a view is missing or has the wrong type. unbind runs the base unbind
 * first, then clears both fields.
 */
package com.altavio.modules.view.teacher.user.activity;

import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.PagingEnableViewPager;

public class StudentStorySelectStudentActivity_ViewBinding<T extends StudentStorySelectStudentActivity> extends BaseHeadActivity_ViewBinding<T> {
    @UiThread
    public StudentStorySelectStudentActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, com.altavio.R.id.vp_participants, "field 'mViewPager'", PagingEnableViewPager.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mTab = null;
        target.mViewPager = null;
    }
}
