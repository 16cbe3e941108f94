/*
 * Shows parent search results in a swipe-to-refresh list and leaves fetching to one of two
 * listeners, picked by the paging mode: page numbers or a position cursor. Pull-to-refresh and
 * reaching the list end call onRefresh and onLoadMoreRequested, which reset or read the paging
 * state and call the listener. Results come back through the IParentSearchView callbacks
 * (refreshComplete, loadMoreComplete, showEmpty, stopLoad). These merge them into mParentSearch,
 * mirror the rows in mDatas and call notifyView, which rebuilds the optional tag header and
 * redraws. EventBus cache-refresh events also trigger notifyView; the fragment registers in
 * onCreateView and unregisters in onDestroy.
 */
package com.altavio.modules.view.parent.search.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.search.parent.ParentSearch;
import com.altavio.modules.pojo.search.parent.ParentSearchResult;
import com.altavio.modules.view.parent.search.activity.ParentSearchByTagActivity;
import com.altavio.modules.view.parent.search.adapter.ParentSearchResultAdapter;
import com.altavio.modules.view.parent.search.ui.IParentSearchView;
import com.altavio.modules.view.parent.search.ui.ParentSearchLoadMoreView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.AutoNewLineLayout;
import com.altavio.views.EndOffsetItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentSearchResultFragment extends BaseSupportFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, IParentSearchView {
    /**
     * 分页展示列表数据
     */
    public static final int PAGING_TYPE_PAGE = 1;
    /**
     * maxPosition 展示列表数据
     */
    public static final int PAGING_TYPE_POSITION = 2;

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_list)
    RecyclerView mRecycleView;
    @BindView(R.id.tv_empty_result)
    TextView mEmptyLayout;

    ParentSearchResultAdapter mAdapter;


    /**
     * Handed to the adapter in initRecycleView and never reassigned, only cleared and refilled in
     * place.
     */
    List<ParentSearchResult> mDatas = new ArrayList<>();
    /**
     * Last page loaded in page mode: 1 after a refresh, then raised by one in each
     * loadMoreComplete.
     */
    int mCurrentPage = 1;
    /**
     * Accumulated search result, recreated in onCreateView, cleared by refreshComplete and
     * showEmpty, and grown through addAll.
     */
    ParentSearch mParentSearch;
    boolean mShowTagHeader = false;
    /**
     * Null when the one-argument getInstance is used, so showEmpty falls back to the default
     * string resource.
     */
    String mHintEmpty;
    /**
     * Tag header, inflated on first use by initRecycleHeaderView and reused afterwards.
     */
    View mHeaderView;
    PagePagingLoadDataListener mPagePagingLoadDataListener;//page 模式下显示列表接口
    PositionPagingLoadDataListener mPositionPagingLoadDataListener;//maxPosition 模式下显示列表接口

    int mCurrentPagingType = PAGING_TYPE_PAGE;
    /**
     * Cursor for position mode: empty at start and after a refresh, otherwise the min_position of
     * the last response.
     */
    String maxPosition = "";
    /**
     * When true, refreshComplete posts a "search.parent.load.completely" event after each refresh.
     */
    boolean observeLoadDataComplete = true;

    /**
     * @param searchByTag 是否显示标签头部
     */
    public static ParentSearchResultFragment getInstance(boolean searchByTag) {
        // onCreateView reads these arguments back; show_tag_header turns on the header rebuilt by
        // notifyView.
        ParentSearchResultFragment fragment = new ParentSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_tag_header", searchByTag);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Same as above, plus a custom text for showEmpty.
     */
    public static ParentSearchResultFragment getInstance(boolean searchByTag, String hint) {
        ParentSearchResultFragment fragment = new ParentSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_tag_header", searchByTag);
        bundle.putString("empty_data_hint", hint);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.parent_search_result_fragment;
    }

    /**
     * onLoadMore receives the page to fetch, which is one past mCurrentPage.
     */
    public interface PagePagingLoadDataListener {
        void onRefresh();//刷新数据

        void onLoadMore(int page);//加载更多 分页数据
    }

    /**
     * onLoadMore receives the current maxPosition cursor.
     */
    public interface PositionPagingLoadDataListener {
        void onRefresh();//刷新数据

        void onLoadMore(String maxPosition);//加载更多 以 maxPosition 参数分页加载数据
    }

    /**
     * Only the listener that matches mCurrentPagingType is called; if it is null, refreshing and
     * loading more do nothing.
     */
    public void setPagePagingLoadDataListener(PagePagingLoadDataListener l) {
        this.mPagePagingLoadDataListener = l;
    }

    public void setPositionPagingLoadDataListener(PositionPagingLoadDataListener l) {
        this.mPositionPagingLoadDataListener = l;
    }

    /**
     * Any value other than the two PAGING_TYPE constants turns onRefresh and onLoadMoreRequested
     * into no-ops and skips end detection.
     */
    public void setPagingType(int pagingType) {
        this.mCurrentPagingType = pagingType;
    }

    public void setObserveLoadDataComplete(boolean observe) {
        this.observeLoadDataComplete = observe;
    }

    /**
     * Both subscribers run on the main thread and only redraw; they fetch nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void classCacheRefresh(EventMessage msg) {
        if ("cache.class.refresh".equals(msg.action)) {
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage msg) {
        if ("cache.user.refresh".equals(msg.action)) {
            notifyView();
        }
    }

    @Override
    public void onCreateView(View v, Bundle savedInstanceState) {
        // EventBus throws if an already-registered subscriber registers again, so a recreated view
        // unregisters first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // getArguments() must be non-null here, which the getInstance factories ensure.
        mShowTagHeader = getArguments().getBoolean("show_tag_header");
        mHintEmpty = getArguments().getString("empty_data_hint");
        mParentSearch = new ParentSearch();
        initRecycleView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // When the RecyclerView is detached, its children go back to the recycled view pool.
        layoutManager.setRecycleChildrenOnDetach(true);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ((SimpleItemAnimator) mRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new ParentSearchResultAdapter(getActivity(), mDatas);
        mAdapter.setSourceData(mParentSearch);
        // Ties onLoadMoreRequested to scrolling near the end of mRecycleView.
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mAdapter.setLoadMoreView(new ParentSearchLoadMoreView());
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));

        mRecycleView.setAdapter(mAdapter);
    }

    void initRecycleHeaderView() {
        // Inflates and adds the header only when the adapter has none or it was never inflated;
        // later calls just rebind it.
        if (mAdapter.getHeaderLayoutCount() == 0 || mHeaderView == null) {
            mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.parent_search_result_fragment_header, null);
            mAdapter.addHeaderView(mHeaderView);
        }
        View emptyTag = mHeaderView.findViewById(R.id.empty_tag);
        View emptyRecord = mHeaderView.findViewById(R.id.empty_record);
        AutoNewLineLayout tagsLayout = mHeaderView.findViewById(R.id.tagLayout);
        // removeAllViews clears the tags first, so repeated notifyView calls don't stack duplicate
        // chips.
        if (mParentSearch != null && mParentSearch.tagSearchResult != null && !mParentSearch.tagSearchResult.isEmpty()) {
            emptyTag.setVisibility(View.GONE);
            tagsLayout.removeAllViews();
            for (Tag tag : mParentSearch.tagSearchResult) {
                addTagItemView(tagsLayout, tag.getName(), tag.getId(), mParentSearch.keyword);
            }
            tagsLayout.setVisibility(View.VISIBLE);
        } else {
            emptyTag.setVisibility(View.VISIBLE);
            tagsLayout.setVisibility(View.GONE);
        }
        // The no-record line depends only on mDatas, whatever the tags show.
        emptyRecord.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void addTagItemView(AutoNewLineLayout parent, String tag, int tagId, String keyword) {
        // Empty tag names are skipped, and so is every tag when the keyword is empty.
        if (StringUtils.isEmpty(tag) || StringUtils.isEmpty(keyword)) {
            return;
        }
        String newText = tag;
        // For example, a 15-character name becomes its first 12 characters plus "..."; a keyword
        // cut off by this is not highlighted.
        if (tag.length() > 12) {//限制标签过长的情况
            newText = tag.substring(0, 12) + "...";
        }
        if (newText.contains(keyword)) { //高亮
            // Wraps each occurrence of the keyword in a font tag, which Html.fromHtml below
            // renders in green.
            newText = newText.replace(keyword, "<font color='#53a833'>" + keyword + "</font>");
        }
        TextView textView = new TextView(getContext());
        // 6dp horizontal and 3dp vertical padding, converted to pixels.
        final int padding = DensityUtil.dip2px(getContext(), 6);
        int padding2 = DensityUtil.dip2px(getContext(), 3);
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = DensityUtil.dip2px(getContext(), 4);
        textView.setLayoutParams(lp);
        textView.setPadding(padding, padding2, padding, padding2);
        textView.setText(Html.fromHtml(newText));
        textView.setTextSize(14);
        // Together with END ellipsizing, this caps a chip at about 12 ems.
        textView.setMaxEms(12);
        textView.setTextColor(Color.parseColor("#757575"));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundResource(R.drawable.bg_search_tag);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps.
                if (LetuUtils.isFastClick()) return;
                StatisticHelper.Companion.getInstance().statisticCountEvent(ParentSearchResultFragment.this, "storySearchChooseTag_click");
                // Passes the full, untruncated tag name.
                ParentSearchByTagActivity.openParentSearchByTagActivity(getActivity(), tag, tagId);
            }
        });
        parent.addView(textView, lp);
    }


    @Override
    public void onRefresh() {
        // Each branch resets its cursor and disables load-more so the list end can't fire during
        // the refresh; stopLoad re-enables it.
        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            if (mPagePagingLoadDataListener != null) {
                mCurrentPage = 1;
                mAdapter.setEnableLoadMore(false);
                mSwipeRefreshLayout.setRefreshing(true);
                mPagePagingLoadDataListener.onRefresh();
            }
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            if (mPositionPagingLoadDataListener != null) {
                maxPosition = "";
                mAdapter.setEnableLoadMore(false);
                mSwipeRefreshLayout.setRefreshing(true);
                mPositionPagingLoadDataListener.onRefresh();
            }
        }

    }

    @Override
    public void onLoadMoreRequested() {
        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            if (mPagePagingLoadDataListener != null) {
                // Swipe-to-refresh is locked while a page loads, so a refresh can't overlap it;
                // stopLoad unlocks it.
                mSwipeRefreshLayout.setEnabled(false);
                // The next page to fetch goes out, e.g. 2 for the first load after a refresh; the
                // page number is advanced in loadMoreComplete, and a refresh or refreshComplete
                // sets it back to 1.
                mPagePagingLoadDataListener.onLoadMore(mCurrentPage + 1);
            }
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            if (mPositionPagingLoadDataListener != null) {
                mSwipeRefreshLayout.setEnabled(false);
                mPositionPagingLoadDataListener.onLoadMore(maxPosition);
            }
        }

    }

    @Override
    public void refreshComplete(ParentSearch data) {
        // Replaces all content: the page resets, the data is copied into mParentSearch, and mDatas
        // takes its results.
        mCurrentPage = 1;
        hideEmpty();
        mParentSearch.clear();
        mParentSearch.addAll(data);
        mAdapter.setSourceData(mParentSearch);
        mDatas.clear();
        mDatas.addAll(mParentSearch.results);
        notifyView();
        // The Handler uses the calling thread's looper and scrolls to the top 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecycleView.scrollToPosition(0);
            }
        }, 300);
        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            /**
             * 分页模式 总条数 小于一页条数数 即完成加载
             */
            if (mParentSearch.count < C.Page.PAGE_SIZE) {
                mAdapter.loadMoreEnd();
            }
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            /**
             * 没有更多结果时 不再加载更多
             */
            if (!mParentSearch.has_more_results) {
                mAdapter.loadMoreEnd();
            } else {
                // Saves the cursor for the next onLoadMoreRequested.
                maxPosition = mParentSearch.min_position;
            }
        }
        if (observeLoadDataComplete) {
            EventBus.getDefault().post(new EventMessage("search.parent.load.completely"));
        }
    }


    @Override
    public void loadMoreComplete(ParentSearch data) {
        // Appends: mParentSearch merges the response, and mDatas gains only the new rows.
        mParentSearch.addAll(data);
        mAdapter.setSourceData(mParentSearch);
        mDatas.addAll(data.results);
        notifyView();
        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            /**
             * 分页模式 加载更多数据大于总数完成
             */
            mCurrentPage++;
            // For example, with a PAGE_SIZE of 20 and a count of 45, page 2 gives 40 < 45 and
            // loading continues; page 3 gives 60 ≥ 45 and it ends.
            if (mCurrentPage * C.Page.PAGE_SIZE >= mParentSearch.count) {
                mAdapter.loadMoreEnd();
            }
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            /**
             * 没有更多结果时 不再加载更多
             */
            if (!mParentSearch.has_more_results) {
                mAdapter.loadMoreEnd();
            } else {
                maxPosition = mParentSearch.min_position;
            }
        }

    }

    @Override
    public void showEmpty() {
        // Clears the data and hides the list behind the empty text; hideEmpty undoes only the
        // visibility.
        mParentSearch.clear();
        mAdapter.setSourceData(mParentSearch);
        mDatas.clear();
        notifyView();
        mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(mHintEmpty)) {
            mEmptyLayout.setText(getString(R.string.hint_search_empty_result));
        } else {
            mEmptyLayout.setText(mHintEmpty);
        }
    }


    @Override
    public void hideEmpty() {
        mEmptyLayout.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoad() {
        // The null checks cover calls made after unbind has cleared the view fields.
        if (mAdapter != null) {
            // Re-enables load-more, which onRefresh disabled, and ends the adapter's load-more
            // state.
            mAdapter.setEnableLoadMore(true);
            mAdapter.loadMoreComplete();
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Undoes the lock set in onLoadMoreRequested.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void setRefreshingEnable(boolean refreshingEnable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(refreshingEnable);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void showRecyclewView(boolean show) {
        if (mRecycleView != null) {
            mRecycleView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // Hiding the list also hides the empty text; showing the list does not bring the text
        // back.
        if (!show) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void notifyView() {
        // The tag header is built only for fragments created with searchByTag true.
        if (mShowTagHeader) {
            initRecycleHeaderView();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
