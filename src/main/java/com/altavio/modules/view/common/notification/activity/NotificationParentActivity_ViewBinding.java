/*
 * Extends the base head activity binding: the superclass binds its own views first, then the tab
 * layout and the pager fields are filled. unbind clears these two fields before calling
 * super.unbind, so this class's part is released first.
 */
package com.altavio.modules.view.common.notification.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class NotificationParentActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private NotificationParentActivity target;

  public NotificationParentActivity_ViewBinding(NotificationParentActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public NotificationParentActivity_ViewBinding(NotificationParentActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    NotificationParentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call throws at the check above without reaching
    // super.unbind.
    this.target = null;

    target.mTab = null;
    target.mViewPager = null;

    super.unbind();
  }
}
