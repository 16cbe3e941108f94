package com.altavio.modules.view.common.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.view.common.notification.fragment.NotificationParentBulletinFragment;
import com.altavio.modules.view.common.notification.fragment.NotificationParentNewFragment;
import com.altavio.modules.view.common.notification.fragment.NotificationParentSystemFragment;
import com.altavio.views.MaterialBadgeTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Parent notification screen with three tabs. The TYPE_ constants are ViewPager positions and also
 * indices into mTabTitleList and the server unread list, so all three orders must match.
 */
public class NotificationParentActivity extends BaseHeadActivity {

    public static Intent getParentNotificationActivityIntent(Context context) {
        return new Intent(context, NotificationParentActivity.class);
    }

    public static final int TYPE_NEW_NOTIFICATION = 0;          //新鲜事
    public static final int TYPE_BULLETIN_NOTIFICATION = 1;     //校园公告
    public static final int TYPE_SYSTEM_NOTIFICATION = 2;       //系统消息
    /**
     * These counts start at 0, leaving the badges hidden until the server counts arrive. After
     * that, red_point events adjust them.
     */
    private int mBulletinUnreadCount;
    private int mSystemUnreadCount;

    @BindView(R.id.tab)
    TabLayout mTab;
    @BindView(com.altavio.R.id.view_pager)
    ViewPager mViewPager;
    List<String> mTabTitleList;

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.parent_notification_tab_story;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        // EventBus throws if the same object registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        // The title list must exist before initView, because getCount and getTabView read it.
        initCacheData();
        mTabTitleList = new ArrayList<String>() {
            {
                add(getString(com.altavio.R.string.parent_notification_new));
                add(getString(com.altavio.R.string.parent_notification_bulletin));
                add(getString(com.altavio.R.string.parent_notification_sys));
            }
        };
        initView();
        tabUnReadCount();
    }

    private void initView() {
        NotificationParentAdapter notificationAdapter = new NotificationParentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(notificationAdapter);
        mViewPager.setCurrentItem(TYPE_NEW_NOTIFICATION);
        // The limit equals the tab count, so all pages stay alive and are not rebuilt when
        // swiping.
        mViewPager.setOffscreenPageLimit(mTabTitleList.size());
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after it.
        mTab.setupWithViewPager(mViewPager);
        // 设置每个Title所在Tab的View样式
        for (int i = 0; i < mTab.getTabCount(); i++) {
            mTab.getTabAt(i).setCustomView(notificationAdapter.getTabView(i));
        }
    }

    private void tabUnReadCount() {
        // Index 0 (new-things tab) is not used; 1 and 2 feed the bulletin and system badges. On
        // failure the badges stay hidden, as getTabView left them.
        NotificationService.THIS.initNewMessages().subscribe(new DataCallback<ArrayList<Integer>>() {
            @Override
            public void successful(ArrayList<Integer> redCountList, Response response) {
                mBulletinUnreadCount = redCountList.get(1);
                mSystemUnreadCount = redCountList.get(2);
                showRedPoint(TYPE_BULLETIN_NOTIFICATION, mBulletinUnreadCount);
                showRedPoint(TYPE_SYSTEM_NOTIFICATION, mSystemUnreadCount);
            }

            @Override
            public void failed(String error, Call<ArrayList<Integer>> call) {

            }
        });
    }

    // 加载对应Tab页的状态
    private void showRedPoint(int tabPosition, int redCount) {
        // This needs the custom view from initView. It only toggles visibility and never writes
        // the number, so any positive count just shows the badge.
        MaterialBadgeTextView countView = mTab.getTabAt(tabPosition).getCustomView().findViewById(com.altavio.R.id.tv_count);
        countView.setHighLightMode();
        if (redCount <= 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
        countView.invalidate();
        countView.requestLayout();
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.notification_parent_layout;
    }

    class NotificationParentAdapter extends FragmentStatePagerAdapter {

        public NotificationParentAdapter(FragmentManager fm) {
            super(fm);
        }

        // 初始化ViewPager fragment
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case TYPE_NEW_NOTIFICATION:
                    fragment = NotificationParentNewFragment.getInstance();
                    break;
                case TYPE_BULLETIN_NOTIFICATION:
                    fragment = new NotificationParentBulletinFragment();
                    break;
                case TYPE_SYSTEM_NOTIFICATION:
                    fragment = new NotificationParentSystemFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabTitleList.size();
        }

        // Tab标题文本显示
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitleList.get(position);
        }

        private View getTabView(int position) {
            View tabView = LayoutInflater.from(NotificationParentActivity.this).inflate(com.altavio.R.layout.tab_item_layout, null);
            TextView title = tabView.findViewById(com.altavio.R.id.tv_title);
            MaterialBadgeTextView count = tabView.findViewById(com.altavio.R.id.tv_count);
            title.setText(mTabTitleList.get(position));
            count.setHighLightMode();
            count.setVisibility(View.GONE);
            tabView.setTag(position);
            return tabView;
        }
    }

    /**
     * Runs on the main thread because it touches tab views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void redPointCounts(EventMessage<RedPoint> event) {
        if ("red_point".equals(event.action)) {
            RedPoint redPoint = event.data;
            if (redPoint != null) {
                switch (redPoint.type) {
                    case "parent_bulletin_unread_count"://被标记已读后，根据type类型显示红点个数
                        // The bulletin count drops by the number just marked read. For example, 5
                        // minus 2 leaves 3 and the badge stays; 0 or below hides it.
                        mBulletinUnreadCount -= redPoint.count;
                        showRedPoint(TYPE_BULLETIN_NOTIFICATION, mBulletinUnreadCount);
                        break;
                    case "parent_system_unread_count":
                        // A system event clears the count entirely, whatever redPoint.count holds.
                        mSystemUnreadCount = 0;
                        showRedPoint(TYPE_SYSTEM_NOTIFICATION, mSystemUnreadCount);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded so teardown works even if registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
