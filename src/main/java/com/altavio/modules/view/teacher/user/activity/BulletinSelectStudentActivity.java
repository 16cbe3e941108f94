/*
 * Hosts TeacherSelectParticipantsFragment for picking participants and settles the shared
 * selection in ParticipantsDataControl on exit. Tapping the complete menu item fixes the
 * selection, lets the fragment save, and returns RESULT_OK. The navigation button and the back key
 * cancel the selection instead. setResult only reaches a caller that started the screen for a
 * result, for example through getIntent; start() launches it without one.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.view.teacher.user.fragment.TeacherSelectParticipantsFragment;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.views.PagingEnableViewPager;

public class BulletinSelectStudentActivity extends BaseHeadActivity {

    TabLayout mTab;
    PagingEnableViewPager mViewPager;

    private TeacherSelectParticipantsFragment mFragment;

    public static void start(Context context) {
        Intent intent = getIntent(context);

        context.startActivity(intent);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, BulletinSelectStudentActivity.class);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mFragment = TeacherSelectParticipantsFragment.Companion.getIntent(false, false);
        transaction.add(R.id.content, mFragment);
        // commitAllowingStateLoss lets the fragment be added even if the activity state was
        // already saved; such a commit can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_choose_student;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.teacher_feed_select_participants_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("complete").setIcon(com.altavio.R.mipmap.icon_finish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeated taps reported by isFastClick are consumed without committing anything. The item
        // is not checked, so any item reaching this handler acts as complete.
        if (LetuUtils.isFastClick()) return true;
        // The shared selection is fixed before the fragment saves, and the activity finishes only
        // afterwards.
        ParticipantsDataControl.INSTANCE.fixedSelected();
        submitParticipants();
        return super.onOptionsItemSelected(item);
    }

    private void submitParticipants() {
        mFragment.saveTypeAfterConfirm();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the pending selection in ParticipantsDataControl before
                // closing, as onBackPressed does.
                ParticipantsDataControl.INSTANCE.cancelSelected();
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    public void onBackPressed() {
        ParticipantsDataControl.INSTANCE.cancelSelected();
        super.onBackPressed();

    }

}
