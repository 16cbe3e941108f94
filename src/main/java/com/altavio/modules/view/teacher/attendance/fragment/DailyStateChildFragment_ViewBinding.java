/*
 * Binds a DailyStateChildFragment's views into its fields and routes taps on four of them to
 * fragment methods, and unbind undoes both. The constructor looks up each view by id in the given
 * root and casts it to the field's type. It keeps the four clickable views in this object's own
 * fields, so unbind can still detach their listeners after the fragment's fields have been set to
 * null. Each lookup passes a description naming the field, and the click method where there is
 * one, for use in the error if the view is missing.
 */
package com.altavio.modules.view.teacher.attendance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class DailyStateChildFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; set to null by unbind, and that null is how a second unbind is
   * detected.
   */
  private DailyStateChildFragment target;

  /**
   * This and the next three fields hold the clickable views, because the fragment's own references
   * to them are gone by the time unbind removes the listeners.
   */
  private View missSignView;

  private View detailView;

  private View selectUnarriveView;

  private View selectArriveView;

  public DailyStateChildFragment_ViewBinding(final DailyStateChildFragment target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.daily_state_srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.daily_state_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.common_empty_view, "field 'mEmptyView'", CommonEmptyView.class);
    // findRequiredView throws if the id is absent from the layout, so a layout without this view
    // fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.miss_sign, "field 'mMissCheck' and method 'missSign'");
    target.mMissCheck = Utils.castView(view, R.id.miss_sign, "field 'mMissCheck'", TextView.class);
    missSignView = view;
    // DebouncingOnClickListener ignores taps that arrive while a previous one is still being
    // handled, so a quick double tap calls missSign once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.missSign();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_detail, "field 'mDetailView' and method 'onStudentDetail'");
    target.mDetailView = Utils.castView(view, R.id.iv_detail, "field 'mDetailView'", ImageView.class);
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudentDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_unarrive, "field 'mSelectUnarriveView' and method 'selectUnArrive'");
    target.mSelectUnarriveView = Utils.castView(view, R.id.select_unarrive, "field 'mSelectUnarriveView'", TextView.class);
    selectUnarriveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectUnArrive();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_arrive, "field 'mSelectArriveView' and method 'selectArrive'");
    target.mSelectArriveView = Utils.castView(view, R.id.select_arrive, "field 'mSelectArriveView'", TextView.class);
    selectArriveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectArrive();
      }
    });
  }

  @Override
  public void unbind() {
    DailyStateChildFragment target = this.target;
    // unbind may run only once per binding; a repeat call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mMissCheck = null;
    target.mDetailView = null;
    target.mSelectUnarriveView = null;
    target.mSelectArriveView = null;

    // Listeners are removed through the kept references so the views no longer call into the
    // fragment after unbinding.
    missSignView.setOnClickListener(null);
    missSignView = null;
    detailView.setOnClickListener(null);
    detailView = null;
    selectUnarriveView.setOnClickListener(null);
    selectUnarriveView = null;
    selectArriveView.setOnClickListener(null);
    selectArriveView = null;
  }
}
