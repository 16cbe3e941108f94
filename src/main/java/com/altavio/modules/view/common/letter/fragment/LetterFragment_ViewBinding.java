/*
 * Connects a LetterFragment to its layout by finding three required views in the given root and
 * assigning them to the fragment's fields. unbind later nulls those fields and drops the fragment
 * reference, so it succeeds only once.
 */
package com.altavio.modules.view.common.letter.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class LetterFragment_ViewBinding implements Unbinder {

    private LetterFragment target;

    public LetterFragment_ViewBinding(LetterFragment target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipyRefreshLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'mRecycleView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'mEmptyLayout'", CommonEmptyView.class);

    }

    @Override
    public void unbind() {
        LetterFragment target = this.target;
        // A second unbind finds the reference already cleared and throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mRecycleView = null;
        target.mEmptyLayout = null;
    }
}
