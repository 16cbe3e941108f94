/*
 * A paged, pull-to-refresh list of the current school's bulletins, driven by BulletinPresenter.
 * The fragment asks the presenter for page 1 on refresh or page mCurrentPage + 1 on load-more. The
 * presenter calls back through the IBulletinView methods: refreshComplete, loadMoreComplete, the
 * empty and empty-school states, and stopLoad to release the refresh and load-more indicators.
 * mDatas is the list the adapter displays, so callbacks change it and then call notifyView. An
 * empty-school refresh that finds a school switches the app role to it and closes the activity.
 */
package com.altavio.modules.view.common.bulletin.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.bulletin.Bulletin;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.view.common.bulletin.activity.BulletinDetailActivity;
import com.altavio.modules.view.common.bulletin.adapter.BulletinReceiveListAdapter;
import com.altavio.modules.view.common.bulletin.presenter.BulletinPresenter;
import com.altavio.modules.view.common.bulletin.ui.IBulletinView;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.utils.LetuUtils;
import com.altavio.views.CommonEmptyView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发通知Fragment: the bulletins of the current school, 20 a page. A tap opens the detail with
 * its receivers.
 */
public class BulletinHasBeenSendFragment extends BaseSupportFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        IBulletinView,
        EmptySchoolView.OnEmptySchoolRefreshListener {

    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecycleView;
    CommonEmptyView mEmptyLayout;
    EmptySchoolView mEmptySchoolView;

    BulletinReceiveListAdapter mAdapter;
    /**
     * The same list is passed to the adapter, so changing it and calling notifyView is how rows
     * are updated.
     */
    List<com.altavio.modules.pojo.notification.Bulletin> mDatas = new ArrayList<>();
    BulletinPresenter mPresenter;

    /**
     * Only the page most recently loaded successfully; loadMoreComplete is the only place that
     * raises it.
     */
    int mCurrentPage = 1;
    int mCount;

    public static BulletinHasBeenSendFragment getInstance() {
        return new BulletinHasBeenSendFragment();
    }

    @Override
    public int getLayout() {
        return R.layout.bulletin_receive_fragment_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mSwipeRefreshLayout = view.findViewById(R.id.srl_refresh);
        mRecycleView = view.findViewById(R.id.lv_list);
        mEmptyLayout = view.findViewById(R.id.rl_empty);
        mEmptySchoolView = view.findViewById(R.id.empty_school);
        mEmptySchoolView.setListener(this);
        mPresenter = new BulletinPresenter(this);

        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new BulletinReceiveListAdapter(getActivity(), mDatas);
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                if (LetuUtils.isFastClick()) return;
                // Opens the tapped bulletin with its receivers shown.
                BulletinDetailActivity.openBulletinDetailActivity(getContext(), mDatas.get(position).id, true);
            }
        });
        mRecycleView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Loads page 1 as soon as the views are ready.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        // Load-more stays off during a refresh; stopLoad turns it back on.
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(true);
        mPresenter.refreshBulletins(UserCache.THIS.getCurrentSchoolId(), mCurrentPage);
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, with 20 a page and mCount 30: page 1 gives 20 < 30, so page 2 is requested.
        // After it, 40 >= 30, so paging ends.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mCount) {
            mAdapter.loadMoreEnd();
            return;
        }
        // Blocks pull-to-refresh while the next page loads; stopLoad re-enables it.
        mSwipeRefreshLayout.setEnabled(false);
        // The page number is raised only in loadMoreComplete, so a failed load-more retries the
        // same page.
        mPresenter.loadMoreBulletins(UserCache.THIS.getCurrentSchoolId(), mCurrentPage + 1);
    }

    @Override
    public void refreshComplete(Bulletin datas) {
        hideEmpty();
        // The new total replaces the old one, and the list is rebuilt from page 1. Null results
        // leave it empty.
        mCount = datas.count;
        mDatas.clear();
        if (datas.results != null) mDatas.addAll(datas.results);
        notifyView();
        // When everything fits on one page, for example 15 results with 20 a page, paging ends at
        // once.
        if (mCount <= C.Page.PAGE_SIZE) mAdapter.loadMoreEnd();
    }

    @Override
    public void loadMoreComplete(Bulletin datas) {
        // Raised only after a page arrives, so it always matches the rows in mDatas.
        mCurrentPage++;
        if (datas.results != null) mDatas.addAll(datas.results);
        notifyView();
        if (mCurrentPage * C.Page.PAGE_SIZE >= mCount) mAdapter.loadMoreEnd();
    }

    @Override
    public void showEmpty() {
        // The rows are cleared before the list is hidden, so stale items never reappear behind the
        // empty view.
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
        mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.show();
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
        mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.showWithApprovalHint();
    }

    @Override
    public void hideEmptySchool() {
        hideEmpty();
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {
        // Only a response that reports at least one school triggers the switch. The first result
        // is taken.
        if (schoolPagingResponse != null && schoolPagingResponse.count > 0) {
            School school = schoolPagingResponse.results.get(0);
            LetuUtils.switchAppRole(getActivity(), LetuUtils.getCurrentBuildRole(), school.id);
            getActivity().finish();
        }
    }

    @Override
    public void stopLoad() {
        // Null checks let the presenter call this even when the views were never set.
        if (mAdapter != null) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.loadMoreComplete();
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void notifyView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmptySchoolRefresh() {
        mPresenter.emptySchoolRefresh();
    }
}
