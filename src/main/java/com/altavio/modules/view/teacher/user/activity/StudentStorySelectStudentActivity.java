/*
 * Presents a two-tab picker for choosing whom a teacher's story targets, with classes on the first
 * tab and students on the second, inside a ViewPager whose swiping is turned off so only tab
 * clicks change pages. On creation it reads the current class and student selections from
 * ParticipantsDataControl and builds one custom tab view per adapter page. It opens the student
 * tab when students are already chosen. The activity returns no result itself: it finishes after
 * the "view all" menu item posts "story.choose.all", or when a story choose message reaches its
 * subscribers, so it stays registered on EventBus from onCreateView until onDestroy.
 */
package com.altavio.modules.view.teacher.user.activity;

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
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudentStorySelectStudentActivity extends BaseHeadActivity {
    @BindView(R.id.tab) TabLayout mTab;
    @BindView(com.altavio.R.id.vp_participants) PagingEnableViewPager mViewPager;

    private TeacherFeedStudentSelectFragment mStudentSelectFragment;
    private TeacherFeedClassSelectFragment mClassSelectFragment;

    TeacherParticipantsSelectAdapter mFragmentAdapter;

    List<String> mTabTitleList;

    private List<User> mChoosedUsers;
    private List<OrgClass> mChoosedClasses;

    /**
     * Each tab's container view carries its page index as a tag, which onCreateView sets. A click
     * moves the pager only when that index differs from the current page, so tapping the tab that
     * is already open does nothing.
     */
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            int currentPos = mViewPager.getCurrentItem();
            if (pos != currentPos) {
                mViewPager.setCurrentItem(pos);
            }
        }
    };

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_choose_student;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, StudentStorySelectStudentActivity.class);
        context.startActivity(starter);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, StudentStorySelectStudentActivity.class);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onCreateView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mChoosedUsers = ParticipantsDataControl.INSTANCE.getStudentSelectedList();
        mChoosedClasses = ParticipantsDataControl.INSTANCE.getClassSelectedList();
        // The order of the titles fixes the page order: index 0 is the class picker and index 1 is
        // the student picker, matching the cases in getItem.
        mTabTitleList = new ArrayList<String>() {
            {
                add(getString(com.altavio.R.string.participant_select_class));
                add(getString(com.altavio.R.string.participant_select_student));
            }
        };
        mFragmentAdapter = new TeacherParticipantsSelectAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        // With swiping disabled, pages change only through mTabOnClickListener and
        // initShowTabFragment.
        mViewPager.setPagingEnabled(false);

        for (int i = 0; i < mFragmentAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTab.newTab();
            tab.setCustomView(mFragmentAdapter.getTabView(i));
            if (tab.getCustomView() != null) {
                // The listener goes on the custom view's parent, which is the tab's own container,
                // so the whole tab area responds. The tag tells the shared listener which page to
                // show.
                View tabView = (View) tab.getCustomView().getParent();
                tabView.setTag(i);
                tabView.setOnClickListener(mTabOnClickListener);
            }
            mTab.addTab(tab);
        }

        initShowTabFragment();
    }

    /**
     * Picks the opening page from the preselected students. With two students already chosen, for
     * example, both the tab indicator and the pager move to index 1. With a null or empty list
     * they go to index 0, the class tab.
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
        menu.add(getString(com.altavio.R.string.menu_view_all)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A rapid repeat tap is consumed by returning true without selecting anything.
        if (LetuUtils.isFastClick()) {
            return true;
        }
        selectAll();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the select-all action for whichever subscriber applies it, then closes this picker.
     */
    private void selectAll() {
        UmengUtils.umengPoint(this,"teacher_student_story_select_all");
        EventBus.getDefault().post(new EventMessage<>("story.choose.all"));
        finish();
    }

    /**
     * EventBus matches on the raw EventMessage class because generics are erased, so both
     * subscriber methods receive every posted EventMessage. Only the action string decides whether
     * the picker closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseStudents(EventMessage<User> eventMessage) {
        if("story.choose.student".equals(eventMessage.action)){
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseClass(EventMessage<OrgClass> eventMessage) {
        if("story.choose.class".equals(eventMessage.action)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from holding or calling into a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private class TeacherParticipantsSelectAdapter extends FragmentPagerAdapter {

        TeacherParticipantsSelectAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 1:
                    mStudentSelectFragment = TeacherFeedStudentSelectFragment.newInstance();
                    fragment = mStudentSelectFragment;
                    break;
                case 0:
                    mClassSelectFragment = TeacherFeedClassSelectFragment.newInstance();
                    fragment = mClassSelectFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // onCreateView adds two titles, so the pager has exactly two pages.
            return mTabTitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitleList.get(position);
        }

        public View getTabView(int position) {
            // The view is inflated without a parent so that TabLayout can attach it. The count
            // badge is switched to highlight mode but hidden, leaving only the title visible.
            View tabView = LayoutInflater.from(StudentStorySelectStudentActivity.this).inflate(com.altavio.R.layout.tab_item_layout, null);
            TextView title = (TextView) tabView.findViewById(com.altavio.R.id.tv_title);
            MaterialBadgeTextView count = (MaterialBadgeTextView) tabView.findViewById(com.altavio.R.id.tv_count);
            title.setText(mTabTitleList.get(position));
            count.setHighLightMode();
            count.setVisibility(View.GONE);
            tabView.setTag(position);
            return tabView;
        }
    }
}
