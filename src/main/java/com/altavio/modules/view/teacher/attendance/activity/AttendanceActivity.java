/*
 * Shows a tabbed attendance screen. loadClass fetches the attendance classes, and handleClasses
 * turns them into mOrgClasses on an IO thread. The pager adapter builds one page per entry:
 * position 0 is an unarrived page, and every later position is a DailyStateChildFragment for that
 * entry's class id. Red dots on the tabs come from UserCache's need-handle class ids; they are set
 * when the tabs are built and updated on EventBus messages. mOrgClasses is shared by the adapter,
 * the dot code and the event handlers, so tab index i is read as mOrgClasses.get(i). The activity
 * registers on EventBus in onCreateView and unregisters in onDestroy.
 */
package com.altavio.modules.view.teacher.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.activeandroid.query.Select;
import com.google.android.material.tabs.TabLayout;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.AttendanceRedPointRefreshEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.service.DailyStateService;
import com.altavio.modules.view.teacher.attendance.fragment.DailyStateChildFragment;
import com.altavio.modules.view.teacher.attendance.fragment.UnArrivedChildFragment;
import com.altavio.utils.SortUtils;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class AttendanceActivity extends BaseHeadActivity {
    @BindView(R.id.attendance_tl_tab)
    TabLayout mTabLayout;
    @BindView(R.id.attendance_vp_pager)
    ViewPager mViewPager;

    /**
     * Ordered pager entries. Index 0 is a blank placeholder for the unarrived page, then classes
     * matched through the local class-user table, then the remaining cached own classes. Filled
     * off the main thread by handleClasses and read by the adapter, the dot code and the event
     * handlers.
     */
    ArrayList<OrgClass> mOrgClasses = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void statusUpdate(EventMessage message) {
        // Re-posts the update as a refresh event carrying the class id of the current tab's entry.
        // On tab 0 that id comes from the blank placeholder entry.
        if ("attendance_status_update".equals(message.action)) {
            EventBus.getDefault().post(new EventMessage<>("attendance_status_refresh", mOrgClasses.get(mViewPager.getCurrentItem()).id));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void missCheckedChanged(EventMessage message) {
        // Recomputes every tab's dot from the cached need-handle list when a miss-check flag
        // changes.
        if ("attendance_miss_check_changed".equals(message.action)) {
            refreshNeedHandle();
        }
    }

   @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRedPoint(AttendanceRedPointRefreshEvent event) {
        // Hides the dot on the current tab only. This relies on showPointUI having already given
        // the tab its custom view.
        int position = mViewPager.getCurrentItem();
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null) {
            View view = tab.getCustomView();
            View viewById = view.findViewById(R.id.point);
            viewById.setVisibility(View.GONE);
        }
    }

    /**
     * Builds mOrgClasses from the server list. First come classes the user belongs to in the local
     * class-user table, excluding type bookable, sorted by pinyin. Then come cached own classes
     * that the server returned but that are not already included, also sorted. Last, a blank entry
     * is inserted at index 0. Example: server ids {1,2,3}, user rows for classes 1 and 4, and
     * cached classes 2 and 5 give [blank, class 1, class 2].
     */
    private void handleClasses(ArrayList<OrgClass> orgClasses) {
        int userId = OrgCache.THIS.getMyProfile().id;
        Set<Integer> orgClassIds = new HashSet<>();
        for (OrgClass oc:orgClasses) {
            orgClassIds.add(oc.id);
        }

        //个人所在所有班级
        List<OrgClass.ClassUser> classUsers = new Select().from(OrgClass.ClassUser.class).where("user = ?", userId).execute();
        //个人所在所有班级id
        Set<Integer> classIds = new HashSet<>();
        // Keeps only memberships whose class also appears in the server list.
        for (OrgClass.ClassUser user:classUsers) {
            if (orgClassIds.contains(user.orgClass)) {
                classIds.add(user.orgClass);
            }
        }

        // Joins the matched integer ids with commas into an IN clause for the query below.
        String sql = "id in (" + StringUtils.join(classIds.toArray(),",") + ")";
        List<OrgClass> classes = new Select().from(OrgClass.class).where(sql).and(" type != ? ","bookable").execute();
        // Replaces the previous contents only when the query returns a list.
        if (classes != null) {
            mOrgClasses.clear();
            mOrgClasses.addAll(classes);
        }

        SortUtils.sortByPinyin(mOrgClasses);

        List<OrgClass> myClasses = OrgCache.THIS.getMyClasses();
        Iterator<OrgClass> iterator = myClasses.iterator();
        // Drops cached classes the server did not return, and those already taken from the
        // class-user table, so no class appears twice.
        while (iterator.hasNext()) {
            OrgClass next = iterator.next();
            if (!orgClassIds.contains(next.id)) {
                iterator.remove();
            } else if (classIds.contains(next.id)) {
                iterator.remove();
            }
        }

        SortUtils.sortByPinyin(myClasses);
        mOrgClasses.addAll(myClasses);

        // The blank entry keeps list indexes equal to pager positions, where position 0 is the
        // unarrived page.
        mOrgClasses.add(0,new OrgClass());
    }

    /**
     * Maps pager positions to pages by indexing into mOrgClasses. FragmentStatePagerAdapter saves
     * and destroys fragments that leave the offscreen window.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.title_attendance_unarrived);
            }
            return mOrgClasses.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new UnArrivedChildFragment();
            }
            return DailyStateChildFragment.getInstance(mOrgClasses.get(position).id);
        }

        @Override
        public int getCount() {
            return mOrgClasses.size();
        }
    }

    /**
     * Shows the loading UI and fetches the attendance classes. It then runs handleClasses on an IO
     * thread and delivers mOrgClasses on the main thread, where the pager, tabs and dots are set
     * up in that order. bindToLifecycle ties the subscription to the activity's lifecycle.
     */
    private void loadClass() {
        showUILoading();
        DailyStateService.THIS.getAttendanceClasses()
                .observeOn(Schedulers.io())
                .flatMap(new Function<ArrayList<OrgClass>, ObservableSource<ArrayList<OrgClass>>>() {
                    @Override
                    public ObservableSource<ArrayList<OrgClass>> apply(final ArrayList<OrgClass> orgClasses) throws Exception {
                        // Wraps handleClasses in an Observable so the database queries and sorting
                        // run on the IO thread chosen above instead of the main thread.
                        return Observable.create(new ObservableOnSubscribe<ArrayList<OrgClass>>() {
                            @Override
                            public void subscribe(ObservableEmitter<ArrayList<OrgClass>> e) throws Exception {
                                handleClasses(orgClasses);
                                e.onNext(mOrgClasses);
                                e.onComplete();
                            }
                        });
                    }
                })
                .compose(this.<ArrayList<OrgClass>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<ArrayList<OrgClass>>() {
                    @Override
                    public void successful(ArrayList<OrgClass> data, Response response) {
                        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
                        // Caps the offscreen page limit at 10. For example, 14 entries give a
                        // limit of 10 and 6 entries give 6.
                        int length = data.size();
                        if (length > 10) {
                            length = 10;
                        }
                        mViewPager.setOffscreenPageLimit(length);
                        // Creates one tab per adapter page, titled by getPageTitle, so it must
                        // follow setAdapter.
                        mTabLayout.setupWithViewPager(mViewPager);

                        // Must run after setupWithViewPager, since it installs the tab custom
                        // views that the dot handlers later look up.
                        showPointUI();

                        dismissUIShow();
                    }

                    @Override
                    public void failed(String message, Call<ArrayList<OrgClass>> call) {
                        showErrorUIShow(message);
                    }
                });
    }

    /**
     * Gives each tab a custom layout with a dot. Tab 0's dot shows when any class needs handling;
     * tab i's dot shows when mOrgClasses.get(i).id is in the need-handle list. Example: with
     * need-handle [7] and tabs [unarrived, class 3, class 7], dots show on tabs 0 and 2.
     */
    private void showPointUI() {
        List<Integer> classes = UserCache.THIS.getNeedHandleClasses();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(R.layout.point_tab_custom_layout);
            View view = mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.point);
            if (i == 0) {
                //未到页面
                if (classes.isEmpty()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (classes.contains(mOrgClasses.get(i).id)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies the same visibility rule as showPointUI but reuses the existing custom views, so
     * showPointUI must have run first. It loops over mOrgClasses, whose size equals the tab count.
     */
    private void refreshNeedHandle() {
        List<Integer> classes = UserCache.THIS.getNeedHandleClasses();
        for (int i = 0; i < mOrgClasses.size(); i++) {
            View view = mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.point);
            if (i == 0) {
                //未到页面
                if (classes.isEmpty()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (classes.contains(mOrgClasses.get(i).id)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getHeadTitle() {
        return R.string.attendance_title;
    }

    @Override
    public int getLayout() {
        return R.layout.attentance_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar mToolBar) {
        // Unregisters first so that a repeated call does not fail on a second EventBus register.
        // The class load starts last, after the toolbar is styled.
        initUIShow(mViewPager);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        mToolBar.setNavigationIcon(R.mipmap.icon_close_basecolor_new);
        mToolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        mToolBar.setOverflowIcon(ContextCompat.getDrawable(this, R.mipmap.icon_scan_new));
        loadClass();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Calls the menu's setOptionalIconsVisible through reflection so the opened menu shows
        // item icons. This is tried only when the menu class is named MenuBuilder, and any
        // reflection failure is ignored, which leaves the icons hidden.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds sign-in and sign-out items. Each starts its own activity and returns true to
        // consume the click.
        menu.add(R.string.sign_in)
                .setIcon(R.mipmap.icon_checkin)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(AttendanceActivity.this, SignInActivity.class));
                        return true;
                    }
                });

        menu.add(R.string.sign_out)
                .setIcon(R.mipmap.icon_checkout)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(AttendanceActivity.this, SignOutActivity.class));
                        return true;
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so that no further events reach this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
