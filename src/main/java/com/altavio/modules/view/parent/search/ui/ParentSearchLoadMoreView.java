/*
 * Supplies the layout and the ids of the loading, failed and end views to the list library's
 * load-more footer, which switches between those views as loading proceeds.
 */
package com.altavio.modules.view.parent.search.ui;

import com.altavio.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Load-more row of the search result lists.
 */
public class ParentSearchLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.parent_search_load_more_layout;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
