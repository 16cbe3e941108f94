/*
 * Finds the fragment's three views by id when constructed, casting each one to its field type, and
 * clears those fields again on unbind.
 */
package com.altavio.modules.view.common.notification.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class NotificationTeacherPendingFragment_ViewBinding<T extends NotificationTeacherPendingFragment> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
   * text names the field in that error.
   */
  @UiThread
  public NotificationTeacherPendingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pending_srl, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.pending_rv, "field 'mRv'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails at once, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mRv = null;
    target.mEmptyView = null;

    // Dropping the target reference marks the bindings as cleared.
    this.target = null;
  }
}
