/*
 * Hosts four pages in a ViewPager driven by a bottom CommonTabLayout. Selecting a tab switches the
 * page without animation and sets whether the floating add menu and the app bar are visible. The
 * floating menu and the overlay FrameLayout work together: expanding the menu shows the overlay,
 * and the overlay stays up while a record type picker fragment is attached inside it. overlyClick
 * is the single teardown path, reached from overlay taps, the back key and the picker's dismiss
 * callback. The view fields and the three click handlers are wired up by
 * TeacherMainActivity_ViewBinding.
 */
package com.altavio.modules.view.common.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.view.common.gallery.activity.AddGalleryActivity;
import com.altavio.modules.view.common.index.adapter.TeacherIndexFragmentAdapter;
import com.altavio.modules.view.common.index.ui.MainTabEntity;
import com.altavio.modules.view.teacher.index.fragment.TeacherRecordTypeFragment;
import com.altavio.views.IBackToContentTopView;

import java.util.ArrayList;

/**
 * Teacher main screen: the index, student story, message and more tabs. The app bar shows only on
 * the message tab, the add menu only on the two record tabs.
 */
public class TeacherMainActivity extends BaseActivity {
    public static final String TABS_INDEX_NAME = "index";
    public static final String TABS_STUDENT_NAME = "student";
    public static final String TABS_MESSAGE_NAME = "message";
    public static final String TABS_MORE_NAME = "more";

    AppBarLayout mAppbarLayout;
    CommonTabLayout mTabs;
    Toolbar mToolbar;
    FloatingActionsMenu mFloatingActionsMenu;
    FrameLayout mOverlyLayout;
    ViewPager mViewPager;

    /**
     * Its getCurrentFragment decides which page receives a tab reselect.
     */
    public TeacherIndexFragmentAdapter viewPagerAdapter;
    /**
     * Non-null exactly while a picker made by createNote is attached; overlyClick removes it and
     * sets this back to null.
     */
    private TeacherRecordTypeFragment mRecordTypeFragment;

    @Override
    public int getLayout() {
        return R.layout.teacher_main_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPagerAdapter = new TeacherIndexFragmentAdapter(getSupportFragmentManager());
        // A limit of 3 with four pages keeps every other page within reach of any current page, so
        // pages already created are kept when tabs switch.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(viewPagerAdapter);
        initCacheData();
        mToolbar.setTitle(R.string.teacher_index_tab_message);
        // Hidden at start because the first page is not the message tab; onTabSelect shows it only
        // at position 2.
        mAppbarLayout.setVisibility(View.GONE);
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new MainTabEntity(getString(R.string.teacher_index_tab_index), android.R.drawable.ic_menu_agenda));
        tabs.add(new MainTabEntity(getString(R.string.teacher_index_tab_student_story), android.R.drawable.ic_menu_gallery));
        tabs.add(new MainTabEntity(getString(R.string.teacher_index_tab_message), android.R.drawable.ic_dialog_email));
        tabs.add(new MainTabEntity(getString(R.string.teacher_index_tab_more), android.R.drawable.ic_menu_more));
        mTabs.setTabData(tabs);
        mTabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position, false);
                // Collapsing on every switch keeps a menu opened on one tab from staying expanded
                // on the next.
                mFloatingActionsMenu.collapse();
                // Positions 0 and 1 show the add menu; for example, position 3 hides it.
                mFloatingActionsMenu.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
                mAppbarLayout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab asks its fragment to return to the top, but only if
                // it implements IBackToContentTopView.
                if (viewPagerAdapter.getCurrentFragment() instanceof IBackToContentTopView) {
                    ((IBackToContentTopView) viewPagerAdapter.getCurrentFragment()).onBackToContentTop();
                }
            }
        });
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                mOverlyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                // While a picker sits in the overlay, a collapse, such as the one createNote
                // makes, must leave the overlay visible under it.
                if (mRecordTypeFragment == null) {
                    mOverlyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A visible overlay means the menu or the picker is open, so back closes that instead of
        // leaving the screen.
        if (mOverlyLayout.getVisibility() == View.VISIBLE) {
            overlyClick(mOverlyLayout);
        } else {
            super.onBackPressed();
        }
    }

    void overlyClick(View view) {
        mFloatingActionsMenu.collapse();
        if (mRecordTypeFragment != null) {
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            getSupportFragmentManager().beginTransaction().remove(mRecordTypeFragment).commitAllowingStateLoss();
            mRecordTypeFragment = null;
        }
        mOverlyLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the record type picker over the page; picking a type or tapping outside closes it.
     */
    void createNote(View view) {
        // Each call makes a new picker, and the field holds it so that overlyClick can remove it.
        mRecordTypeFragment = new TeacherRecordTypeFragment();
        mRecordTypeFragment.setOnDismissListener(new TeacherRecordTypeFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlyClick(mOverlyLayout);
            }
        });
        mRecordTypeFragment.onVisible();
        mFloatingActionsMenu.collapse();
        // Attached inside the overlay layout, which is made visible right after.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_overly, mRecordTypeFragment).commitAllowingStateLoss();
        mOverlyLayout.setVisibility(View.VISIBLE);
    }

    void addGallery(View view) {
        mFloatingActionsMenu.collapse();
        // The menu is collapsed first so it is closed when the user comes back.
        startActivity(new Intent(this, AddGalleryActivity.class));
    }
}
