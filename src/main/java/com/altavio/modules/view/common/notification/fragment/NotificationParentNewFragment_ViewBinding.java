/*
 * Binds the fragment's three view fields to their views by id and clears them again on unbind.
 * findRequiredViewAsType fails if a view is missing or of the wrong type, and unbind throws on a
 * second call because target has already been cleared.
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

public class NotificationParentNewFragment_ViewBinding<T extends NotificationParentNewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationParentNewFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRvNotification = Utils.findRequiredViewAsType(source, R.id.rv_notification, "field 'mRvNotification'", RecyclerView.class);
    target.mSrlNotification = Utils.findRequiredViewAsType(source, R.id.srl_notification, "field 'mSrlNotification'", SwipeRefreshLayout.class);
    target.mCevNotification = Utils.findRequiredViewAsType(source, R.id.cev_notification, "field 'mCevNotification'", CommonEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields is what the fragment's null checks on mSrlNotification and
    // mCevNotification detect after unbinding.
    target.mRvNotification = null;
    target.mSrlNotification = null;
    target.mCevNotification = null;

    this.target = null;
  }
}
