/*
 * Fills LaunchPageActivity's pager and page indicator fields from a view tree and clears them in
 * unbind. The one-argument constructor uses the window's decor view as that tree. Both lookups are
 * required, so a layout without either id fails at bind time.
 */
package com.altavio.modules.view.common.launch.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.rd.PageIndicatorView;

public class LaunchPageActivity_ViewBinding implements Unbinder {
  private LaunchPageActivity target;

  public LaunchPageActivity_ViewBinding(LaunchPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LaunchPageActivity_ViewBinding(LaunchPageActivity target, View source) {
    this.target = target;

    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    target.mIndicatorView = Utils.findRequiredViewAsType(source, R.id.pageIndicatorView, "field 'mIndicatorView'", PageIndicatorView.class);
  }

  @Override
  public void unbind() {
    LaunchPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind throws at the check above.
    this.target = null;

    target.mViewpager = null;
    target.mIndicatorView = null;
  }
}
