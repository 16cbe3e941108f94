/*
 * Fills the fragment's swipe layout, list and empty view fields from the inflated root, failing if
 * an id is missing or the view has an unexpected type. unbind clears those fields along with the
 * stored fragment, and calling it a second time throws IllegalStateException because the stored
 * fragment is already null.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class InterestingBeenToFragment_ViewBinding implements Unbinder {
  private InterestingBeenToFragment target;

  public InterestingBeenToFragment_ViewBinding(InterestingBeenToFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_interesting, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_interesting, "field 'mRv'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    InterestingBeenToFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRv = null;
    target.mEmptyView = null;
  }
}
