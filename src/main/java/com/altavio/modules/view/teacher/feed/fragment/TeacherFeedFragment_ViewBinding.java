/*
 * Finds four required views under the given root and stores them in TeacherFeedFragment: the
 * swipe-refresh layout, the feed list, the common empty view and the empty-school view. No
 * listeners are attached. unbind nulls the four fields and drops the target, and it throws if
 * called again.
 */
package com.altavio.modules.view.teacher.feed.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.views.CommonEmptyView;

public class TeacherFeedFragment_ViewBinding<T extends TeacherFeedFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TeacherFeedFragment_ViewBinding(T target, View source) {
    this.target = target;


    // Each lookup fails with the quoted field description if the id is missing or the view has
    // another type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.feed_srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mFeedRecycleView = Utils.findRequiredViewAsType(source, R.id.feed_lv_list, "field 'mFeedRecycleView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.common_empty_view, "field 'mEmptyLayout'", CommonEmptyView.class);
    target.mEmptySchoolView = Utils.findRequiredViewAsType(source, R.id.empty_school, "field 'mEmptySchoolView'", EmptySchoolView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mFeedRecycleView = null;
    target.mEmptyLayout = null;
    target.mEmptySchoolView = null;

    this.target = null;
  }
}
