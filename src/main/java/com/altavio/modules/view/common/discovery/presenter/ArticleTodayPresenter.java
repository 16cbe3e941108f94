/*
 * Drives a view that lists today's articles. A refresh first shows cached articles and then
 * replaces them with page 1 from ArticleService, while load-more appends later pages. Every
 * request reports back through IArticleTodayView: success or failure turns the refresh or
 * load-more indicator off, and a failure message is shown as a toast. Whether more pages exist is
 * judged from the response's total count against the items fetched so far. Once none remain, the
 * view is told to disable load-more.
 */
package com.altavio.modules.view.common.discovery.presenter;

import com.altavio.constant.C;
import com.altavio.modules.cache.ArticleCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Article;
import com.altavio.modules.service.ArticleService;
import com.altavio.modules.view.common.discovery.view.IArticleTodayView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleTodayPresenter {

    /**
     * Set once by the constructor; every callback below reports to it.
     */
    private IArticleTodayView mArticleTodayView;

    public ArticleTodayPresenter(IArticleTodayView mArticleTodayView) {
        this.mArticleTodayView = mArticleTodayView;
    }

    /**
     * Fetches page 1 without reading the cache and without changing threads, so its callbacks run
     * on whatever thread the service's observable delivers on.
     */
    private void pullToRefreshArticles() {
        ArticleService.THIS.getTodayArticles(1)
                .subscribe(new DataCallback<PagingResponse<Article>>(){

                    @Override
                    public void successful(PagingResponse<Article> articlePagingResponse, Response response) {
                        mArticleTodayView.setRefreshing(false);

                        // count is the server's total, so when page 1 already holds all of it no
                        // later page exists. For example, count 12 with 12 results disables
                        // load-more, and a null results list is treated the same way.
                        if (articlePagingResponse.results == null || articlePagingResponse.count == articlePagingResponse.results.size()) {
                            mArticleTodayView.setLoadMoreEnable(false);
                        }


                        mArticleTodayView.refreshArticles(articlePagingResponse.results);
                    }


                    @Override
                    public void failed(String message, Call<PagingResponse<Article>> call) {
                        mArticleTodayView.setRefreshing(false);
                        mArticleTodayView.showToast(message);
                    }
                });
    }

    public void refreshArticles() {
        // Turned on before anything loads; both callbacks below turn it off.
        mArticleTodayView.setRefreshing(true);

        // The cache is read on the io scheduler, and each cached list is shown on the main thread
        // before the network call, so old data is visible while page 1 loads. The flatMap runs
        // once per cached emission, so if the cache emits nothing, no request is made.
        ArticleCache.THIS.getArticles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<Article>>() {
                    @Override
                    public void accept(List<Article> articles) throws Exception {
                        mArticleTodayView.refreshArticles(articles);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Article>, ObservableSource<PagingResponse<Article>>>() {
                    @Override
                    public ObservableSource<PagingResponse<Article>> apply(List<Article> articles) throws Exception {
                        return ArticleService.THIS.getTodayArticles(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<PagingResponse<Article>>() {
                    @Override
                    public void successful(PagingResponse<Article> articlePagingResponse, Response response) {
                        mArticleTodayView.setRefreshing(false);

                        // Checked before the empty case so that an empty result also disables
                        // load-more: count 0 with an empty list satisfies 0 == 0.
                        if (articlePagingResponse.results == null || articlePagingResponse.count == articlePagingResponse.results.size()) {
                            mArticleTodayView.setLoadMoreEnable(false);
                        }

                        // With nothing on the server the view shows its empty state, and
                        // refreshArticles is not called again, so the cached list handed over
                        // earlier is not replaced.
                        if (articlePagingResponse.count == 0) {
                            mArticleTodayView.showEmpty();
                            return;
                        }

                        mArticleTodayView.refreshArticles(articlePagingResponse.results);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<Article>> call) {
                        mArticleTodayView.setRefreshing(false);
                        mArticleTodayView.showToast(message);
                    }
                });
    }

    /**
     * page is the 1-based page to fetch, since refresh uses page 1. The presenter keeps no page
     * counter, so the caller must track it.
     */
    public void loadMoreArticles(final int page) {
        ArticleService.THIS.getTodayArticles(page)
                .subscribe(new DataCallback<PagingResponse<Article>>(){

                    @Override
                    public void successful(PagingResponse<Article> articlePagingResponse, Response response) {
                        mArticleTodayView.loadMoreComplete();
                        // 20 articles per page
                        if (articlePagingResponse.count <= page * C.Page.PAGE_SIZE) {
                            mArticleTodayView.setLoadMoreEnable(false);
                        }

                        // The page is still appended when it was the last one; only the flag above
                        // changes.
                        mArticleTodayView.loadMoreArticles(articlePagingResponse.results);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<Article>> call) {
                        mArticleTodayView.loadMoreComplete();
                        mArticleTodayView.showToast(message);
                    }
                });
    }
}
