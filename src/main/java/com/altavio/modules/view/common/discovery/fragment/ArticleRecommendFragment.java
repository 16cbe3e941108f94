/*
 * Shows a paged list of recommended articles with pull-to-refresh, driven by a presenter that
 * calls back into this view. Refresh resets the page counter to 1 and asks the presenter for fresh
 * data, which arrives in refreshArticles and replaces the list. Each load-more request increments
 * the page, and its results are appended in loadMoreArticles. Load-more starts disabled and is
 * turned on only when the presenter calls setLoadMoreEnable. Tapping an article opens its detail
 * screen.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.modules.pojo.Article;
import com.altavio.modules.view.common.discovery.activity.ArticleDetailActivity;
import com.altavio.modules.view.common.discovery.adapter.ArticleAdapter;
import com.altavio.modules.view.common.discovery.bean.IArticleItem;
import com.altavio.modules.view.common.discovery.presenter.ArticleTodayPresenter;
import com.altavio.modules.view.common.discovery.view.IArticleTodayView;
import com.altavio.utils.DensityUtil;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.StartOffsetItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ArticleRecommendFragment extends BaseLoadDataSupportFragment implements IArticleTodayView {

    @BindView(R.id.article_srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.article_rv_list)
    RecyclerView mRecyclerView;

    /**
     * Initial backing list handed to the adapter; later updates go through the adapter's
     * replaceData and addData.
     */
    List<Article> mArticles = new ArrayList<>();
    ArticleAdapter mArticleAdapter;
    @BindView(R.id.empty_data)
    CommonEmptyView mEmptyView;

    ArticleTodayPresenter mArticleTodayPresenter;

    /**
     * Page last requested: 1 after each refresh, and incremented before each load-more request.
     */
    int mCurrentPage = 1;

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(manager);

        // Adds a start offset of 20dp, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new StartOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 20)));

        mArticleAdapter = new ArticleAdapter(mArticles);
        // Stays off until the presenter enables it, so a short or empty first page does not
        // trigger a request for page 2.
        mArticleAdapter.setEnableLoadMore(false);
        mArticleTodayPresenter = new ArticleTodayPresenter(this);

        // The adapter is bound to the RecyclerView before the load-more listener is registered
        // against that same view.
        mArticleAdapter.bindToRecyclerView(mRecyclerView);
        mArticleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mCurrentPage++;
                mArticleTodayPresenter.loadMoreArticles(mCurrentPage);
            }
        },mRecyclerView);

        mArticleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the item from the adapter, which reflects replaced and appended data.
                IArticleItem item = mArticleAdapter.getItem(position);
                Intent articleDetail = ArticleDetailActivity.getArticleDetail(getActivity(), item.getArticleId(), item.getTitle(), item.getCoverPicture());
                startActivity(articleDetail);
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh and the initial loadData both go through autoRefresh, so the
                // page reset happens on either path.
                autoRefresh();
            }
        });
    }




    @Override
    public void autoRefresh() {
        mCurrentPage = 1;
        mArticleTodayPresenter.refreshArticles();
    }

    @Override
    public void showEmpty() {
        // getResources needs an attached fragment, so without an activity the empty state is
        // skipped.
        if (getActivity() != null) {
            mEmptyView.showEmpty(getResources().getString(R.string.hint_empty_no_content), R.mipmap.icon_empty_bulletin);
        }
    }


    @Override
    public void hideEmpty() {
        mEmptyView.hide();
    }

    @Override
    public void refreshArticles(List<Article> articles) {
        hideEmpty();
        // The empty view is hidden first, so a successful refresh after an empty result shows the
        // list again.
        mArticleAdapter.replaceData(articles);
    }

    @Override
    public void loadMoreArticles(List<Article> articles) {
        mArticleAdapter.addData(articles);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        mArticleAdapter.setEnableLoadMore(enable);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void loadMoreComplete() {
        // Finishes the current load and then marks the end, so the footer shows the no-more state
        // after each appended page.
        mArticleAdapter.loadMoreComplete();
        mArticleAdapter.loadMoreEnd();
    }

    @Override
    public void loadData() {
        autoRefresh();
    }

    @Override
    public int getLayout() {
        return R.layout.article_list_layout;
    }
}
