/*
 * Shows one kind of notification (rating, comment or behavior, chosen by the "type" argument) as a
 * paged list with pull-to-refresh and load-more, and opens a gallery viewer when a matching
 * EventBus message arrives. onCreateView registers on EventBus, builds the presenter and adapter,
 * then starts a refresh. The presenter answers through the INotificationView callbacks
 * refreshComplete, loadMoreComplete, showEmpty, stop and showError. mNotificationData is the
 * shared model: a refresh clears and refills it, a load-more appends to it, and its count drives
 * the paging checks together with mCurrentPage. While one kind of load runs, the other is switched
 * off so the two cannot overlap.
 */
package com.altavio.modules.view.common.notification.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.common.notification.adapter.PendingNotificationAdapter;
import com.altavio.modules.view.common.notification.presenter.NotificationPresenter;
import com.altavio.modules.view.common.notification.ui.INotificationView;
import com.altavio.utils.LetuUtils;
import com.altavio.views.CommonEmptyView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationCommonFragment extends BaseSupportFragment implements INotificationView
        , SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_notification)
    RecyclerView mRvNotification;
    @BindView(R.id.srl_notification)
    SwipeRefreshLayout mSrlNotification;
    @BindView(R.id.cev_notification)
    CommonEmptyView mCevNotification;

    NotificationPresenter mNotificationPresenter;
    PendingNotificationAdapter mAdapter;
    /**
     * RecycleView 的管理器
     */
    LinearLayoutManager mLayoutManager;
    /**
     * 消息的数据
     */
    NotificationData mNotificationData;
    public static final String TYPE_RATING = "rating";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_BEHAVIOR = "behavior";
    private String mType;

    /**
     * Last page requested, starting at 1; each refresh resets it, and onLoadMoreRequested raises
     * it just before asking for the next page.
     */
    int mCurrentPage = 1;

    /**
     * Stores the type under "type", which onCreateView reads back; it should be one of the TYPE_
     * constants, since showEmpty and getNotificationAction switch on it and a switch on a null
     * String throws NullPointerException.
     */
    public static NotificationCommonFragment getInstance(String type) {
        NotificationCommonFragment fragment = new NotificationCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called on the main thread for EventMessage posts; msg.data carries the gallery bulk ids to
     * fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGalleryDetailActivity(EventMessage<String> msg){

        if(!"notification.gallery.detail.activity".equals(msg.action)) return;

        // Every registered instance gets the event, so only the one whose user-visible hint is
        // true goes on; the rest return.
        if(!getUserVisibleHint()) return;

        String galleryBulkIds = msg.data;

        showLoadingDialog();
        GalleryService.THIS.getGalleryDetailByBulkId(galleryBulkIds).subscribe(new DataCallback<Gallery>() {
            @Override
            public void successful(Gallery gallery, Response response) {
                dismissDialog();
                // A null or empty gallery list means the source was deleted, so a toast is shown
                // instead of opening the viewer.
                if(gallery.galleries == null || gallery.galleries.isEmpty()){
                    showToast(getString(R.string.hint_source_deleted));
                }else{
                    GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
                    extras.showShare = false;
                    extras.showRating = false;
                    extras.showTags = false;

                    Intent intent = new Intent(getActivity(), GalleryShowActivity.class);
                    intent.putExtra("position", 0);
                    // The gallery goes to MediaCache rather than into the intent; the intent
                    // carries only position 0, a hidden indicator and extras that hide share,
                    // rating and tags.
                    MediaCache.THIS.saveGallery(gallery);
                    intent.putExtra("show_indicator", false);
                    intent.putExtra("extras", extras);
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public void failed(String message, Call<Gallery> call) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.notification_common_fragment_layout;
    }

    public void returnToContentTop() {
        if (mRvNotification != null) {
            mRvNotification.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onCreateView(View view, Bundle bundle) {
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // recreated view from failing here; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mType = getArguments().getString("type");
        mNotificationPresenter = new NotificationPresenter(this);
        // initRecyclerView must run before autoRefresh, which uses mAdapter and mLayoutManager.
        initRecyclerView();
        initSwipRefresh();
        autoRefresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initSwipRefresh() {
        mSrlNotification.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        mSrlNotification.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        // The adapter is given the notifications list of this same NotificationData, which
        // refreshComplete and loadMoreComplete later update.
        mNotificationData = NotificationData.create();
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvNotification.setLayoutManager(mLayoutManager);
        mRvNotification.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#D9D9D9")).margin(24, 24).size(1).build());
        mAdapter = new PendingNotificationAdapter(getActivity(), mNotificationData.notifications);
        mAdapter.setNotificationData(mNotificationData);
        mAdapter.bindToRecyclerView(mRvNotification);
        mAdapter.setOnLoadMoreListener(this, mRvNotification);
    }

    @Override
    public void autoRefresh() {
        // Load-more stays off until refreshComplete decides whether more pages exist, so scrolling
        // cannot request a page while page 1 reloads.
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        if (mSrlNotification != null) {
            mSrlNotification.setRefreshing(true);
        }
        if (mNotificationPresenter != null) {
            mNotificationPresenter.refreshNotificationByAction(getNotificationAction());
        }
    }

    @Override
    public void showEmpty() {
        if (getActivity() != null && mCevNotification != null) {
            String hint = "";
            // A type that matches no case leaves the hint as the empty string.
            switch (mType){
                case TYPE_RATING:
                    hint = getString(R.string.message_rating_empty);
                    break;
                case TYPE_COMMENT:
                    hint = getString(R.string.message_comment_empty);
                    break;
                case TYPE_BEHAVIOR:
                    hint =  getString(R.string.message_behavior_empty);
                    break;
            }
            // Parent builds use one empty icon; other builds also set a white background and use a
            // different icon.
            if (LetuUtils.isCurrentBuildRoleParent()) {
                mCevNotification.showEmpty(hint,R.mipmap.icon_message_empty);
            }else{
                mCevNotification.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
                mCevNotification.showEmpty(hint,R.mipmap.icon_message_empty_new);
            }
        }
        // The spinner is stopped even when the activity or empty view is gone.
        if (mSrlNotification != null) {
            mSrlNotification.setRefreshing(false);
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void refreshComplete(NotificationData notificationData) {
        // The views are null once unbound, so a result that arrives late is dropped.
        if (mCevNotification != null && mSrlNotification != null) {
            mCevNotification.hide();
            //计算数据清理数据
            NotificationData.clear(mNotificationData);
            mNotificationData.addAll(notificationData);
            mAdapter.setNewData(mNotificationData.notifications);
            mSrlNotification.setRefreshing(false);
            // With a page size of 20, a count of 20 ends paging at once, while 21 enables
            // load-more for page 2.
            if (notificationData.count <= C.Page.PAGE_SIZE) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.setEnableLoadMore(true);
            }
            // Scrolls to the top again 300 ms later, after the adapter has taken the new data;
            // Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            }, 300);
        }
    }

    @Override
    public void pendingOthersRefreshComplete(NotificationData notificationData,List<Integer> currentIds) {

    }

    @Override
    public void loadMoreComplete(NotificationData notificationData) {
        // Notifications are appended through the adapter, and the remaining fields, including
        // count, through addAllExceptNotification.
        mAdapter.addData(notificationData.notifications);
        mNotificationData.addAllExceptNotification(notificationData);
        // With page size 20 and count 35, after page 2 the check 2*20=40 >= 35 ends paging; with
        // count 50, 40 < 50 keeps load-more open for page 3.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mNotificationData.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
        if (mSrlNotification != null) {
            // Turns back on the swipe refresh that onLoadMoreRequested switched off.
            mSrlNotification.setEnabled(true);
        }
    }

    @Override
    public void stop() {
        mAdapter.loadMoreEnd();
        mAdapter.setEnableLoadMore(false);
        mSrlNotification.setRefreshing(false);
        mSrlNotification.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mSrlNotification.setRefreshing(true);
        mNotificationPresenter.refreshNotificationByAction(getNotificationAction());
    }

    @Override
    public void onLoadMoreRequested() {
        // With page size 20, count 35 on page 1 gives 35 > 20, so page 2 is requested; count 20
        // gives 20 <= 20 and paging stops.
        if (mNotificationData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
            mSrlNotification.setEnabled(true);
        } else {
            // Swipe refresh stays off until loadMoreComplete or stop, so a refresh cannot reset
            // mCurrentPage during a page request.
            mSrlNotification.setEnabled(false);
            mAdapter.setEnableLoadMore(true);
            mCurrentPage++;
            mNotificationPresenter.loadMoreNotificationByAction(mCurrentPage,getNotificationAction());
        }
    }

    /**
     * Maps mType to the service action used by both refresh and load-more; any other type falls
     * back to the behavior action.
     */
    public String getNotificationAction() {
        String action;
        switch (mType){
            case TYPE_RATING:
                action = NotificationService.THIS.ACTION_RATING;
                break;
            case TYPE_COMMENT:
                action = NotificationService.THIS.ACTION_COMMENT;
                break;
            case TYPE_BEHAVIOR:
                action =  NotificationService.THIS.ACTION_PARENT_BEHAVIOR;
                break;
            default:
                action = NotificationService.THIS.ACTION_PARENT_BEHAVIOR;
        }
        return action;

    }
}
