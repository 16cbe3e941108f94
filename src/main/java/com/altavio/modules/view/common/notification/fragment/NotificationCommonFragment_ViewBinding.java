/*
 * Binds the three views NotificationCommonFragment uses by id: the constructor looks each one up
 * in source with ButterKnife's findRequiredViewAsType, which fails when the id is missing or of
 * another type, and assigns it to the fragment's field. unbind clears those fields and the target,
 * so the fragment's null checks then see unbound views.
 */
package com.altavio.modules.view.common.notification.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class NotificationCommonFragment_ViewBinding implements Unbinder {
  private NotificationCommonFragment target;

  public NotificationCommonFragment_ViewBinding(NotificationCommonFragment target, View source) {
    this.target = target;

    target.mRvNotification = Utils.findRequiredViewAsType(source, R.id.rv_notification, "field 'mRvNotification'", RecyclerView.class);
    target.mSrlNotification = Utils.findRequiredViewAsType(source, R.id.srl_notification, "field 'mSrlNotification'", SwipeRefreshLayout.class);
    target.mCevNotification = Utils.findRequiredViewAsType(source, R.id.cev_notification, "field 'mCevNotification'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    NotificationCommonFragment target = this.target;
    // Each binding unbinds at most once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvNotification = null;
    target.mSrlNotification = null;
    target.mCevNotification = null;
  }
}
