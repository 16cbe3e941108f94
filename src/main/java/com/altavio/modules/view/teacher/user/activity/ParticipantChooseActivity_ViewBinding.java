/*
 * Binds the toolbar, the tab strip, the pager and the two text views of the participant picker to
 * the target's fields. It attaches click listeners that forward to onParentVisibleClick and
 * onHappenAtDateClick. unbind nulls the fields and detaches both listeners.
 */
package com.altavio.modules.view.teacher.user.activity;

import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class ParticipantChooseActivity_ViewBinding<T extends ParticipantChooseActivity> extends BaseHeadActivity_ViewBinding<T> {
    /**
     * The clickable views are kept here only so unbind can remove their listeners.
     */
    private View view2131952925;

    private View view2131952926;

    @UiThread
    public ParticipantChooseActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, com.altavio.R.id.choose_participant_tab, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, com.altavio.R.id.view_pager, "field 'mViewPager'", ViewPager.class);

        // Looked up as a plain View first, so the same object can be cast into the field and can
        // also carry the click listener.
        View view = Utils.findRequiredView(source, com.altavio.R.id.tv_parent_visible, "field 'mParentVisible' and method 'onParentVisibleClick'");
        target.mParentVisible = Utils.castView(view, com.altavio.R.id.tv_parent_visible, "field 'mParentVisible'", TextView.class);
        view2131952925 = view;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks before they reach the
        // target's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onParentVisibleClick();
            }
        });

        view = Utils.findRequiredView(source, com.altavio.R.id.tv_happen_time, "field 'mHappenDate' and method 'onHappenAtDateClick'");
        target.mHappenDate = Utils.castView(view, com.altavio.R.id.tv_happen_time, "field 'mHappenDate'", TextView.class);
        view2131952926 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHappenAtDateClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local before the base unbind runs, and its fields are cleared
        // through that local.
        T target = this.target;

        super.unbind();

        target.mToolbar = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mParentVisible = null;
        target.mHappenDate = null;

        // Removing the listeners drops the anonymous listeners, which hold the target, from the
        // views.
        view2131952925.setOnClickListener(null);
        view2131952925 = null;
        view2131952926.setOnClickListener(null);
        view2131952926 = null;
    }
}
