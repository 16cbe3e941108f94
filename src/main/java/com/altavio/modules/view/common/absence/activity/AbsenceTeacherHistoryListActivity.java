/*
 * Deprecated screen that shows the completed-absence list by hosting one
 * AbsenceTeacherListFragment in the content container. It reuses a fragment the fragment manager
 * already holds, and forwards toolbar taps to it so the list can scroll back to the top.
 */
package com.altavio.modules.view.common.absence.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.constant.C;
import com.altavio.modules.view.common.absence.fragment.AbsenceTeacherListFragment;
import com.altavio.views.IBackToContentTopView;

@Deprecated
public class AbsenceTeacherHistoryListActivity extends BaseHeadActivity implements IBackToContentTopView {

    AbsenceTeacherListFragment mFragment;

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up a fragment restored after recreation first, so a second copy is not added over
        // it.
        mFragment = (AbsenceTeacherListFragment) fragmentManager.findFragmentById(R.id.content);
        if (mFragment == null) {
            mFragment = AbsenceTeacherListFragment.Companion.getInstanceByStatus(1, C.Absence.STATUS_COMPLETE);
            // commitAllowingStateLoss avoids an exception if state was already saved, at the cost
            // of possibly losing this add.
            fragmentManager.beginTransaction().add(R.id.content, mFragment).commitAllowingStateLoss();
        }
        setBackToContentTop(R.id.toolbar, this);
    }

    @Override
    public void onBackToContentTop() {
        if (mFragment != null) {
            mFragment.onBackToContentTop();
        }
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_absent_history;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.common_fragment_content_layout;
    }
}
