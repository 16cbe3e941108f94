/*
 * Hosts the teacher home screen: a toolbar titled with the current school name, a child timeline
 * filtered to teacher-created posts, and toolbar actions for search, scan and, while record or
 * draft uploads are pending or failed, an upload center icon. loadData embeds the timeline and
 * reads the non-success upload counts. After that, EventBus upload events keep mUploadingCount and
 * mUploadFailedCount current and rebuild the menu through initMenu. When the counts fall from
 * nonzero to zero without a record give-up, a success icon shows for two seconds before the menu
 * is rebuilt. Bus registration starts in onCreateView and ends in onDestroy.
 */
package com.altavio.modules.view.teacher.index.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.jaeger.library.StatusBarUtil;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.model.TimelineModel;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.common.slientupload.activity.UploadCenterActivity;
import com.altavio.modules.view.common.slientupload.ui.UploadingActionProvider;
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment;
import com.altavio.modules.view.parent.scan.activity.ScanTeacherActivity;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.UploadUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.IBackToContentTopView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherIndexFragment extends BaseLoadDataSupportFragment implements IBackToContentTopView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Created in initView and null until loadData runs, so every caller that forwards
     * scroll-to-top checks it first.
     */
    TimelineTeacherFragment mTimelineTeacherFragment;

    /**
     * Points at the upload icon the first time that icon appears. It is kept so that an upload
     * success or onDestroy can dismiss it.
     */
    private PopupWindow mUploadHintPopWindow = null;
    /**
     * Schedules still uploading (pair first) and failed (pair second), as last read from the
     * upload service. Their sum decides whether initMenu shows the upload center item.
     */
    private int mUploadingCount = 0;
    private int mUploadFailedCount = 0;
    /**
     * Set when pending uploads have just all finished, so initMenu shows the success icon. The
     * icon's two-second timer clears it again.
     */
    private boolean mShowUploadSuccess = false;
    /**
     * Stops the first-time hint from being posted more than once per instance, since initMenu runs
     * on every count change.
     */
    private boolean mShowUploadHint = false;

    /**
     * Scroll-to-top request arriving on the bus; it is only forwarded once the timeline exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedTabReSelect(final EventMessage message) {
        if("feed_index_page_scroll_to_top".equals(message.action)
                && mTimelineTeacherFragment != null) {
            mTimelineTeacherFragment.onBackToContentTop();
        }
    }

    private UploadingActionProvider mUploadingActionProvider = null;
    /**
     * Each start, failure, success or give-up of a record or draft upload re-reads the counts and
     * rebuilds the menu. Only a record give-up is passed as givenUp, which keeps the success icon
     * from appearing. Failures and successes also raise a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStatusChange(UploadScheduleEvent event) {
        final List<String> actions = new ArrayList<String>(){
            {
                add("record.upload.start");
                add("record.upload.failed");
                add("record.upload.success");
                add("record.upload.giveup");
                add("draft.upload.start");
                add("draft.upload.failed");
                add("draft.upload.success");
                add("draft.upload.giveup");
            }
        };
        if(actions.contains(event.action)) {
            dealUploadScheduleCount(true,
                    "record.upload.giveup".equals(event.action));
        }
        if(Arrays.asList("record.upload.failed",
                "draft.upload.failed")
                .contains(event.action)) {
            ToastUtils.showUploadFailedToast(getActivity());
        }
        if(Arrays.asList("record.upload.success",
                "draft.upload.success")
                .contains(event.action)) {
            ToastUtils.showUploadSuccessToast(getActivity());
        }
    }



    @Override
    public int getLayout() {
        return com.altavio.R.layout.teacher_index_fragment;
    }

    /**
     * Unregistering first means a repeated onCreateView on the same instance does not register
     * twice, which EventBus rejects with an exception.
     */
    @Override
    public void onCreateView(View contentView, Bundle savedInstanceState) {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        initToolbar();
        initMenu();
    }


    /**
     * The title falls back to the generic index tab string when no school is cached or its name is
     * empty.
     */
    private void initToolbar() {
        StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), mToolbar);
        School school = OrgCache.THIS.getCurrentSchoolDetail();
        if (school != null && !StringUtils.isEmpty(school.name)) {
            mToolbar.setTitle(school.name);
        } else {
            mToolbar.setTitle(com.altavio.R.string.teacher_index_tab_index);
        }
    }

    private void initView() {
        // created_by_role set to teacher limits the timeline to posts made by teachers.
        TimelineModel.TimelineTeacherQueryFilter filter = new TimelineModel.TimelineTeacherQueryFilter();
        filter.created_by_role = "teacher";

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mTimelineTeacherFragment = TimelineTeacherFragment.Companion.getInstance(true, filter);
        mTimelineTeacherFragment.onVisible();
        // replace rather than add, so a repeated loadData swaps in a new timeline instead of
        // stacking one over another.
        transaction.replace(com.altavio.R.id.teacher_fl_content, mTimelineTeacherFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Rebuilds the toolbar menu from scratch. Clearing first keeps repeated calls from duplicating
     * items, and the old provider's animation is stopped because its view is discarded. Items are
     * added in order: the upload item or success icon, then search, then scan.
     */
    private void initMenu() {
        Menu menu = mToolbar.getMenu();
        menu.clear();

        if(mUploadingActionProvider != null) {
            mUploadingActionProvider.clearCircleAnimation();
        }

        // Example: 2 uploading and 0 failed sums to 2, so the item is inflated and its circle
        // animation starts. With 0 and 1 the item shows but does not animate.
        if(mUploadingCount + mUploadFailedCount > 0) {
            mToolbar.inflateMenu(com.altavio.R.menu.upload_center);
            mUploadingActionProvider = (UploadingActionProvider) MenuItemCompat.getActionProvider(menu.findItem(com.altavio.R.id.menu_uploadcenter));
            mUploadingActionProvider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LetuUtils.isFastClick()) {
                        return;
                    }
                    StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherIndexFragment.this, "storyUploadCenterPage_view");
                    UploadCenterActivity.openUploadCenterActivity(getActivity());
                }
            });

            // The uploading state is applied 200 ms later and uses the counts at that moment, not
            // at posting time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUploadingActionProvider.isUploading(mUploadingCount > 0);
                    if(mUploadingCount > 0) {
                        mUploadingActionProvider.startCircleAnimation();
                    }
                }
            }, 200);

            // The hint appears only if UserCache says it was never shown and this instance has not
            // posted it yet. Its 300 ms delay lands after the 200 ms state update, and nothing is
            // shown if the screen is finishing.
            if(!UserCache.THIS.hasShownUploadingIconHint() && !mShowUploadHint) {
                mShowUploadHint = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) {
                            return;
                        }
                        showUploadingHint(mUploadingActionProvider.getContentView());
                    }
                }, 300);
            }
        } else if(mShowUploadSuccess) {
            MenuItem item = menu.add("upload_success");
            item.setIcon(com.altavio.R.mipmap.icon_uploadcenter_uploading_success_white);
            item.setCheckable(false);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isFinishing()) {
                        return;
                    }
                    mShowUploadSuccess = false;
                    initMenu();
                }
            }, 2000);
        }


        // Search and scan are added on every rebuild. Search returns true to mark the click
        // consumed, while scan returns false after starting its activity.
        menu.add("show_search")
                .setIcon(com.altavio.R.mipmap.icon_search_white_new)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (LetuUtils.isFastClick()) {
                            return false;
                        }
                        StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherIndexFragment.this, "Search_click");
                        TeacherSearchActivity.openTeacherSearchActivity(getActivity());
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add("show_scan")
                .setIcon(com.altavio.R.mipmap.icon_teacher_index_scan)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (LetuUtils.isFastClick()) {
                            return false;
                        }
                        StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherIndexFragment.this, "scan_click", "position", "Index");
                        Intent intent = new Intent(getActivity(), ScanTeacherActivity.class);
                        startActivity(intent);
                        return false;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Reads non-success counts for record and draft schedules. Example: old 1+0, new 0+0 and
     * givenUp false means success: the flag is set, the hint is dismissed, the silent upload check
     * runs and the menu is always rebuilt. With givenUp true the same numbers take the else
     * branch. There the counts are only stored, and the menu is rebuilt only when refreshMenu is
     * set, so the upload item simply disappears.
     */
    private void dealUploadScheduleCount(boolean refreshMenu, boolean givenUp) {
        Pair<Integer, Integer> uploadScheduleCount = UploadScheduleService.THIS.getNonSuccessScheduleCount(new ArrayList<String>() {
            {
                add("record");
                add("draft");
            }
        });

        if (!givenUp && mUploadingCount + mUploadFailedCount > 0 &&
                uploadScheduleCount.first + uploadScheduleCount.second == 0) {
            mShowUploadSuccess = true;
            mUploadingCount = uploadScheduleCount.first;
            mUploadFailedCount = uploadScheduleCount.second;
            if(mUploadHintPopWindow != null) {
                mUploadHintPopWindow.dismiss();
            }
            UploadUtils.checkSilentUploadStatusAfterStart(getActivity());
            initMenu();
        } else {
            mUploadingCount = uploadScheduleCount.first;
            mUploadFailedCount = uploadScheduleCount.second;
            if (refreshMenu) {
                initMenu();
            }
        }
    }

    /**
     * A null view means the action view is not available, and no hint is shown. Any dismissal,
     * whether a tap on the hint, a touch outside or a dismiss call, records the hint as shown, so
     * initMenu stops scheduling it.
     */
    private void showUploadingHint(View view) {
        if(view == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View hintView = inflater.inflate(com.altavio.R.layout.uploadcenter_uploading_hint, null);
        mUploadHintPopWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mUploadHintPopWindow.setContentView(hintView);
        mUploadHintPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mUploadHintPopWindow.setOutsideTouchable(true);
        mUploadHintPopWindow.setClippingEnabled(true);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUploadHintPopWindow.dismiss();
            }
        });
        mUploadHintPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UserCache.THIS.setHasShownUploadingIconHint(true);
            }
        });
        // Centres the hint's background under the icon. Example: a 200 px drawable over a 60 px
        // view gives xoffset 140, shifting the popup 70 px left. The y offset of -15 raises it 15
        // px.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), com.altavio.R.mipmap.bg_uploading_hint);
        int xoffset = drawable.getIntrinsicWidth() - view.getWidth();
        mUploadHintPopWindow.showAsDropDown(view, -xoffset/2, -15);
    }

    /**
     * Records the hint as shown even if it never appeared, so it is only offered during the first
     * lifetime of this screen. The popup is closed and the bus subscription ends before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        UserCache.THIS.setHasShownUploadingIconHint(true);
        if(mUploadHintPopWindow != null && mUploadHintPopWindow.isShowing()) {
            mUploadHintPopWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackToContentTop() {
        if(mTimelineTeacherFragment != null) {
            mTimelineTeacherFragment.onBackToContentTop();
        }
    }

    /**
     * Makes the toolbar the scroll-to-top trigger and builds the timeline. It then syncs upload
     * counts with refreshMenu true, so uploads pending from before this screen opened are
     * reflected in the menu.
     */
    @Override
    public void loadData() {
        setBackToContentTop(R.id.toolbar, this);

        initView();

        dealUploadScheduleCount(true, false);
    }
}
