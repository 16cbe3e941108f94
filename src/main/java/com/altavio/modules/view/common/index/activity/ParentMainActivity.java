/*
 * The parent's main screen. A four-page view pager is switched by a bottom tab bar, and a floating
 * action menu is shown only on the first tab. Tab selection moves the pager and collapses the
 * menu. Reselecting a tab asks the fragment on screen to scroll back to the top, through
 * MainFragmentAdapter, which records the primary fragment in setPrimaryItem. EventBus messages
 * show or hide the top overlay or rerun initCacheData. Activity results go to a registered
 * ActivityEventListener before the base class sees them.
 */
package com.altavio.modules.view.common.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.facebook.react.bridge.ActivityEventListener;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.view.common.gallery.activity.AddGalleryActivity;
import com.altavio.modules.view.common.index.ui.MainTabEntity;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.parent.app.fragment.ParentAppFragment;
import com.altavio.modules.view.parent.book.activity.BookEntranceActivity;
import com.altavio.modules.view.parent.message.fragment.MessageFragment;
import com.altavio.modules.view.parent.mine.activity.MineInviteDescriptActivity;
import com.altavio.modules.view.parent.mine.fragment.MineFragment;
import com.altavio.modules.view.parent.record.fragment.ParentStoryFragment;
import com.altavio.views.CustomViewPager;
import com.altavio.views.IBackToContentTopView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parent main screen: the story, app, message and me tabs, and on the story tab the add menu.
 */
public class ParentMainActivity extends BaseActivity {
    CommonTabLayout mTabs;
    CustomViewPager mViewPager;
    FloatingActionsMenu mFloatingActionsMenu;
    FrameLayout mOverlyLayout;
    FrameLayout mOverlyLayoutAboveAll;

    /**
     * Public, so other code can reach the fragment currently on screen through getCurrentFragment.
     */
    public MainFragmentAdapter viewPagerAdapter;
    /**
     * Set through setActivityEventListener; it stays null until then, and results are simply not
     * forwarded.
     */
    private ActivityEventListener mActivityEventListener;

    @Override
    public int getLayout() {
        return R.layout.parent_main_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPagerAdapter = new MainFragmentAdapter(getSupportFragmentManager(),
                new ParentStoryFragment(), new ParentAppFragment(), new MessageFragment(), new MineFragment());
        // With four pages, a limit of 3 keeps every other page within range of whichever page is
        // current. No tab fragment is destroyed by switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(viewPagerAdapter);
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new MainTabEntity(getString(R.string.parent_tab_story), android.R.drawable.ic_menu_agenda));
        tabs.add(new MainTabEntity(getString(R.string.title_parent_app), android.R.drawable.ic_menu_view));
        tabs.add(new MainTabEntity(getString(R.string.parent_tab_message), android.R.drawable.ic_dialog_email));
        tabs.add(new MainTabEntity(getString(R.string.parent_tab_mine), android.R.drawable.ic_menu_myplaces));
        mTabs.setTabData(tabs);
        mTabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // false jumps straight to the page without the swipe animation.
                mViewPager.setCurrentItem(position, false);
                mFloatingActionsMenu.collapse();
                // The add menu is visible only on the first (story) tab and is collapsed on every
                // switch.
                mFloatingActionsMenu.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabReselect(int position) {
                // The adapter ignores this when the fragment on screen does not implement
                // IBackToContentTopView.
                viewPagerAdapter.backToContentTop();
            }
        });
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // mOverlyLayout is visible exactly while the menu is expanded.
                mOverlyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                mOverlyLayout.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoryFilter(EventMessage eventMessage) {
        // Actions other than these three are ignored.
        if ("story_index_page_filter_show".equals(eventMessage.action)) {
            mOverlyLayoutAboveAll.setVisibility(View.VISIBLE);
        } else if ("story_index_page_filter_dismiss".equals(eventMessage.action)) {
            mOverlyLayoutAboveAll.setVisibility(View.GONE);
        } else if ("campus.join.school".equals(eventMessage.action)) {
            initCacheData();
        }
    }

    public void setActivityEventListener(ActivityEventListener listener) {
        mActivityEventListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityEventListener != null) {
            // The listener sees the result before the superclass dispatches it.
            mActivityEventListener.onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back collapses an open menu first; only a second press leaves the screen.
        if (mFloatingActionsMenu.isExpanded()) {
            mFloatingActionsMenu.collapse();
        } else {
            super.onBackPressed();
        }
    }

    void overlyClick(View view) {
        mFloatingActionsMenu.collapse();
    }

    /**
     * Each action collapses the menu before opening its screen, so the menu and its overlay are
     * closed when the user returns.
     */
    void createStory(View view) {
        mFloatingActionsMenu.collapse();
        ParentAddRecordActivity.Companion.start(this);
    }

    void inviteGuadian(View view) {
        mFloatingActionsMenu.collapse();
        // Calls MineInviteDescriptActivity's start with two true flags.
        MineInviteDescriptActivity.Companion.start(this, true, true);
    }

    void addGallery(View view) {
        mFloatingActionsMenu.collapse();
        startActivity(new Intent(this, AddGalleryActivity.class));
    }

    void addBook(View view) {
        mFloatingActionsMenu.collapse();
        startActivity(BookEntranceActivity.getInstance(this));
    }

    /**
     * Keeps the tab fragments and the one on screen.
     */
    public static class MainFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages are returned by position in the order passed to the constructor: story, app,
         * message, mine.
         */
        private final List<Fragment> mFragments;
        private Fragment mCurrentFragment;

        public MainFragmentAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            // Arrays.asList keeps the constructor's fixed order and size, which getCount reports.
            mFragments = Arrays.asList(fragments);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the fragment now on screen. Recording it here is what lets
            // backToContentTop and getCurrentFragment find that fragment.
            mCurrentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * Does nothing before the first setPrimaryItem call, because mCurrentFragment is still
         * null.
         */
        void backToContentTop() {
            if (mCurrentFragment instanceof IBackToContentTopView) {
                ((IBackToContentTopView) mCurrentFragment).onBackToContentTop();
            }
        }
    }
}
