/*
 * Callbacks a today-articles screen implements so a caller can replace or append article lists,
 * drive the refresh and load-more indicators, start an automatic refresh and show or hide the
 * empty state.
 */
package com.altavio.modules.view.common.discovery.view;

import androidx.annotation.NonNull;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.Article;

import java.util.List;

public interface IArticleTodayView extends IBaseView {
    void refreshArticles(@NonNull List<Article> articles);

    void setRefreshing(boolean isRefreshing);

    void setLoadMoreEnable(boolean enable);

    void loadMoreArticles(@NonNull List<Article> articles);

    void loadMoreComplete();

    void showEmpty();

    void autoRefresh();

    void hideEmpty();
}
