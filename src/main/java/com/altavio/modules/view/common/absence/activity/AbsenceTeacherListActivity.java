/*
 * Deprecated screen that shows the pending-absence list in one AbsenceTeacherListFragment and
 * offers a toolbar action that opens AbsenceTeacherHistoryListActivity. The fragment is reused
 * when the fragment manager already holds one. Toolbar taps are forwarded to it so the list
 * scrolls back to the top.
 */
package com.altavio.modules.view.common.absence.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.constant.C;
import com.altavio.modules.view.common.absence.fragment.AbsenceTeacherListFragment;
import com.altavio.views.IBackToContentTopView;

@Deprecated
public class AbsenceTeacherListActivity extends BaseHeadActivity implements IBackToContentTopView {

    private AbsenceTeacherListFragment mFragment;

    /**
     * Builds a plain intent with no extras; the screen needs none because the list status is fixed
     * in onCreateView.
     */
    public static Intent getOpenIntent(Context context) {
        return new Intent(context, AbsenceTeacherListActivity.class);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragment = (AbsenceTeacherListFragment) fragmentManager.findFragmentById(R.id.content);
        if (mFragment == null) {
            mFragment = AbsenceTeacherListFragment.Companion.getInstanceByStatus(0, C.Absence.STATUS_PENDING);
            fragmentManager.beginTransaction().add(R.id.content, mFragment).commitAllowingStateLoss();
        }
        setBackToContentTop(R.id.toolbar, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the history entry as an always-visible action.
        menu.add(com.altavio.R.string.absent_history).setTitle(com.altavio.R.string.absent_history).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the history screen without checking which item was chosen; the history entry is
        // the only item this class adds.
        startActivity(new Intent(this, AbsenceTeacherHistoryListActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackToContentTop() {
        // mFragment is null only before onCreateView has run.
        if (mFragment != null) {
            mFragment.onBackToContentTop();
        }
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.absent;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.common_fragment_content_layout;
    }
}
