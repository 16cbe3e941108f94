/*
 * Looks up the swipe layout, list and empty view in the inflated root and assigns them to the
 * fragment's fields; each lookup fails if the id is missing or the view has another type. unbind
 * nulls those fields and the stored fragment, and a second unbind throws IllegalStateException, so
 * each binding is unbound once.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class ArticleRecommendFragment_ViewBinding implements Unbinder {
  private ArticleRecommendFragment target;

  public ArticleRecommendFragment_ViewBinding(ArticleRecommendFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.article_srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.article_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    ArticleRecommendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored fragment before the fields is what makes a repeated call fail at the
    // check above.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
