/*
 * Shows the paged been-to list of interest entries with pull-to-refresh and load-more, using the
 * adapter in been-to mode and a presenter that calls back with results or errors. Refresh and
 * load-more both keep mCurrentPage and the last PagingResponse, whose count is compared with the
 * current page times the page size to decide whether another page exists. While a load-more is in
 * flight the swipe layout is disabled, and every load-more outcome enables it again. The fragment
 * registers with the default EventBus when its view is created and unregisters when the view is
 * destroyed.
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

public class InterestingBeenToFragment  extends BaseLoadDataSupportFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,IInterestingModeView {


    @BindView(R.id.srl_interesting)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_interesting)
    RecyclerView mRv;
    InterestingAdapter mAdapter;

    /**
     * Last response received, whose count is treated as the total number of entries; it starts as
     * an empty response so onLoadMoreRequested can read count before the first refresh.
     */
    PagingResponse<InterestingData> mData;
    /**
     * Initial list given to the adapter; refreshes replace the adapter's data through setNewData.
     */
    List<InterestingData> mDataList;
    int mCurrentPage = 1;

    LinearLayoutManager mLayoutManager;

    InterestingPresenter presenter;

    @BindView(R.id.empty_data)
    CommonEmptyView mEmptyView;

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
    public void onCreateView(View view, Bundle savedInstanceState) {

        // EventBus throws when an already registered subscriber registers again, so any earlier
        // registration is dropped first, as when the view is created again.
        if(EventBus.getDefault().isRegistered(this)) {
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
        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        // Draws a 1px light-gray divider between rows, with a margin of 12 on the left and 0 on
        // the right.
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#D9D9D9")).margin(12,0).size(1).build());
        mAdapter = new InterestingAdapter(getActivity(),mDataList).selectBeenToInteresting();
        mAdapter.bindToRecyclerView(mRv);
        mAdapter.setOnLoadMoreListener(this,mRv);
    }

    private void initSwipRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }
    public static Fragment getInstance() {
        return new InterestingBeenToFragment();
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage =1;
        // Unlike autoRefresh, this path does not scroll to the top first; refreshComplete scrolls
        // there after its delay.
        mSwipeRefreshLayout.setRefreshing(true);
        presenter.refreshBeenToList(mCurrentPage);
    }

    @Override
    public void onLoadMoreRequested() {
        // Suppose the page size is 10 and count is 25: on page 2, 25 <= 20 is false, so page 3 is
        // requested; on page 3, 25 <= 30 is true and the list ends without a request.
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            // Swipe refresh is blocked while the page loads, so a refresh cannot reset
            // mCurrentPage in the middle of a request; loadMoreComplete, loadMoreError and stop
            // enable it again.
            mSwipeRefreshLayout.setEnabled(false);
            mAdapter.setEnableLoadMore(true);
            mCurrentPage++;
            presenter.loadMoreBeenToList(mCurrentPage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interestingDelete(EventMessage message){
    }


    @Override
    public void refreshComplete(PagingResponse<InterestingData> data,Date date) {
        mEmptyView.hide();
        mRv.setVisibility(View.VISIBLE);
        this.mData = data;
        mAdapter.setDate(date);
        mAdapter.setNewData(data.results);
        mSwipeRefreshLayout.setRefreshing(false);
        // A first page with fewer entries than one page size has nothing more to load, so
        // load-more stays off; otherwise it is turned on.
        if (mData.count < C.Page.PAGE_SIZE) {
            mAdapter.setEnableLoadMore(false);
        } else {
            mAdapter.setEnableLoadMore(true);
        }

        // The scroll to the top is posted to run 300 ms later on the current thread's looper,
        // after setNewData has already replaced the items.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(0,0);
            }
        },300);
    }

    @Override
    public void loadMoreComplete(PagingResponse<InterestingData> data,Date date) {
        this.mData = data;
        mAdapter.setDate(date);
        mAdapter.addData(data.results);
        // When the current page times the page size reaches count, the last page has arrived: with
        // count 25 and a page size of 10, page 3 gives 30 >= 25 and the end footer shows.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mData.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void autoRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage =1;
        // Jumps to the top at once; mAdapter and mLayoutManager are used without null checks, so
        // this relies on onCreateView having run.
        mLayoutManager.scrollToPositionWithOffset(0,0);
        if (mSwipeRefreshLayout!=null)
            mSwipeRefreshLayout.setRefreshing(true);
        if(presenter!=null)
            presenter.refreshBeenToList(mCurrentPage);

    }

    @Override
    public void refreshError(String msg) {
        mSwipeRefreshLayout.setRefreshing(false);
        showToast(msg);
    }

    @Override
    public void loadMoreError(String msg) {
        // Undoes the increment made in onLoadMoreRequested, so a retry requests the same page
        // again.
        mCurrentPage--;
        mAdapter.loadMoreFail();
        mSwipeRefreshLayout.setEnabled(true);
        showToast(msg);
    }

    @Override
    public void stop() {
        // Ends paging and stops the spinner, leaving pull-to-refresh available.
        mAdapter.loadMoreEnd();
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so events stop arriving once the view and
        // its bound fields are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refreshCities(List<City> cities) {

    }

    @Override
    public int getLayout() {
        return R.layout.fragment_my_interesting;
    }


}
