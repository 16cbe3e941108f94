/*
 * Binds GalleryShowActivity's toolbar, view pager and bottom layout from a root view, and clears
 * them on unbind. The one-argument constructor uses the window's decor view as the root.
 */
package com.altavio.modules.view.common.gallery.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class GalleryShowActivity_ViewBinding implements Unbinder {
  private GalleryShowActivity target;

  public GalleryShowActivity_ViewBinding(GalleryShowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GalleryShowActivity_ViewBinding(GalleryShowActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type, so a
    // layout mismatch fails here.
    target.mToolbar = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.gallery_fl_bottom, "field 'mBottomLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GalleryShowActivity target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released first, then each bound field is set back to null.
    this.target = null;

    target.mToolbar = null;
    target.mViewPager = null;
    target.mBottomLayout = null;
  }
}
