/*
 * Searches interesting items in one city as the user types, and pages through the results. Each
 * edit arrives through searchTextChanged, which either clears the list or resets to page one and
 * asks the presenter for a new search; the presenter answers through searchComplete or
 * searchError. Reaching the end of the list calls onLoadMoreRequested, which compares the total
 * count with the pages loaded so far and may ask for the next page; loadMoreComplete or
 * loadMoreError answer that. mData holds the latest response, and its count decides both the
 * no-results view and where loading ends.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.constant.C;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.view.common.discovery.adapter.InterestingAdapter;
import com.altavio.modules.view.common.discovery.presenter.InterestingSearchPresenter;
import com.altavio.modules.view.common.discovery.view.IInterestingSearchModelView;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterestingSearchActivity extends BaseHeadActivity implements IInterestingSearchModelView, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.rl_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_text)
    EditText mSearchText;
    @BindView(R.id.ll_search_layout)
    LinearLayout mSearchLayout;
    @BindView(R.id.iv_clear)
    ImageView mClearImage;
    @BindView(R.id.tv_no_results)
    TextView mTvNoResults;
    LinearLayoutManager mManager;
    /**
     * Latest response, of which only count is read. It starts empty so the load-more check has a
     * value before any search.
     */
    PagingResponse<InterestingData> mData;
    /**
     * Starts at 1, goes up before each load-more request, and goes back down if that request
     * fails.
     */
    int mCurrentPage = 1;
    City mCurrentCity;
    InterestingAdapter mAdapter;
    List<InterestingData> mDataList;
    /**
     * The normalised query is kept so that later pages are requested with the same text as the
     * first.
     */
    String searchTitle;
    InterestingSearchPresenter mPresenter;

    public static void startActivity(Context context, City city) {
        Intent intent = new Intent(context, InterestingSearchActivity.class);
        intent.putExtra("extra_city", city);
        context.startActivity(intent);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // The city arrives as a serializable extra, and its id is part of every search request, so
        // it must be present.
        mCurrentCity = (City) getIntent().getSerializableExtra("extra_city");
        mData = new PagingResponse<>();
        mDataList = new ArrayList<>();
        // Removes the back arrow; the Cancel menu item is the way out.
        toolbar.setNavigationIcon(null);
        mPresenter = new InterestingSearchPresenter(this);
        mManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).size(2).color(Color.parseColor("#CCCCCC")).build());
        // The adapter holds mDataList itself, so clearing that list and notifying empties the
        // view.
        mAdapter = new InterestingAdapter(this, mDataList).selectDiscoveryInteresting();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mSearchText.requestFocus();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                InterestingData interestingData = mAdapter.getItem(position);
                // Opens the detail screen and passes the item's cover_id as the cover extra.
                Intent intent = InterestingDetailActivity.getInterestingDetail(InterestingSearchActivity.this, interestingData.id, interestingData.title, interestingData.cover_id);
                startActivity(intent);
            }
        });

    }

    @Override
    public int getHeadTitle() {
        return 0;
    }

    @Override
    public int getLayout() {
        return R.layout.interesting_search_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item selected here, not only Cancel, sets RESULT_CANCELED and finishes.
        setResult(RESULT_CANCELED);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.iv_clear)
    void clearText() {
        mSearchText.setText("");
    }

    /**
     * Called on every edit by the TextWatcher that the view binding installs.
     */
    void searchTextChanged(Editable text) {
        if (StringUtils.isEmpty(text.toString())) {
            mClearImage.setVisibility(View.GONE);
            // With count at zero, onLoadMoreRequested ends loading for the cleared list.
            mData.count = 0;
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mCurrentPage = 1;
            mRecyclerView.setVisibility(View.VISIBLE);
            mClearImage.setVisibility(View.VISIBLE);
            // "  Cafe " becomes "cafe", so letter case and surrounding spaces do not change the
            // query.
            searchTitle = text.toString().toLowerCase().trim();
            if (mManager != null) {
                mManager.scrollToPositionWithOffset(0, 0);
            }
            mPresenter.searchInterestingData(searchTitle, mCurrentCity.id);
        }
        // Runs on both branches, after any search request has been made.
        SpannableUtils.removeSpanStyle(text);
    }

    @Override
    public void searchComplete(PagingResponse<InterestingData> interestingData, Date retriveTime) {
        mData = interestingData;
        mAdapter.setDate(retriveTime);
        mAdapter.setNewData(interestingData.results);
        mTvNoResults.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The list is shown first, then swapped for the no-results text when the total is zero.
        if (mData.count == 0) {
            mTvNoResults.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void searchError(String msg) {
        showToast(msg);

    }

    @Override
    public void onLoadMoreRequested() {
        // If the page size were 20 and count were 45: on page 2, 45 <= 40 is false, so page 3 is
        // requested; on page 3, 45 <= 60 is true, so loading ends.
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
        } else {
            mAdapter.setEnableLoadMore(true);
            mCurrentPage++;
            mPresenter.searchLoadMoreInterestingData(searchTitle, mCurrentPage, mCurrentCity.id);
        }
    }

    @Override
    public void loadMoreComplete(PagingResponse<InterestingData> interestingData, Date retriveTime) {
        mData = interestingData;
        mAdapter.addData(interestingData.results);
        mAdapter.setDate(retriveTime);
        // The same test as in onLoadMoreRequested, run after the page is appended, so the adapter
        // learns at once whether more pages remain.
        if ((mCurrentPage * C.Page.PAGE_SIZE) >= mData.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void loadMoreError(String msg) {
        // Going back one page means a retry asks for the same page again; the guard keeps the page
        // at 1 or higher.
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        mAdapter.loadMoreFail();
        showToast(msg);
    }
}
