/*
 * Adds paging to the base view: refreshed and loaded-more lists of T, refreshing state and
 * load-more control.
 */
package com.altavio.base;

import java.util.List;

public interface IPagingView<T> extends IBaseView {
    void loadMoreComplete();

    void setLoadMoreEnable(boolean enable);

    void onRefreshData(List<T> list);

    void onLoadMoreData(List<T> list);

    void setRefreshing(boolean refreshing);

    void autoRefresh();
}
