/*
 * Puts the fragment's swipe-refresh container, story list, story empty view and common empty view
 * from the inflated layout into the target's fields, and clears those fields again on unbind. The
 * constructor must run before unbind. Unbind can succeed once: the first call nulls the stored
 * target, so a second call throws.
 */
package com.altavio.modules.view.parent.book.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.parent.story.ui.StoryEmptyView;
import com.altavio.views.CommonEmptyView;

public class ReadRecordFragment_ViewBinding<T extends ReadRecordFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ReadRecordFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required. A missing id or a view of another type makes Butter Knife throw
        // instead of leaving the field null, and the quoted text names the field in that error.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.story_srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mStoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.story_lv_list, "field 'mStoryRecyclerView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.story_rl_empty, "field 'mEmptyLayout'", StoryEmptyView.class);
        target.mCommonEmptyView = Utils.findRequiredViewAsType(source, R.id.common_empty_view, "field 'mCommonEmptyView'", CommonEmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSwipeRefreshLayout = null;
        target.mStoryRecyclerView = null;
        target.mEmptyLayout = null;
        target.mCommonEmptyView = null;

        // Dropping the reference frees the fragment and arms the already-cleared check above for
        // any later call.
        this.target = null;
    }
}
