/*
 * Connects GalleryListFragment's three annotated view fields to the views in the inflated layout
 * by id, and clears those fields again on unbind.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class GalleryListFragment_ViewBinding implements Unbinder {
    private GalleryListFragment target;

    public GalleryListFragment_ViewBinding(GalleryListFragment target, View source) {
        this.target = target;
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.gallery_srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mRecycleView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.gallery_empty, "field 'mEmptyView'", CommonEmptyView.class);
    }

    @Override
    public void unbind() {
        GalleryListFragment targetViews = target;
        if(targetViews == null) {
            // A second unbind call throws because target was cleared by the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        targetViews.mRefreshLayout = null;
        targetViews.mRecycleView = null;
        targetViews.mEmptyView = null;
    }
}
