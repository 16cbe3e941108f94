/*
 * Wraps ActiveAndroid reads and writes of Article rows in RxJava Observables, so no database work
 * runs until something subscribes, and it then runs on the subscribing thread. The list saver
 * writes every article in one transaction and emits the list. The paging overload reuses it and
 * emits the whole response instead. The reader emits all stored rows, and the truncator deletes
 * them all. None of these sources call onComplete.
 */
package com.altavio.modules.cache;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.Article;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public enum ArticleCache {
    THIS;

    public Observable<List<Article>> saveArticles(final List<Article> articles) {
        return Observable.create(new ObservableOnSubscribe<List<Article>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Article>> observableEmitter) throws Exception {
                // Null or empty input skips the database and emits a fresh empty list, so the
                // subscriber still gets one non-null value.
                if (articles != null && !articles.isEmpty()) {
                    ActiveAndroid.beginTransaction();
                    try {
                        for (Article article : articles) {
                            article.save();
                        }
                        // Reached only if every save returned; if one throws, the finally block
                        // ends the transaction without this mark, so SQLite rolls back the whole
                        // batch and the exception reaches the subscriber as onError.
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    observableEmitter.onNext(articles);
                } else {
                    observableEmitter.onNext(new ArrayList<Article>());
                }
            }
        });
    }

    public Observable<PagingResponse<Article>> saveArticles(final PagingResponse<Article> articlePagingResponse) {
        return saveArticles(articlePagingResponse.results).map(new Function<List<Article>, PagingResponse<Article>>() {
            @Override
            public PagingResponse<Article> apply(List<Article> poiList) throws Exception {
                // The emitted list is dropped, and the original response object with its paging
                // fields goes downstream unchanged; a null results list still yields the response.
                return articlePagingResponse;
            }
        });
    }

    public Observable<List<Article>> getArticles() {
        return Observable.create(new ObservableOnSubscribe<List<Article>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Article>> observableEmitter) throws Exception {
                observableEmitter.onNext(new Select().from(Article.class).execute());
            }
        });
    }

    public Observable<VoidFunction.VoidData> truncateArticles() {
        return Observable.create(new ObservableOnSubscribe<VoidFunction.VoidData>() {
            @Override
            public void subscribe(ObservableEmitter<VoidFunction.VoidData> observableEmitter) throws Exception {
                new Delete().from(Article.class).execute();
                // VoidData is only a marker that the delete has run.
                observableEmitter.onNext(new VoidFunction.VoidData());
            }
        });
    }
}
