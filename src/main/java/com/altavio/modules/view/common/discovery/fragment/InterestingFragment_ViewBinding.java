/*
 * Connects InterestingFragment's view fields to views in its inflated layout, and routes clicks on
 * the search and city views to interestingSearch and onChooseCityClick. Both clicks go through a
 * debouncing listener. unbind undoes all of this and may run only once.
 */
package com.altavio.modules.view.common.discovery.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class InterestingFragment_ViewBinding implements Unbinder {
  private InterestingFragment target;

  private View tvSearchClickView;

  private View cityTextClickView;

  /**
   * Each required lookup throws if the id is missing or the view has the wrong type. The two
   * clickable views are kept so unbind can detach their listeners.
   */
  public InterestingFragment_ViewBinding(final InterestingFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_interesting, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_interesting, "field 'mRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'mTvSearch' and method 'interestingSearch'");
    target.mTvSearch = Utils.castView(view, R.id.tv_search, "field 'mTvSearch'", TextView.class);
    tvSearchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.interestingSearch(clickedView);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'mEmptyView'", CommonEmptyView.class);
    view = Utils.findRequiredView(source, R.id.interesting_tv_city, "field 'mCityText' and method 'onChooseCityClick'");
    target.mCityText = Utils.castView(view, R.id.interesting_tv_city, "field 'mCityText'", TextView.class);
    cityTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseCityClick();
      }
    });
  }

  @Override
  public void unbind() {
    InterestingFragment target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRv = null;
    target.mTvSearch = null;
    target.mEmptyView = null;
    target.mCityText = null;

    // Removing the listeners stops the views from holding the fragment through the click
    // callbacks.
    tvSearchClickView.setOnClickListener(null);
    tvSearchClickView = null;
    cityTextClickView.setOnClickListener(null);
    cityTextClickView = null;

  }
}
