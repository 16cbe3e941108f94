/*
 * Shows the user's paged "want to go" list, with pull-to-refresh and load-more but no city or
 * location. The first load happens when the base class calls loadData, which runs autoRefresh.
 * Pages come back from the presenter through the same callbacks and the same mCurrentPage versus
 * mData.count rule as the discovery list. While the view exists, the fragment is registered with
 * EventBus, and delete events are passed to the presenter.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.view.common.discovery.adapter.InterestingAdapter;
import com.altavio.modules.view.common.discovery.presenter.InterestingPresenter;
import com.altavio.modules.view.common.discovery.view.IInterestingModeView;
import com.altavio.views.CommonEmptyView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InterestingWantToGoFragment extends BaseLoadDataSupportFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, IInterestingModeView {

    public static Fragment getInstance() {
        return new InterestingWantToGoFragment();
    }

    @BindView(R.id.srl_interesting)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.rv_interesting)
    RecyclerView mRv;

    @BindView(R.id.empty_data)
    CommonEmptyView mEmptyView;

    LinearLayoutManager mLayoutManager;

    /**
     * 1-based index of the last page requested. It is reset on refresh, incremented before
     * load-more and decremented if load-more fails.
     */
    int mCurrentPage = 1;

    InterestingAdapter mAdapter;

    PagingResponse<InterestingData> mData;

    List<InterestingData> mDataList;

    InterestingPresenter presenter;

    @Override
    public void loadData() {
        autoRefresh();
    }

    @Override
    public void showEmpty() {
        mRv.setVisibility(View.GONE);
        if (getActivity() != null) {
            mEmptyView.showEmpty(getResources().getString(R.string.hint_empty_no_content), R.mipmap.icon_empty_bulletin);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_my_interesting;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Unregistering first avoids registering the same subscriber twice when the view is
        // recreated, which EventBus rejects.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        presenter = new InterestingPresenter(this);
        initRecylcerView();
        initSwipRefresh();
    }

    private void initRecylcerView() {
        mData = new PagingResponse<>();
        mDataList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#D9D9D9")).margin(12, 0).size(1).build());
        mAdapter = new InterestingAdapter(getActivity(), mDataList).selectWantToGoInteresting();
        mAdapter.bindToRecyclerView(mRv);
        // Unlike the discovery list, no item click listener is set, so tapping a row does nothing
        // here.
        mAdapter.setOnLoadMoreListener(this, mRv);
    }

    private void initSwipRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        presenter.refreshWantToGoList(mCurrentPage);
    }

    @Override
    public void onLoadMoreRequested() {
        // Stops once count is no more than the items the loaded pages can hold. Otherwise it locks
        // swipe refresh and asks for the next page.
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
            mAdapter.setEnableLoadMore(true);
            mCurrentPage++;
            presenter.loadMoreWantToGoList(mCurrentPage);
        }
    }

    /**
     * Left empty because this list does not depend on a city.
     */
    @Override
    public void refreshCities(List<City> data) {
    }

    @Override
    public void refreshComplete(PagingResponse<InterestingData> data, Date time) {
        mEmptyView.hide();
        mRv.setVisibility(View.VISIBLE);
        mData = data;
        mAdapter.setDate(time);
        mAdapter.setNewData(mData.results);
        mSwipeRefreshLayout.setRefreshing(false);
        // A short first page only disables load-more here, where the discovery list calls
        // loadMoreEnd.
        if (mData.count < C.Page.PAGE_SIZE) {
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
    }

    @Override
    public void loadMoreComplete(PagingResponse<InterestingData> data, Date time) {
        mData = data;
        mAdapter.setDate(time);
        mAdapter.addData(mData.results);
        // Example: count 15 with a page size of 10 ends after page 2, since 20 >= 15.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mData.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Runs from loadData with null checks, so it tolerates a missing refresh view or presenter.
     */
    @Override
    public void autoRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        if (presenter != null) {
            presenter.refreshWantToGoList(mCurrentPage);
        }
    }

    @Override
    public void refreshError(String error) {
        mSwipeRefreshLayout.setRefreshing(false);
        showToast(error);
    }

    @Override
    public void loadMoreError(String error) {
        // Going back one page lets a retry request the same page again.
        mCurrentPage--;
        mAdapter.loadMoreFail();
        mSwipeRefreshLayout.setEnabled(true);
        showToast(error);
    }

    @Override
    public void stop() {
        mAdapter.loadMoreEnd();
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Pairs with the registration in onCreateView, so no events reach a fragment without a view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 注销 EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到删除想去的事件，交给 presenter 删除对应数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interestingDelete(EventMessage message) {
        // Only this action is handled. message.data is cast to InterestingData, so a sender using
        // this action must put one there or the cast throws.
        if ("interesting_want_to_go_delete".equals(message.action)) {
            if (presenter != null) {
                presenter.deleteWantToGo((InterestingData) message.data);
            }
        }
    }
}
