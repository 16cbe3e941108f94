/*
 * Binds the fragment's grid and empty view from its inflated layout and clears both on unbind.
 * Each lookup throws if its view id is missing from the layout, and a second unbind throws because
 * the target was already cleared.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class GalleryCloudChooseFragment_ViewBinding implements Unbinder {
  private GalleryCloudChooseFragment target;

  public GalleryCloudChooseFragment_ViewBinding(GalleryCloudChooseFragment target, View source) {
    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mRecycleView'", PullLoadMoreRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.gallery_empty, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    GalleryCloudChooseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.mEmptyView = null;
  }
}
