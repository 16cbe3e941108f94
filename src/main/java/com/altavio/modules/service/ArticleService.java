/*
 * Fetches one page of today's articles. When the first page is requested, it also replaces the
 * article cache with that page before emitting.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.cache.ArticleCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.ArticleModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.Article;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public enum ArticleService {
    THIS;

    ArticleModel mArticleModel = RetrofitHelper.create("https://api.school-app.example", ArticleModel.class);

    public Observable<PagingResponse<Article>> getTodayArticles(int offset) {
        Observable<PagingResponse<Article>> observable = RxApi.createApi(mArticleModel.getTodayArticles(offset, C.Page.PAGE_SIZE));
        // An offset of 1 marks the first page; other pages are returned straight from the network
        // and never touch the cache.
        if (offset == 1) {
            // 第一页时先清空缓存再保存最新文章
            observable = observable.observeOn(Schedulers.io())
                    .flatMap(new Function<PagingResponse<Article>, ObservableSource<PagingResponse<Article>>>() {
                        @Override
                        public ObservableSource<PagingResponse<Article>> apply(@NonNull final PagingResponse<Article> articlePagingResponse) throws Exception {
                            // Saving is chained inside the truncate result so that the cache is
                            // cleared before the new page is written. The value emitted downstream
                            // is whatever saveArticles emits.
                            return ArticleCache.THIS.truncateArticles().flatMap(new Function<VoidFunction.VoidData, ObservableSource<PagingResponse<Article>>>() {
                                @Override
                                public ObservableSource<PagingResponse<Article>> apply(@NonNull VoidFunction.VoidData voidData) throws Exception {
                                    return ArticleCache.THIS.saveArticles(articlePagingResponse);
                                }
                            });
                        }
                    }).observeOn(AndroidSchedulers.mainThread());
        }
        // For the first page, results arrive on the Android main thread; otherwise they arrive on
        // whichever thread RxApi.createApi emits on.
        return observable;
    }
}
