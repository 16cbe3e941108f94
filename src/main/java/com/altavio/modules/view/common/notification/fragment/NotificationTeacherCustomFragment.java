/*
 * Shows one of four notification lists, chosen by the "type" argument, in a pull-to-refresh list
 * that pages further on load-more. A NotificationPresenter is built with this fragment as its
 * view; autoRefresh, onRefresh and onLoadMore pick a presenter request by mType, and results
 * arrive through the INotificationView methods refreshComplete, loadMoreComplete, showEmpty,
 * showError and stop. mNotificationData is one object shared with the adapter, so new results are
 * cleared and copied into it rather than swapped in. EventBus messages approve join requests by
 * list position or open a gallery, and those two kinds act only while the fragment is visible to
 * the user.
 */
package com.altavio.modules.view.common.notification.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.notification.ClassInvitationUsers;
import com.altavio.modules.pojo.notification.JoinSchoolApplicationData;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.common.notification.adapter.NotificationAdapter;
import com.altavio.modules.view.common.notification.presenter.NotificationPresenter;
import com.altavio.modules.view.common.notification.ui.INotificationView;
import com.altavio.views.CommonEmptyView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description: 老师 自定义通知
 */
public class NotificationTeacherCustomFragment extends BaseSupportFragment implements INotificationView,
        PullLoadMoreRecyclerView.PullLoadMoreListener {

    @BindView(R.id.notification_lv_list)
    PullLoadMoreRecyclerView mListView;
    @BindView(R.id.empty_data)
    CommonEmptyView mEmptyView;
    /**
     * Built in initRecyclerView over mNotificationData; every change to that data is followed by
     * notifyDataSetChanged so rows are redrawn.
     */
    NotificationAdapter mAdapter;

    /**
     * Created once in initRecyclerView and never reassigned: refreshComplete replaces its
     * contents, loadMoreComplete appends, and the approval callbacks change statuses inside it in
     * place.
     */
    NotificationData mNotificationData;
    NotificationPresenter mNotificationStoryPresenter;
    /**
     * One of the TYPE_ constants read from the arguments; a value outside 0 to 3 makes refresh and
     * load-more send no request.
     */
    int mType;
    /**
     * Last page requested: reset to 1 by each refresh and raised before each load-more, and
     * compared with the total count to decide whether more pages exist.
     */
    int mCurrentPage = 1;
    /**
     * Values stored under the "type" key by getInstance and matched against mType.
     */
    public static final int TYPE_TEACHER_SCHOOL = 0;
    public static final int TYPE_TEACHER_RECORD = 1;
    public static final int TYPE_PARENT_SYS = 2;
    public static final int TYPE_PARENT_STORY = 3;

    @Override
    public int getLayout() {
        return R.layout.notification_story_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mNotificationStoryPresenter = new NotificationPresenter(this);

        // EventBus throws when a subscriber registers twice, so any registration left from an
        // earlier view of this fragment is dropped first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        // The bundle comes from getInstance; if the key is missing the teacher school list is
        // shown.
        mType = bundle.getInt("type", TYPE_TEACHER_SCHOOL);

        // initRecyclerView must run before autoRefresh, because it creates the data object and
        // adapter that the refresh results are written into.
        initUIShow(mListView);
        initRecyclerView();
        initRefreshLayout();
        autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action)) {
            // Only redraws existing rows; no data is fetched again.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleApprovedJoinClass(EventMessage<Integer> eventMessage) {
        // Every registered instance receives these events, and the position indexes this
        // fragment's own list, so only the fragment the user is looking at acts on it.
        if ("notification.approve.invitation.join.class".equals(eventMessage.action) && getUserVisibleHint()) {
            int position = eventMessage.data;
            approveJoinClass(position);
        }
        if ("notification.approve.join.school".equals(eventMessage.action) && getUserVisibleHint()) {
            int position = eventMessage.data;
            approveJoinSchool(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGalleryDetailActivity(EventMessage<String> eventMessage) {
        if ("notification.gallery.detail.activity".equals(eventMessage.action) && getUserVisibleHint()) {
            String bulkId = eventMessage.data;
            showLoadingDialog();
            // Shows a loading dialog, fetches the gallery by bulk id, then either opens the viewer
            // or reports the failure; both paths close the dialog first.
            GalleryService.THIS.getGalleryDetailByBulkId(bulkId).subscribe(new DataCallback<Gallery>() {
                @Override
                public void successful(Gallery data, Response response) {
                    dismissDialog();
                    // A null or empty gallery list is treated as deleted content and only shows a
                    // toast.
                    if (data.galleries != null && !data.galleries.isEmpty()) {
                        GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
                        extras.showShare = false;
                        extras.showRating = false;
                        extras.showTags = false;

                        Intent intent = new Intent(getActivity(), GalleryShowActivity.class);
                        intent.putExtra("position", 0);
                        // The gallery itself is handed over through MediaCache, not the intent;
                        // position 0 opens its first item and the extras hide share, rating and
                        // tags.
                        MediaCache.THIS.saveGallery(data);
                        intent.putExtra("show_indicator", false);
                        intent.putExtra("extras", extras);
                        getActivity().startActivity(intent);
                    } else {
                        showToast(getString(R.string.hint_source_deleted));
                    }
                }

                @Override
                public void failed(String message, Call<Gallery> call) {
                    dismissDialog();
                    showToast(message);
                }
            });
        }
    }

    private void approveJoinSchool(final int position) {
        showLoadingDialog();

        // The notification at the position points at the application record by its target_id; that
        // record is what gets its status changed below.
        final NotificationData.Notification notification = mNotificationData.notifications.get(position);
        final JoinSchoolApplicationData joinSchoolApplicationData = mNotificationData.join_school_applications.get(Integer.valueOf(notification.target.target_id));

        SchoolService.THIS.handleJoinSchool(joinSchoolApplicationData.id, "approved", "")
                .subscribe(new DataCallback<ResponseBody>() {
                    @Override
                    public void successful(ResponseBody data, Response response) {
                        dismissDialog();
                        // The record is changed in place, and the adapter reads the same object,
                        // so the row shows it as approved without reloading the list.
                        joinSchoolApplicationData.status = "approved";
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failed(String message, Call<ResponseBody> call) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }
    private void approveJoinClass(final int position) {

        showLoadingDialog();

        final NotificationData.Notification notification = mNotificationData.notifications.get(position);
        // Class invitations are found by the notification's source_id, unlike school applications,
        // which use target_id.
        final ClassInvitationUsers invitationUsers = mNotificationData.class_invitation_users.get(Integer.valueOf(notification.source.source_id));
        SchoolService.THIS.handleInvitationJoinClass(invitationUsers.id, "approved")
                .subscribe(new DataCallback<ResponseBody>() {
                    @Override
                    public void successful(ResponseBody data, Response response) {
                        dismissDialog();
                        // Same in-place update as for school applications; audit_status is the
                        // field the row redraw picks up.
                        invitationUsers.audit_status = "approved";
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failed(String message, Call<ResponseBody> call) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }

    /**
     * @param type 类型
     * @return NotificationTeacherCustomFragment
     */
    public static NotificationTeacherCustomFragment getInstance(int type) {
        // Use this factory so onCreateView finds the "type" argument it reads.
        NotificationTeacherCustomFragment fragment = new NotificationTeacherCustomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView so that no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initRefreshLayout() {
        mListView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.baseColor));
    }

    private void initRecyclerView() {
        mNotificationData = NotificationData.create();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        mListView.getRecyclerView().setLayoutManager(linearLayoutManager);
        // Gray one-pixel dividers with a margin of 12 on the left side only.
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(
                getActivity()).color(Color.parseColor("#D9D9D9")).margin(12, 0).size(1).build();

        mListView.getRecyclerView().addItemDecoration(itemDecoration);

        mAdapter = new NotificationAdapter(getActivity(), mNotificationData);
        mListView.setAdapter(mAdapter);

        mListView.setOnPullLoadMoreListener(this);
    }

    @Override
    public void autoRefresh() {
        // Going back to page 1 makes the next load-more ask for page 2.
        mCurrentPage = 1;
        mListView.scrollTo(0, 0);
        mListView.setRefreshing(true);
        if (mType == TYPE_TEACHER_SCHOOL) {
            mNotificationStoryPresenter.refreshTeacherSchoolNotification();
        } else if (mType == TYPE_TEACHER_RECORD) {
            mNotificationStoryPresenter.refreshTeacherRecordNotification();
        } else if (mType == TYPE_PARENT_SYS) {
            mNotificationStoryPresenter.refreshParentSchoolNotification();
        } else if (mType == TYPE_PARENT_STORY) {
            mNotificationStoryPresenter.refreshParentStoryNotification();
        }
    }

    @Override
    public void showEmpty() {
        if (getActivity() != null)
            mEmptyView.showEmpty(getResources().getString(R.string.hint_notification_empty_data),
                    R.mipmap.bg_empty_notification);
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void refreshComplete(NotificationData data) {
        // Clearing and refilling the existing object keeps the adapter bound to the same data.
        NotificationData.clear(mNotificationData);
        mNotificationData.addAll(data);
        mAdapter.notifyDataSetChanged();
        // 每页 20 条，已全部加载时关闭上拉加载
        if (data.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            // Taking the page size of 20 from the comment above: count 45 on page 1 gives 45 <=
            // 20, false, so load-more is on; count 20 gives 20 <= 20, true, so a full single page
            // ends paging.
            mListView.setPushRefreshEnable(false);
        } else {
            mListView.setPushRefreshEnable(true);
        }

        // The jump to the top is posted 300 ms later, giving the list time to lay out the rows
        // that notifyDataSetChanged just asked for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.getRecyclerView().scrollToPosition(0);
            }
        }, 300);

        // Sent after every completed refresh, whatever list type this fragment shows.
        EventBus.getDefault().post(new EventMessage<>("notification.clear"));
    }

    @Override
    public void pendingOthersRefreshComplete(NotificationData data, List<Integer> otherUnreadIds) {
    }

    @Override
    public void loadMoreComplete(NotificationData data) {
        // Appends to the same object; load-more can only switch paging off, and only a refresh can
        // switch it back on.
        mNotificationData.addAll(data);
        mAdapter.notifyDataSetChanged();

        // Example: after loading page 3, a count of 55 gives 55 <= 60, so paging stops.
        if (data.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mListView.setPushRefreshEnable(false);
        }
    }

    @Override
    public void stop() {
        // Ends the pull-to-refresh and load-more indicators.
        mListView.setPullLoadMoreCompleted();
    }

    @Override
    public void onRefresh() {
        // Same requests as autoRefresh, but it also hides the empty view and skips the scroll,
        // because the user started it from the top of the list.
        mCurrentPage = 1;
        mEmptyView.hide();
        mListView.setRefreshing(true);

        if (mType == TYPE_TEACHER_SCHOOL) {
            mNotificationStoryPresenter.refreshTeacherSchoolNotification();
        } else if (mType == TYPE_TEACHER_RECORD) {
            mNotificationStoryPresenter.refreshTeacherRecordNotification();
        } else if (mType == TYPE_PARENT_SYS) {
            mNotificationStoryPresenter.refreshParentSchoolNotification();
        } else if (mType == TYPE_PARENT_STORY) {
            mNotificationStoryPresenter.refreshParentStoryNotification();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so the first load-more after a refresh
        // asks for page 2.
        mCurrentPage++;
        if (mType == TYPE_TEACHER_SCHOOL) {
            mNotificationStoryPresenter.loadMoreTeacherSchoolNotification(mCurrentPage);
        } else if (mType == TYPE_TEACHER_RECORD) {
            mNotificationStoryPresenter.loadMoreTeacherRecordNotification(mCurrentPage);
        } else if (mType == TYPE_PARENT_SYS) {
            mNotificationStoryPresenter.loadMoreParentSchoolNotification(mCurrentPage);
        } else if (mType == TYPE_PARENT_STORY) {
            mNotificationStoryPresenter.loadMoreParentStoryNotification(mCurrentPage);
        }
    }
}
