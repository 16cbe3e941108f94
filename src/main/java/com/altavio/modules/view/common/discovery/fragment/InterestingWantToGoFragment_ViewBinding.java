/*
 * Connects InterestingWantToGoFragment's refresh layout, list and empty view to views in its
 * inflated layout, with no click handlers. unbind clears the three fields and may run only once.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class InterestingWantToGoFragment_ViewBinding implements Unbinder {
  private InterestingWantToGoFragment target;

  public InterestingWantToGoFragment_ViewBinding(InterestingWantToGoFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is of another type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_interesting, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_interesting, "field 'mRv'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    InterestingWantToGoFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRv = null;
    target.mEmptyView = null;
  }
}
