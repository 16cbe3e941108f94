/*
 * Binds the tab strip and the paging view pager of the bulletin student picker screen to the
 * target's fields after the base header bindings, and clears both again on unbind.
 */
package com.altavio.modules.view.teacher.user.activity;

import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.PagingEnableViewPager;

public class BulletinSelectStudentActivity_ViewBinding<T extends BulletinSelectStudentActivity> extends BaseHeadActivity_ViewBinding<T> {
    @UiThread
    public BulletinSelectStudentActivity_ViewBinding(T target, View source) {
        super(target, source);

        // The tab id comes from com.melsadex.santu.R and the pager id from com.altavio.R, so each
        // lookup must use the R class that defines its id.
        target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, com.altavio.R.id.vp_participants, "field 'mViewPager'", PagingEnableViewPager.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local first, so clearing its fields below does not depend on
        // this.target after the base unbind has run.
        T target = this.target;

        super.unbind();

        target.mTab = null;
        target.mViewPager = null;
    }
}
