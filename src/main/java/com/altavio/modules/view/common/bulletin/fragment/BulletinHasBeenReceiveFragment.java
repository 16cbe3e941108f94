/*
 * Shows bulletins the user has received as a paged pull-to-refresh list, with BulletinPresenter
 * making the requests and calling back through the IBulletinReceiveView methods. View creation
 * builds the presenter, reads the current school id, sets up the list, clears the notification
 * count and starts the first refresh. A refresh resets to page 1 and blocks load-more, while
 * load-more advances the page and blocks swipe refresh; stopLoad lifts both blocks again. mDatas
 * is the list the adapter was built with, so each callback edits it and then notifies the adapter.
 * Empty-list and empty-school views are swapped in place of the list when the presenter reports
 * those states.
 */
package com.altavio.modules.view.common.bulletin.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.bulletin.BulletinRecevied;
import com.altavio.modules.pojo.notification.Bulletin;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.view.common.bulletin.activity.BulletinDetailActivity;
import com.altavio.modules.view.common.bulletin.adapter.BulletinReceiveListAdapter;
import com.altavio.modules.view.common.bulletin.presenter.BulletinPresenter;
import com.altavio.modules.view.common.bulletin.ui.IBulletinReceiveView;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.EndOffsetItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 已收通知Fragment
 */
public class BulletinHasBeenReceiveFragment extends BaseSupportFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        IBulletinReceiveView,
        EmptySchoolView.OnEmptySchoolRefreshListener {

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_list)
    RecyclerView mRecycleView;
    @BindView(R.id.rl_empty)
    CommonEmptyView mEmptyLayout;
    @BindView(R.id.empty_school)
    EmptySchoolView mEmptySchoolView;

    public static final int TYPE_HAS_BEEN_RECEIVE_FRAGMENT = 0;   //已经收到
    BulletinReceiveListAdapter mAdapter;
    /**
     * Shared with the adapter; each change must be followed by notifyView so the rows match.
     */
    List<Bulletin> mDatas = new ArrayList<>();
    BulletinPresenter mPresenter;

    /**
     * One-based page number, reset to 1 by autoRefresh and incremented before each load-more
     * request.
     */
    int mCurrentPage = 1;
    int mCurrentSchoolId;

    @Override
    public int getLayout() {
        return R.layout.bulletin_receive_fragment_layout;
    }

    public static BulletinHasBeenReceiveFragment getInstance() {
        return new BulletinHasBeenReceiveFragment();
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mPresenter = new BulletinPresenter(this);
        mEmptySchoolView.setListener(this);
        // Integer.parseInt throws NumberFormatException if the cached school value is not a whole
        // number.
        mCurrentSchoolId = Integer.parseInt(UserCache.THIS.getCurrentSchool());
        // Must run before autoRefresh, which uses mAdapter.
        initRecycleView();
        clearNotificationCount();
        autoRefresh();
    }

    void initRecycleView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Detached child views go back to the shared pool instead of staying attached to the
        // layout manager.
        manager.setRecycleChildrenOnDetach(true);
        mRecycleView.setLayoutManager(manager);
        mRecycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.parseColor("#cccccc"))
                .margin(12, 0)
                .size(1)
                .build());
        // Adds space after the last row, 56 dp converted to pixels.
        mRecycleView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycleView.getItemAnimator();
        //关闭动画，防止刷新闪烁
        animator.setSupportsChangeAnimations(false);
        mAdapter = new BulletinReceiveListAdapter(getActivity(), mDatas);
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.baseColor));
        mRecycleView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only rows of bulletin type react to a tap; any other view type is ignored.
                int type = adapter.getItemViewType(position);
                if (type == Bulletin.TYPE_BULLETIN) {
                    if (LetuUtils.isFastClick())
                        return;
                    // Hides the unread dot at once; getViewByPosition may return null when the row
                    // has no bound view, hence the check.
                    TextView tv = (TextView) adapter.getViewByPosition(position, R.id.bulletin_tv_redpoint);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                    // The position is used directly as an index into mDatas, the list the adapter
                    // shows.
                    Bulletin bulletinResult = mDatas.get(position);
                    BulletinDetailActivity.openBulletinDetailActivity(getContext(), bulletinResult.id, false);
                }
            }
        });
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        autoRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is disabled so a refresh cannot reset the page while this request is in
        // flight; stopLoad re-enables it.
        mSwipeRefreshLayout.setEnabled(false);
        // Pre-increment sends the next page, for example 2 right after a refresh.
        mPresenter.loadMoreBulletinWithReceive(++mCurrentPage, mCurrentSchoolId);
    }

    private synchronized void autoRefresh() {
        mCurrentPage = 1;
        // Load-more is disabled so it cannot run alongside a refresh; stopLoad turns it back on.
        mRecycleView.scrollTo(0, 0);
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(true);
        mPresenter.refreshBulletinWithReceive(mCurrentSchoolId);
    }

    @Override
    public void refreshComplete(BulletinRecevied bulletinRecevied) {
        hideEmpty();
        mDatas.clear();
        mDatas.addAll(bulletinRecevied.bulletins);
        notifyView();
        // The scroll is posted 300 ms later on this thread's looper, giving the list time to lay
        // out the new rows first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecycleView.scrollToPosition(0);
            }
        }, 300);

        // When count is below C.Page.PAGE_SIZE, this first page is treated as the last; for
        // example, if the page size were 20, a count of 7 ends loading.
        if (bulletinRecevied.count < C.Page.PAGE_SIZE)
            mAdapter.loadMoreEnd();
    }


    @Override
    public void loadMoreComplete(BulletinRecevied bulletinRecevied) {
        mDatas.addAll(bulletinRecevied.bulletins);
        notifyView();
        // Items expected so far: for example page 3 with a page size of 20 gives 60, so a count of
        // 55 ends loading.
        int curCount = mCurrentPage * C.Page.PAGE_SIZE;
        if (curCount >= bulletinRecevied.count) {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void showEmpty() {
        // Clears the rows as well, so the empty message is not shown above stale data.
        mDatas.clear();
        notifyView();
        mEmptySchoolView.hide();
        mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.showEmpty(MainApplication.getInstance().getString(R.string.hint_empty_bulletin),
                R.mipmap.icon_empty_bulletin);
    }

    @Override
    public void hideEmpty() {
        mEmptyLayout.hide();
        mEmptySchoolView.hide();
        mRecycleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptySchool() {
        // mRecycleView becomes null once the views are unbound, so a late callback skips it.
        if (mRecycleView != null)
            mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.show();
    }

    @Override
    public void hideEmptySchool() {
        mRecycleView.setVisibility(View.VISIBLE);
        mEmptySchoolView.hide();
        mEmptyLayout.hide();
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
        if (mRecycleView != null)
            mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.showWithApprovalHint();
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {
        // Acts only when at least one school is returned, switching to the first one in the
        // current role and finishing the activity.
        if (schoolPagingResponse != null &&
                schoolPagingResponse.count > 0) {
            School school = schoolPagingResponse.results.get(0);
            LetuUtils.switchAppRole(getActivity(), LetuUtils.getCurrentBuildRole(), school.id);
            getActivity().finish();
        }
    }

    @Override
    public void stopLoad() {
        // Called after both refresh and load-more; null checks let a callback that arrives after
        // unbinding pass without touching cleared views.
        if (mAdapter != null) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.loadMoreComplete();
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    private void clearNotificationCount() {
        mPresenter.clearNotificationCount(mCurrentSchoolId);
    }

    @Override
    public void notifyView() {
        // Rebinds every row; used after both full replacement and appending.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmptySchoolRefresh() {
        mPresenter.emptySchoolRefresh();
    }
}
