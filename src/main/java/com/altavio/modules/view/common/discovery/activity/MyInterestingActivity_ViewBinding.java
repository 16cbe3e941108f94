/*
 * Finds the tab bar and pager by id and assigns them to the activity's fields, failing with the
 * quoted description if either is missing or of the wrong type. unbind clears them and throws on a
 * second call.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.google.android.material.tabs.TabLayout;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.PagingEnableViewPager;

public class MyInterestingActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private MyInterestingActivity target;

    public MyInterestingActivity_ViewBinding(MyInterestingActivity target) {
        // Uses the window's decor view as the root to search.
        this(target, target.getWindow().getDecorView());
    }

    public MyInterestingActivity_ViewBinding(MyInterestingActivity target, View source) {
        super(target, source);
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabLayout'", TabLayout.class);
        // The id comes from com.altavio.R, matching the field's annotation, while the tab id comes
        // from the other R class.
        target.mViewPager = Utils.findRequiredViewAsType(source, com.altavio.R.id.vp_interesting, "field 'mViewPager'", PagingEnableViewPager.class);
    }

    @Override
    public void unbind() {
        MyInterestingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Because target is cleared first, any later unbind call fails.
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
        super.unbind();
    }
}
