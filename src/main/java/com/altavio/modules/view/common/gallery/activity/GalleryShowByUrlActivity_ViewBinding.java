/*
 * Looks up the PhotoViewPager with id pvp_viewpager and stores it in the activity's field, by
 * default searching the window's decor view. unbind clears the field, and calling it a second time
 * throws IllegalStateException.
 */
package com.altavio.modules.view.common.gallery.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.PhotoViewPager;

public class GalleryShowByUrlActivity_ViewBinding implements Unbinder {
  private GalleryShowByUrlActivity target;

  public GalleryShowByUrlActivity_ViewBinding(GalleryShowByUrlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GalleryShowByUrlActivity_ViewBinding(GalleryShowByUrlActivity target, View source) {
    this.target = target;

    target.mViewPagetr = Utils.findRequiredViewAsType(source, R.id.pvp_viewpager, "field 'mViewPagetr'", PhotoViewPager.class);
  }

  @Override
  public void unbind() {
    GalleryShowByUrlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPagetr = null;
  }
}
