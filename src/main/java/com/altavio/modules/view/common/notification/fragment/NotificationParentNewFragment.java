/*
 * Shows the parent's notification list with pull-to-refresh and paged load-more, and opens gallery
 * details when asked over EventBus. onCreateView registers for events, makes the
 * NotificationPresenter and wires a PendingNotificationAdapter to the RecyclerView. loadData,
 * autoRefresh or a swipe then ask the presenter for page 1, and scrolling to the end asks for the
 * next page. The presenter answers through the INotificationView callbacks: refreshComplete
 * replaces the rows, loadMoreComplete appends them, showEmpty shows the empty view and stop
 * settles both spinners. mCurrentPage and mNotificationData.count together decide whether another
 * page exists.
 */
package com.altavio.modules.view.common.notification.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.common.notification.adapter.PendingNotificationAdapter;
import com.altavio.modules.view.common.notification.presenter.NotificationPresenter;
import com.altavio.modules.view.common.notification.ui.INotificationView;
import com.altavio.utils.UmengUtils;
import com.altavio.views.CommonEmptyView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationParentNewFragment extends BaseLoadDataSupportFragment implements INotificationView,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_notification)
    RecyclerView mRvNotification;
    @BindView(R.id.srl_notification)
    SwipeRefreshLayout mSrlNotification;
    @BindView(R.id.cev_notification)
    CommonEmptyView mCevNotification;

    /**
     * Last page requested; reset to 1 by every refresh and raised by one per load-more request.
     */
    int mCurrentPage = 1;

    NotificationPresenter mNotificationPresenter;
    PendingNotificationAdapter mAdapter;

    /**
     * One instance for the fragment's life, also handed to the adapter; refreshes clear and refill
     * it rather than replacing it.
     */
    NotificationData mNotificationData;
    LinearLayoutManager mLayoutManager;

    /**
     * Set in onCreateView; setUserVisibleHint checks it before logging the analytics event.
     */
    private boolean mIsFirst;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGalleryDetailActivity(EventMessage<String> eventMessage) {
        // Acts only on this action and only while the fragment is visible to the user, so a hidden
        // instance that is also registered does not open a second screen.
        if ("notification.gallery.detail.activity".equals(eventMessage.action) && getUserVisibleHint()) {
            String bulkId = eventMessage.data;
            showLoadingDialog();
            GalleryService.THIS.getGalleryDetailByBulkId(bulkId).subscribe(new DataCallback<Gallery>() {
                @Override
                public void successful(Gallery data, Response response) {
                    dismissDialog();
                    // A null or empty galleries list means nothing is left to show, so a toast
                    // replaces the screen.
                    if (data.galleries != null && !data.galleries.isEmpty()) {
                        GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
                        extras.showShare = false;
                        extras.showRating = false;
                        extras.showTags = false;
                        Intent intent = new Intent(getActivity(), GalleryShowActivity.class);
                        // The gallery itself travels through MediaCache, not the intent; the
                        // intent only carries the start index 0, no indicator and extras that hide
                        // share, rating and tags.
                        intent.putExtra("position", 0);
                        MediaCache.THIS.saveGallery(data);
                        intent.putExtra("show_indicator", false);
                        intent.putExtra("extras", extras);
                        getActivity().startActivity(intent);
                    }else {
                        showToast(getString(R.string.hint_source_deleted));
                    }
                }

                @Override
                public void failed(String message, Call<Gallery> cal) {
                    dismissDialog();
                    showToast(message);
                }
            });
        }
    }

    public static Fragment getInstance() {
        return new NotificationParentNewFragment();
    }

    @Override
    public int getLayout() {
        return R.layout.notification_parent_fragment_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Guarded because onCreateView can run again for the same fragment, and EventBus throws
        // when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mNotificationPresenter = new NotificationPresenter(this);
        mIsFirst = true;
        initRecyclerView();
        initSwipRefresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initSwipRefresh() {
        mSrlNotification.setColorSchemeColors(getResources().getColor(R.color.baseColor));
        mSrlNotification.setOnRefreshListener(this);
    }

    /**
     * init recyclerview
     */
    private void initRecyclerView() {
        mNotificationData = NotificationData.create();
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvNotification.setLayoutManager(mLayoutManager);
        mRvNotification.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.parseColor("#D9D9D9")).margin(24 , 24) .size(1).build());
        // The adapter starts on the notifications list that mNotificationData owns, and is given
        // the whole data object as well.
        mAdapter = new PendingNotificationAdapter(getActivity(), mNotificationData.notifications);
        mAdapter.setNotificationData(mNotificationData);
        mAdapter.setType(4);
        mAdapter.bindToRecyclerView(mRvNotification);
        mAdapter.setOnLoadMoreListener(this, mRvNotification);
    }

    @Override
    public void autoRefresh() {
        // Load-more is switched off while page 1 is fetched so a scroll cannot request page 2 from
        // stale data; refreshComplete turns it back on. mAdapter and mLayoutManager are used
        // without checks, so this needs onCreateView to have run.
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        if(mSrlNotification!=null){
            mSrlNotification.setRefreshing(true);
        }
        if( mNotificationPresenter!=null){
            mNotificationPresenter.refreshParentStoryNotification();
        }

    }

    @Override
    public void showEmpty() {
        if (getActivity() != null) {
            mCevNotification.showEmpty(getResources().getString(R.string.hint_notification_empty_data), R.mipmap.bg_empty_notification);
        }
        if (mSrlNotification != null) {
            mSrlNotification.setRefreshing(false);
        }
    }

    @Override
    public void showError(String error) {
        showToast(error);
    }

    @Override
    public void refreshComplete(NotificationData data) {
        // Both views are null once the binding has been unbound, so a reply arriving after that is
        // dropped.
        if (mCevNotification != null && mSrlNotification != null) {
            mCevNotification.hide();
            // Cleared and refilled in place because the adapter holds this same object through
            // setNotificationData.
            NotificationData.clear(mNotificationData);
            mNotificationData.addAll(data);
            mAdapter.setNewData(mNotificationData.notifications);
            mSrlNotification.setRefreshing(false);
            // A total no larger than one page means the first page already holds everything, so
            // load-more is ended at once.
            if (data.count <= C.Page.PAGE_SIZE) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.setEnableLoadMore(true);
            }
            // Jumps to the top again 300 ms later, after the new rows have been handed to the
            // adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            }, 300);
        }
    }

    @Override
    public void pendingOthersRefreshComplete(NotificationData data, List<Integer> unreadPubOpinionsForParent) {

    }

    @Override
    public void loadMoreComplete(NotificationData data) {
        // Rows enter through the adapter; the merge below takes the rest of data, such as count,
        // leaving the notification list out.
        mAdapter.addData(data.notifications);
        mNotificationData.addAllExceptNotification(data);
        // Ends when the pages loaded so far cover count: with 20 per page and a count of 45, page
        // 2 gives 40 and continues, page 3 gives 60 and ends.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mNotificationData.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
        // Pull-to-refresh was disabled when this page was requested and is restored here.
        mSrlNotification.setEnabled(true);
    }

    @Override
    public void stop() {
        // Settles both loading states at once: load-more ends and is disabled, the spinner stops
        // and pull-to-refresh is usable again.
        mAdapter.loadMoreEnd();
        mAdapter.setEnableLoadMore(false);
        mSrlNotification.setRefreshing(false);
        mSrlNotification.setEnabled(true);
    }

    @Override
    public void loadData() {
        autoRefresh();
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mSrlNotification.setRefreshing(true);
        mNotificationPresenter.refreshParentStoryNotification();
    }

    @Override
    public void onLoadMoreRequested() {
        // Same test as in loadMoreComplete, but before the request: if the pages already asked for
        // cover count, nothing is fetched. Otherwise pull-to-refresh is disabled so a refresh
        // cannot reset mCurrentPage while the next page is in flight.
        if (mNotificationData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
            mSrlNotification.setEnabled(true);
        } else {
            mSrlNotification.setEnabled(false);
            mAdapter.setEnableLoadMore(true);
            mCurrentPage += 1;
            mNotificationPresenter.loadMoreParentStoryNotification(mCurrentPage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mIsFirst is only true after onCreateView, so visibility changes reported before the view
        // exists log nothing.
        if(getUserVisibleHint() && mIsFirst){
            UmengUtils.umengPoint(getContext(), "parent_notification_new");
        }
    }
}
