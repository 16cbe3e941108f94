/*
 * Butter Knife view binding: the constructor finds the three views by id in the given root and
 * assigns them to the fragment's fields, failing if one is missing or of the wrong type; unbind
 * sets the fields back to null.
 */
package com.altavio.modules.view.parent.search.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class ParentSearchResultFragment_ViewBinding implements Unbinder {
    private ParentSearchResultFragment target;

    public ParentSearchResultFragment_ViewBinding(ParentSearchResultFragment target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'mRecycleView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.tv_empty_result, "field 'mEmptyLayout'", TextView.class);
    }

    @Override
    public void unbind() {
        ParentSearchResultFragment target = this.target;
        // The cleared target marks the binding as used, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mRecycleView = null;
        target.mEmptyLayout = null;
    }
}
