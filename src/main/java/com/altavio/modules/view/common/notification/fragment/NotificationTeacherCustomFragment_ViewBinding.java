/*
 * Finds the fragment's list and empty views by id and writes them into its fields, then clears
 * those fields again when unbind is called.
 */
package com.altavio.modules.view.common.notification.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class NotificationTeacherCustomFragment_ViewBinding<T extends NotificationTeacherCustomFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationTeacherCustomFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Butterknife throws here, naming the field, if the id is missing from the layout or the view
    // has another type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.notification_lv_list, "field 'mListView'", PullLoadMoreRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mEmptyView = null;

    this.target = null;
  }
}
