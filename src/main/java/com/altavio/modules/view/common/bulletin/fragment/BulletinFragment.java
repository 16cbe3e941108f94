/*
 * Shows the class bulletin screen as two tabs, received and sent, in a view pager tied to a tab
 * layout. The tab title list is built first because its size and order drive the pager adapter,
 * which creates a received page at index 0 and a sent page at index 1. The create button opens the
 * creation screen only when the cached classes and students both exist, and otherwise shows a hint
 * toast. The fragment is registered on the default EventBus from view creation until onDestroy, so
 * a "bulletin.create.success" event can switch the pager to the sent tab.
 */
package com.altavio.modules.view.common.bulletin.fragment;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsadex.santu.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.bulletin.activity.BulletinCreateActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.views.PagingEnableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班级通知的主界面
 */
public class BulletinFragment extends BaseSupportFragment {
    @BindView(R.id.tab)
    TabLayout mTab;
    @BindView(com.altavio.R.id.vp_participants)
    PagingEnableViewPager mViewPager;

    /**
     * Tab titles in page order; getCount returns its size, so it must be filled before the adapter
     * is attached.
     */
    ArrayList<String> mTabTitleList;

    @Override
    public int getLayout() {
        return com.altavio.R.layout.bulletin_fragment_layout;
    }

    public static BulletinFragment getInstance() {
        return new BulletinFragment();
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // EventBus rejects a second registration of the same subscriber, so any earlier
        // registration is dropped before registering again when the view is recreated.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        // Index 0 is the received title and index 1 the sent title, matching the cases in getItem.
        mTabTitleList = new ArrayList<String>() {
            {
                add(getString(com.altavio.R.string.bulletin_has_been_receive));
                add(getString(com.altavio.R.string.bulletin_has_been_send));
            }
        };
        // Uses the child fragment manager so the two pages belong to this fragment rather than to
        // the activity.
        BulletinFragmentAdapter fragmentAdapter = new BulletinFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(fragmentAdapter);
        mViewPager.setCurrentItem(0);
        // Builds one tab per page, taking each tab's text from getPageTitle.
        mTab.setupWithViewPager(mViewPager);
    }


    @OnClick(com.altavio.R.id.iv_create_bulletin)
    public void onViewClicked() {
        // When LetuUtils.isFastClick reports a rapid repeat tap, the tap is ignored.
        if (!LetuUtils.isFastClick()) {
            //判断当前老师是否有班级，是否有学生
            boolean isAssert = assertAddBulletin();
            if (isAssert) {
                Intent intent = new Intent(getActivity(), BulletinCreateActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 判断是否可以添加班级通知
     */
    public boolean assertAddBulletin() {
        // Returns false when there are no joined classes; students are only queried when at least
        // one class exists, so one class with zero students also gives false.
        boolean isAssert = true;
        List<OrgClass> classes = OrgCache.THIS.getMyJoinedClasses();
        if (classes.isEmpty()) {
            isAssert = false;
        } else {
            List<User> students = OrgCache.THIS.getMyClassStudents();
            if (students.isEmpty())
                isAssert = false;
        }
        // One toast covers both failure cases, no classes or no students.
        if (!isAssert)
            showToast(getString(com.altavio.R.string.hint_bulletin_no_classes_and_students));
        return isAssert;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateBulletinSuccess(EventMessage message) {
        // The literal is on the left so an event with a null action simply does not match.
        if ("bulletin.create.success".equals(message.action)) {
            // Index 1 is the sent tab, where a new bulletin would appear.
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreateView so events stop once the fragment is destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Serves two pages; a new instance is created only when the pager asks the adapter for a page.
     */
    class BulletinFragmentAdapter extends FragmentPagerAdapter {

        public BulletinFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null; getCount keeps the pager within these
            // two.
            BaseSupportFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = BulletinHasBeenReceiveFragment.getInstance();
                    break;
                case 1:
                    fragment = BulletinHasBeenSendFragment.getInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabTitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be below the list size, which is 2.
            return mTabTitleList.get(position);
        }
    }

}
