/*
 * Shows a paged list of interesting items for one city, with pull-to-refresh and load-more. On
 * creation it restores any saved city, builds the list and asks for the fine location permission.
 * A successful location fix sets City.isChina and triggers the first refresh; a failure shows a
 * retry screen. The presenter fetches pages and calls back into refreshComplete, loadMoreComplete
 * or the error methods. mCurrentPage and mData.count together decide whether another page exists.
 * Picking a city through onActivityResult updates CityCache and reloads from page 1.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.constant.C;
import com.altavio.modules.cache.CityCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.view.common.discovery.activity.InterestingCityChooseActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingDetailActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingSearchActivity;
import com.altavio.modules.view.common.discovery.adapter.InterestingAdapter;
import com.altavio.modules.view.common.discovery.presenter.InterestingPresenter;
import com.altavio.modules.view.common.discovery.view.IInterestingModeView;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.location.GaodeLocationHelper;
import com.altavio.utils.location.ILocationListener;
import com.altavio.utils.location.Point;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.IBackToContentTopView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterestingFragment extends BaseSupportFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, IInterestingModeView, ILocationListener, IBackToContentTopView {

    public static InterestingFragment getInstance() {
        return new InterestingFragment();
    }

    @BindView(R.id.srl_interesting)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.rv_interesting)
    RecyclerView mRv;

    @BindView(R.id.tv_search)
    TextView mTvSearch;

    @BindView(R.id.empty_data)
    CommonEmptyView mEmptyView;

    @BindView(R.id.interesting_tv_city)
    TextView mCityText;

    @OnClick(R.id.interesting_tv_city)
    void onChooseCityClick() {
        // Request code 0 is the value onActivityResult checks to recognise the city picker's
        // result, so the two must change together.
        startActivityForResult(InterestingCityChooseActivity.createIntent(getActivity(), mCurrentCity), 0);
    }

    LinearLayoutManager mLayoutManager;

    /**
     * 1-based index of the last page requested. Every refresh resets it to 1, a load-more request
     * increments it first, and loadMoreError decrements it back.
     */
    int mCurrentPage = 1;

    InterestingAdapter mAdapter;

    /**
     * Latest paging response, whose count is the total number of items and is compared with
     * mCurrentPage * PAGE_SIZE. It starts as an empty response, so onLoadMoreRequested can read it
     * before the first refresh.
     */
    PagingResponse<InterestingData> mData;

    List<InterestingData> mDataList;

    InterestingPresenter presenter;

    City mCurrentCity = City.getDefault();

    /**
     * Becomes true with the first city list, so refreshCities changes the city at most once.
     */
    boolean mChoosedCity = false;

    GaodeLocationHelper mGaodeLocationHelper;

    @Override
    public int getLayout() {
        return R.layout.fragment_interesting;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {

        // Reads back the city that onSaveInstanceState stored under the same "current_city" key;
        // otherwise the default city stays.
        if (savedInstanceState != null && savedInstanceState.getSerializable("current_city") != null) {
            mCurrentCity = (City) savedInstanceState.getSerializable("current_city");
        }

        mCityText.setText(mCurrentCity.short_name);

        presenter = new InterestingPresenter(this);
        initRecyclerView();
        initSwipeRefresh();
        // Location is requested last because its success callback calls autoRefresh, which needs
        // the presenter, adapter and layout manager set up above.
        requestLocation();
    }

    private void initRecyclerView() {
        mData = new PagingResponse<>();
        mDataList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#D9D9D9")).margin(12, 0).size(1).build());
        mAdapter = new InterestingAdapter(getActivity(), mDataList).selectDiscoveryInteresting();
        mAdapter.bindToRecyclerView(mRv);
        // Passing mRv lets the adapter call onLoadMoreRequested when the list scrolls near its
        // end.
        mAdapter.setOnLoadMoreListener(this, mRv);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(InterestingFragment.this, "activitydetails_click");
                InterestingData data = mAdapter.getItem(position);
                // The clicked item's id, title and cover_id are all the detail screen receives.
                Intent intent = InterestingDetailActivity.getInterestingDetail(getActivity(), data.id, data.title, data.cover_id);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initSwipeRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColor));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Refresh started from code after a location fix or a city change. Load-more is disabled
     * first, so no page request starts while page 1 reloads. The list then jumps to the top, shows
     * the spinner and asks for page 1 of the current city. The null checks let it run before the
     * views or presenter exist.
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
            presenter.refreshInterestingData(mCurrentPage, mCurrentCity.id);
        }
    }

    /**
     * Same reset as autoRefresh but driven by the swipe gesture, so the views and presenter are
     * used without checks.
     */
    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        presenter.refreshInterestingData(mCurrentPage, mCurrentCity.id);
    }

    @Override
    public void onLoadMoreRequested() {
        // With a page size of 10 and count 25, page 1 gives 25 > 10, so page 2 is requested. After
        // page 3, 25 <= 30 ends paging.
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            // Swipe refresh stays off while a page loads, so a refresh cannot reset mCurrentPage
            // mid-request. loadMoreComplete and loadMoreError turn it back on.
            mSwipeRefreshLayout.setEnabled(false);
            mAdapter.setEnableLoadMore(true);
            mCurrentPage++;
            presenter.loadMoreInterestingData(mCurrentPage, mCurrentCity.id);
        }
    }

    @Override
    public void showEmpty() {
        mRv.setVisibility(View.GONE);
        if (getActivity() != null) {
            mEmptyView.showEmpty(getResources().getString(R.string.hint_empty_no_content), R.mipmap.icon_empty_bulletin);
        }
    }

    @Override
    public void refreshCities(List<City> data) {
        // 首次收到城市列表时显示默认城市
        if (!mChoosedCity) {
            // An empty first list still sets mChoosedCity, so a later list will not reset the city
            // either.
            if (!data.isEmpty()) {
                mCurrentCity = City.getDefault();
                mCityText.setText(mCurrentCity.short_name);
            }

            mChoosedCity = true;
        }
    }

    @Override
    public void refreshComplete(PagingResponse<InterestingData> data, Date time) {
        mEmptyView.hide();
        mRv.setVisibility(View.VISIBLE);
        mData = data;
        mAdapter.setDate(time);
        mAdapter.setNewData(mData.results);
        mSwipeRefreshLayout.setRefreshing(false);
        // A total below one page means no second page exists. A count exactly equal to PAGE_SIZE
        // enables load-more, and onLoadMoreRequested then ends it because count <= 1 * PAGE_SIZE.
        if (mData.count < C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }
        // The scroll to the top is posted 300 ms later rather than run in the same pass as
        // setNewData.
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
        // Example: count 25, page size 10, page 3 gives 30 >= 25, so the end marker shows instead
        // of another load.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mData.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void refreshError(String error) {
        mSwipeRefreshLayout.setRefreshing(false);
        showToast(error);
    }

    @Override
    public void loadMoreError(String error) {
        // Stepping back lets the adapter's retry ask for the same page again instead of skipping
        // it.
        mCurrentPage--;
        mAdapter.loadMoreFail();
        mSwipeRefreshLayout.setEnabled(true);
        showToast(error);
    }

    /**
     * Ends both loading states at once and leaves swipe refresh usable.
     */
    @Override
    public void stop() {
        mAdapter.loadMoreEnd();
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * 搜索
     */
    @OnClick(R.id.tv_search)
    void interestingSearch(View view) {
        StatisticHelper.Companion.getInstance().statisticCountEvent(this, "familytrip_inputbox_click");
        InterestingSearchActivity.startActivity(getActivity(), mCurrentCity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The city comes from the picker started by onChooseCityClick. It is pushed into
            // CityCache before the reload, so the cache and this screen agree.
            mCurrentCity = InterestingCityChooseActivity.getChoosedCity(data);

            CityCache.THIS.updateCurrentCity(mCurrentCity);
            mCityText.setText(mCurrentCity.short_name);
            autoRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("current_city", mCurrentCity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationSuccess(Point point) {
        // City.isChina is static, so it affects every reader of City, not just this fragment.
        City.isChina = !point.isOverseas();
        autoRefresh();
    }

    @Override
    public void onLocationFailed() {
        String quit = getString(R.string.hint_request_location_failed);
        String retry = getString(R.string.hint_retry);
        // Retry runs the permission and location request again, and a successful fix then
        // refreshes the list.
        showErrorUIShow(quit, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });
    }

    @Override
    public void onBackToContentTop() {
        if (mRv != null) {
            mRv.smoothScrollToPosition(0);
        }
    }

    /**
     * The location helper is created once and reused on retries. If permission is refused, only a
     * hint is shown and no data is requested on that path.
     */
    void requestLocation() {
        PermissionHelper.INSTANCE.requestPermission(getActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                if (mGaodeLocationHelper == null) {
                    mGaodeLocationHelper = new GaodeLocationHelper(getActivity());
                    mGaodeLocationHelper.setLocationListener(InterestingFragment.this);
                }
                mGaodeLocationHelper.requestLocation(0);
            }

            @Override
            public void refused() {
                PermissionHelper.INSTANCE.showRefusedHint(getString(R.string.hint_allow_location_permission), getActivity());
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onDestroy() {
        mGaodeLocationHelper = null;
        super.onDestroy();
    }
}
