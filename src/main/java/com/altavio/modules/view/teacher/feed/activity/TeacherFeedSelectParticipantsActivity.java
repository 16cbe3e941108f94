/*
 * Lets a teacher choose the participants of a feed post from two tabs, classes at index 0 and
 * students at index 1, each a fragment in a ViewPager. The selection is held by
 * ParticipantsDataControl.INSTANCE, not by the activity. The lists it returns at creation decide
 * which tab opens first and whether submitting is allowed. The ok menu item commits with
 * fixedSelected and returns RESULT_OK, while both toolbar navigation and back call cancelSelected
 * before closing. The sync item reloads school data through UserService and then asks both
 * fragments to refresh.
 */
package com.altavio.modules.view.teacher.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.teacher.feed.fragment.TeacherFeedClassSelectFragment;
import com.altavio.modules.view.teacher.feed.fragment.TeacherFeedStudentSelectFragment;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.views.MaterialBadgeTextView;
import com.altavio.views.PagingEnableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class TeacherFeedSelectParticipantsActivity extends BaseHeadActivity {
    @BindView(R.id.tab)
    TabLayout mTab;
    @BindView(com.altavio.R.id.vp_participants)
    PagingEnableViewPager mViewPager;
    /**
     * Reads mTabTitleList for its page count, so that list must exist before the adapter is
     * attached.
     */
    TeacherParticipantsSelectAdapter mFragmentAdapter;
    /**
     * The order gives the tab and page index: the class title at 0, the student title at 1.
     */
    List<String> mTabTitleList;

    /**
     * Set by getItem or instantiateItem, so it stays null until the pager creates page 0. The
     * success path in asyncData dereferences this and mStudentSelectFragment.
     */
    private TeacherFeedClassSelectFragment mClassSelectFragment;

    private TeacherFeedStudentSelectFragment mStudentSelectFragment;

    /**
     * Taken from ParticipantsDataControl in onCreateView; it picks the initial tab and is part of
     * the empty check in submitParticipants.
     */
    private List<User> mChoosedUsers;

    private List<OrgClass> mChoosedClasses;

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_choose_participant;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, TeacherFeedSelectParticipantsActivity.class);
        context.startActivity(starter);
    }

    /**
     * Carries no extras. A caller can start it for a result to receive the RESULT_OK set on
     * submit.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, TeacherFeedSelectParticipantsActivity.class);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mChoosedUsers = ParticipantsDataControl.INSTANCE.getStudentSelectedList();
        mChoosedClasses = ParticipantsDataControl.INSTANCE.getClassSelectedList();

        mTabTitleList = new ArrayList<String>() {{
            add(getString(com.altavio.R.string.participant_select_class));
            add(getString(com.altavio.R.string.participant_select_student));
        }};

        mFragmentAdapter = new TeacherParticipantsSelectAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        // Page changes in this class go through setCurrentItem, called from initShowTabFragment
        // and the tab click listener.
        mViewPager.setPagingEnabled(false);

        // Tabs are built by hand rather than linked to the pager. The parent of each tab's custom
        // view gets the tab's index as its tag, plus the shared listener that switches pages.
        for (int i = 0; i < mFragmentAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTab.newTab();
            tab.setCustomView(mFragmentAdapter.getTabView(i));
            if (tab.getCustomView() != null) {
                View tabView = (View) tab.getCustomView().getParent();
                tabView.setTag(i);
                tabView.setOnClickListener(mTabOnClickListener);
            }
            mTab.addTab(tab);
        }
        // Must run after the tabs are added, because setScrollPosition moves the tab strip's
        // indicator.
        initShowTabFragment();
    }

    /**
     * Nothing in this class keeps the tab strip and the pager in step, so both are moved together.
     * Example: one chosen student opens tab 1; a null or empty student list opens tab 0, even when
     * classes are chosen.
     */
    private void initShowTabFragment() {
        if (mChoosedUsers != null && !mChoosedUsers.isEmpty()) {
            mTab.setScrollPosition(1, 0, true);
            mViewPager.setCurrentItem(1);
        } else {
            mTab.setScrollPosition(0, 0, true);
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.teacher_feed_select_participants_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two items are told apart by title in onOptionsItemSelected: the literal "async" and
        // the localized ok string. Changing either title stops its action from running.
        menu.add("async").setIcon(com.altavio.R.mipmap.icon_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(com.altavio.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes a too-fast repeat tap without running either action.
        if (LetuUtils.isFastClick()) {
            return true;
        }

        if (getString(com.altavio.R.string.ok).equals(item.getTitle())) {
            submitParticipants();
        } else if ("async".equals(item.getTitle())) {
            asyncData();
        }

        return super.onOptionsItemSelected(item);
    }

    private void asyncData() {
        showLoadingDialog();
        // The loading dialog is dismissed on both success and failure. The returned SchoolData is
        // not used here; each fragment refreshes itself through notifyView.
        UserService.THIS.getInitSchoolData(new DataCallback<SchoolData>() {
            @Override
            public void successful(SchoolData schoolData, Response response) {
                dismissDialog();
                mClassSelectFragment.notifyView();
                mStudentSelectFragment.notifyView();
            }

            @Override
            public void failed(String message, Call<SchoolData> call) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    private void submitParticipants() {
        // At least one class or one student is required. No classes and two students passes; null
        // or empty on both sides shows the hint and keeps the screen open.
        if ((mChoosedClasses == null || mChoosedClasses.isEmpty()) &&
                (mChoosedUsers == null || mChoosedUsers.isEmpty())) {
            showToast(getString(com.altavio.R.string.hint_please_choose_participant));
        } else {
            // Commits the pending selection in the shared store. The caller gets only RESULT_OK
            // with no data, so it reads the participants from that store.
            ParticipantsDataControl.INSTANCE.fixedSelected();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private class TeacherParticipantsSelectAdapter extends FragmentPagerAdapter {
        TeacherParticipantsSelectAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. Any
         * position other than 0 or 1 returns null, but getCount is 2.
         */
        @Override
        public Fragment getItem(int position) {
            BaseSupportFragment fragment = null;
            switch (position) {
                case 0:
                    mClassSelectFragment = TeacherFeedClassSelectFragment.newInstance();
                    fragment = mClassSelectFragment;
                    break;
                case 1:
                    mStudentSelectFragment = TeacherFeedStudentSelectFragment.newInstance();
                    fragment = mStudentSelectFragment;
                    break;
            }
            return fragment;
        }

        /**
         * After the activity is recreated, the FragmentManager restores existing fragments and
         * skips getItem, so this override re-captures the references in both cases.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof TeacherFeedClassSelectFragment) {
                mClassSelectFragment = (TeacherFeedClassSelectFragment) item;
            } else if (item instanceof TeacherFeedStudentSelectFragment) {
                mStudentSelectFragment = (TeacherFeedStudentSelectFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return mTabTitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitleList.get(position);
        }

        /**
         * Inflated without a parent; the badge is put in highlight mode but hidden. The tag set
         * here is on the custom view, while onCreateView tags its parent separately.
         */
        public View getTabView(int position) {
            View tabView = LayoutInflater.from(TeacherFeedSelectParticipantsActivity.this)
                    .inflate(com.altavio.R.layout.tab_item_layout, null);
            TextView title = (TextView) tabView.findViewById(com.altavio.R.id.tv_title);
            MaterialBadgeTextView count = (MaterialBadgeTextView) tabView.findViewById(com.altavio.R.id.tv_count);
            title.setText(mTabTitleList.get(position));
            count.setHighLightMode();
            count.setVisibility(View.GONE);
            tabView.setTag(position);
            return tabView;
        }
    }

    /**
     * Leaving through toolbar navigation discards the uncommitted selection before finishing.
     */
    @Override
    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParticipantsDataControl.INSTANCE.cancelSelected();
                finish();
            }
        };
    }

    /**
     * Back discards the uncommitted selection the same way.
     */
    @Override
    public void onBackPressed() {
        ParticipantsDataControl.INSTANCE.cancelSelected();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Reads the index stored on the tab view. Clicking the tab already shown neither logs an event
     * nor changes the page.
     */
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            int currentPosition = mViewPager.getCurrentItem();
            if (pos != currentPosition) {
                umengPoint(pos);
                mViewPager.setCurrentItem(pos);
            }
        }
    };

    /**
     * Index 0 logs the class-select event; any other index logs the student-select event.
     */
    private void umengPoint(int pos) {
        if (pos == 0) {
            UmengUtils.umengPoint(this, "teacher_feed_select_class");
        } else {
            UmengUtils.umengPoint(this, "teacher_feed_select_user");
        }
    }

}
