/*
 * Shows one category of a teacher's pending notifications in a paged list with pull-to-refresh,
 * picking the category from the "type" argument set by getInstance. On creation it registers on
 * EventBus, builds the adapter over a shared NotificationData and starts a first refresh. The
 * presenter then answers through refreshComplete or pendingOthersRefreshComplete for page one, and
 * through loadMoreComplete or stop for later pages. The page number lives in mCurrentPage, and
 * every refresh resets it to 1. Approve and gallery events posted from list rows run only while
 * this fragment is visible; they send requests through service singletons and update the cached
 * records in place.
 */
package com.altavio.modules.view.common.notification.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.notification.ClassInvitationUsers;
import com.altavio.modules.pojo.notification.JoinSchoolApplicationData;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.common.notification.adapter.PendingNotificationAdapter;
import com.altavio.modules.view.common.notification.presenter.NotificationPresenter;
import com.altavio.modules.view.common.notification.ui.INotificationView;
import com.altavio.views.CommonEmptyView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the presenter's view callback, the adapter's load-more listener and the swipe layout's
 * refresh listener, so every list update passes through this one object.
 */
public class NotificationTeacherPendingFragment extends BaseSupportFragment implements BaseQuickAdapter.RequestLoadMoreListener, INotificationView, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.pending_srl)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.pending_rv)
    RecyclerView mRv;
    @BindView(R.id.empty_data)
    CommonEmptyView mEmptyView;

    PendingNotificationAdapter mAdapter;
    /**
     * This single holder is shared with the adapter; refreshes clear and refill it instead of
     * replacing it, so the adapter's reference to it stays valid.
     */
    NotificationData mNotificationData;
    /**
     * Last page requested; onLoadMoreRequested compares the total count against mCurrentPage *
     * PAGE_SIZE to decide whether another page exists.
     */
    int mCurrentPage = 1;
    NotificationPresenter mNotificationPresenter;
    LinearLayoutManager mLayoutManager;
    /**
     * 0 selects the "others" category; other values are matched against the adapter's TYPE_
     * constants in both dispatch methods, and an unmatched value sends no request at all.
     */
    private int myType;

    @Override
    public int getLayout() {
        return R.layout.teacher_pending_notification_layout;
    }

    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        mNotificationPresenter = new NotificationPresenter(this);
        // Unregistering first stops a re-created view from registering twice, which EventBus
        // rejects with an exception.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // Falls back to 0, the "others" category, when no type was stored; getArguments must be
        // non-null, which getInstance guarantees.
        myType = getArguments().getInt("type", 0);
        // The adapter and layout manager must exist before autoRefresh, because autoRefresh uses
        // both.
        initRecyclerView();
        initSwipRefresh();
        autoRefresh();
    }


    private void initSwipRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.baseColor));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        mNotificationData = NotificationData.create();
        mLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#D9D9D9")).margin(12, 12).size(1).build());
        // The adapter is given the holder's own notifications list, so the rows and
        // mNotificationData refer to the same list at the start.
        mAdapter = new PendingNotificationAdapter(getActivity(), mNotificationData.notifications);
        mAdapter.setNotificationData(mNotificationData);
        mAdapter.setType(myType);
        mAdapter.bindToRecyclerView(mRv);
        mAdapter.setOnLoadMoreListener(this, mRv);
    }

    @Override
    public void autoRefresh() {
        // Load-more is turned off while page one is fetched, so a scroll cannot ask for page two
        // against stale data; the refresh callbacks turn it back on when a full page arrives.
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        if (mNotificationPresenter != null) {
            refreshNotificationByType();
        }
    }

    @Override
    public void showEmpty() {
        if (getActivity() != null) {
            mEmptyView.showEmpty(getResources().getString(R.string.hint_notification_empty_data), R.mipmap.bg_empty_notification);
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void refreshComplete(NotificationData notificationData) {
        // Clearing and refilling keeps the same NotificationData object that the adapter received
        // through setNotificationData.
        NotificationData.clear(mNotificationData);
        mNotificationData.addAll(notificationData);
        mAdapter.setNewData(mNotificationData.notifications);
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        // A first page shorter than one page means nothing more to load: if PAGE_SIZE were 20, a
        // count of 15 disables load-more and a count of 20 enables it.
        if (notificationData.count < C.Page.PAGE_SIZE) {
            mAdapter.setEnableLoadMore(false);
        } else {
            mAdapter.setEnableLoadMore(true);
        }
        // The 300 ms delay lets the scroll to the top run after the new rows have had a chance to
        // be laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }, 300);
    }

    @Override
    public void pendingOthersRefreshComplete(NotificationData notificationData, List<Integer> counts) {
        NotificationData.clear(mNotificationData);
        mNotificationData.addAll(notificationData);
        // These counts stay on the adapter; onResume later reads and updates index 0.
        mAdapter.mCounts = counts;

        // Puts ITEM_SIZE header rows in front of the notifications with codes from 100 upward, so
        // i = 0 gives 100 and i = 1 gives 101.
        for (int i = 0; i < PendingNotificationAdapter.ItemCount.ITEM_SIZE; i++) {
            mAdapter.addData(i, new PendingNotificationAdapter.ItemCount(i + 100));
        }
        // An empty page still gets a placeholder row instead of the empty view, so the header rows
        // above stay visible.
        if (notificationData.notifications.size() == 0)
            mAdapter.addData(new PendingNotificationAdapter.ItemCount(PendingNotificationAdapter.ItemCount.ITEM_EMPTY));

        mAdapter.setNewData(mNotificationData.notifications);
        mSwipeRefreshLayout.setRefreshing(false);
        if (notificationData.count < C.Page.PAGE_SIZE) {
            mAdapter.setEnableLoadMore(false);
        } else {
            mAdapter.setEnableLoadMore(true);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }, 300);
        // Announces to other subscribers that the pending list was reloaded.
        EventBus.getDefault().post(new EventMessage<>("notification.clear"));
    }

    @Override
    public void loadMoreComplete(NotificationData notificationData) {
        // The rows are appended through the adapter, so the holder takes only the page's other
        // data through addAllExceptNotification.
        mAdapter.addData(notificationData.notifications);
        mNotificationData.addAllExceptNotification(notificationData);
        if (notificationData.notifications.size() <= C.Page.PAGE_SIZE) {
            mAdapter.loadMoreComplete();
        }
        // Swiping was turned off in onLoadMoreRequested while the page loaded; it is turned back
        // on here.
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void stop() {
        // Called when paging cannot continue; ends load-more and gives swipe-to-refresh back to
        // the user.
        mAdapter.loadMoreEnd();
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * The type goes into the "type" argument, which onCreateView reads; use this instead of the
     * bare constructor.
     */
    public static NotificationTeacherPendingFragment getInstance(int type) {
        NotificationTeacherPendingFragment fragment = new NotificationTeacherPendingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleApprovedJoinClass(EventMessage<Integer> eventMessage) {
        // The event data is a row position. The visibility check keeps sibling pending fragments
        // on the same bus from acting on the same tap, and only the new-members category handles
        // approvals.
        if (myType == PendingNotificationAdapter.TYPE_NEW_MEMBERS && "notification.approve.invitation.join.class".equals(eventMessage.action) && getUserVisibleHint()) {
            approveJoinClass(eventMessage.data);
        }
        if (myType == PendingNotificationAdapter.TYPE_NEW_MEMBERS && "notification.approve.join.school".equals(eventMessage.action) && getUserVisibleHint()) {
            approveJoinSchool(eventMessage.data);
        }
    }

    private void approveJoinSchool(int position) {
        showLoadingDialog();
        // The position indexes the holder's notifications; the matching application is found by
        // the notification's target id.
        final NotificationData.Notification notification = mNotificationData.notifications.get(position);
        final JoinSchoolApplicationData joinSchoolApplicationData = mNotificationData.join_school_applications.get(Integer.valueOf(notification.target.target_id));
        SchoolService.THIS.handleJoinSchool(joinSchoolApplicationData.id, "approved", "").subscribe(new DataCallback<ResponseBody>() {
            @Override
            public void successful(ResponseBody data, Response response) {
                dismissDialog();
                // Only the cached record's status changes locally, then the rows are redrawn; no
                // reload is made.
                joinSchoolApplicationData.status = "approved";
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(String msg, Call<ResponseBody> call) {
                dismissDialog();
                showToast(msg);
            }
        });
    }

    private void approveJoinClass(int position) {
        showLoadingDialog();
        final NotificationData.Notification notification = mNotificationData.notifications.get(position);
        // Class invitations are keyed by the notification's source id, not its target id.
        final ClassInvitationUsers invitationUsers = mNotificationData.class_invitation_users.get(Integer.valueOf(notification.source.source_id));
        SchoolService.THIS.handleInvitationJoinClass(invitationUsers.id, "approved").subscribe(new DataCallback<ResponseBody>() {
            @Override
            public void successful(ResponseBody data, Response response) {
                dismissDialog();
                invitationUsers.audit_status = "approved";
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(String msg, Call<ResponseBody> call) {
                dismissDialog();
                showToast(msg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGalleryDetailActivity(EventMessage<String> eventMessage) {
        if ("notification.gallery.detail.activity".equals(eventMessage.action) && getUserVisibleHint()) {
            String bulkId = eventMessage.data;
            showLoadingDialog();
            GalleryService.THIS.getGalleryDetailByBulkId(bulkId).subscribe(new DataCallback<Gallery>() {
                @Override
                public void successful(Gallery data, Response response) {
                    dismissDialog();
                    // An empty or missing gallery list means the source no longer exists, so a
                    // toast is shown instead of opening the viewer.
                    if (data.galleries == null || data.galleries.isEmpty()) {
                        showToast(getString(R.string.hint_source_deleted));
                    } else {
                        GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
                        extras.showShare = false;
                        extras.showRating = false;
                        extras.showTags = false;
                        Intent intent = new Intent(getActivity(), GalleryShowActivity.class);
                        intent.putExtra("position", 0);
                        // The gallery itself goes through MediaCache; the Intent carries only the
                        // start position, the indicator flag and the extras that hide share,
                        // rating and tags.
                        MediaCache.THIS.saveGallery(data);
                        intent.putExtra("show_indicator", false);
                        intent.putExtra("extras", extras);
                        getActivity().startActivity(intent);
                    }
                }

                @Override
                public void failed(String msg, Call<Gallery> call) {
                    dismissDialog();
                    showToast(msg);
                }
            });
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // If count is 45 and PAGE_SIZE is 20: on page 1, 20 < 45 loads page 2; on page 2, 40 < 45
        // loads page 3; on page 3, 60 >= 45 ends paging.
        if (mNotificationData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            // Swiping is off during the load, because a refresh would reset mCurrentPage while a
            // page request is still pending.
            mSwipeRefreshLayout.setEnabled(false);
            mAdapter.setEnableLoadMore(true);
            // The page is increased before the request, so the presenter receives the number of
            // the page to fetch.
            mCurrentPage++;
            loadNotificationByType();
        }
    }

    private void loadNotificationByType() {
        if (myType == 0) {
            mNotificationPresenter.loadMoreTeacherOthersSchoolNotification(mCurrentPage);
        } else if (myType == PendingNotificationAdapter.TYPE_ABSENCE) {
            mNotificationPresenter.loadMoreTeacherAbsenceNotification(mCurrentPage);
        } else if (myType == PendingNotificationAdapter.TYPE_RATING_COMMENT) {
            mNotificationPresenter.loadMoreTeacherRatingAndCommentNotification(mCurrentPage);
        } else if (myType == PendingNotificationAdapter.TYPE_NEW_MEMBERS) {
            mNotificationPresenter.loadMoreTeacherNewMembersNotification(mCurrentPage);
        }
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        // Hides any earlier empty state before the list reloads.
        mEmptyView.hide();
        mCurrentPage = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        refreshNotificationByType();
    }

    private void refreshNotificationByType() {
        if (myType == 0) {
            mNotificationPresenter.refreshTeacherOthersSchoolNotification();
        } else if (myType == PendingNotificationAdapter.TYPE_ABSENCE) {
            mNotificationPresenter.refreshTeacherAbsenceNotification();
        } else if (myType == PendingNotificationAdapter.TYPE_RATING_COMMENT) {
            mNotificationPresenter.refreshTeacherRatingAndCommentNotification();
        } else if (myType == PendingNotificationAdapter.TYPE_NEW_MEMBERS) {
            mNotificationPresenter.refreshTeacherNewMembersNotification();
        }
    }

    @Override
    public void onResume() {
        // Runs only for the "others" category after its counts have arrived, refreshing the
        // unhandled-absence badge when the user returns to this screen.
        if (mAdapter.mCounts != null && myType == 0) {
            NotificationService.THIS.getUnHandleAbsentsCount(UserCache.THIS.getCurrentSchoolId()).subscribe(new DataCallback<Integer>() {
                @Override
                public void successful(Integer data, Response response) {
                    // Posts the drop since the last count as a red-point delta: an old count of 5
                    // and a new one of 3 post 2. The stored count is then replaced, and row 0 is
                    // redrawn with payload 3.
                    int count = mAdapter.mCounts.get(0) - data;
                    RedPoint redPoint = new RedPoint("handle_absents_count", count);
                    EventBus.getDefault().post(new EventMessage<>("red_point", redPoint));
                    mAdapter.mCounts.set(0, data);
                    mAdapter.notifyItemChanged(0, 3);
                }

                // A failed count request is ignored, so the old count stays.
                @Override
                public void failed(String msg, Call<Integer> call) {

                }
            });
        }
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMembersRefresh(EventMessage eventMessage) {
        // A change in school members reloads page one in the same way as the first load.
        if ("school.members.refresh".equals(eventMessage.action)) {
            autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView, so the destroyed fragment receives no more
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
