/*
 * Binds the tab layout and view pager into the fragment's fields and routes clicks on the create
 * button to onViewClicked through a debouncing listener. unbind clears the fields and the
 * listener, and may run only once per binding.
 */
package com.altavio.modules.view.common.bulletin.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.views.PagingEnableViewPager;

public class BulletinFragment_ViewBinding<T extends BulletinFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View createBulletinView;

  @UiThread
  public BulletinFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, com.altavio.R.id.vp_participants, "field 'mViewPager'", PagingEnableViewPager.class);
    View view;
    view = Utils.findRequiredView(source, com.altavio.R.id.iv_create_bulletin, "method 'onViewClicked'");
    createBulletinView = view;
    // DebouncingOnClickListener drops clicks that arrive immediately after one it has just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTab = null;
    target.mViewPager = null;

    // Removing the listener drops its reference to the fragment held inside the view.
    createBulletinView.setOnClickListener(null);
    createBulletinView = null;

    this.target = null;
  }
}
