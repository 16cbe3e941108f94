/*
 * Binds the story fragment's view fields to views in an inflated layout, then clears them on
 * unbind. The constructor looks up each required view by resource id, checks its type, and stores
 * it into the matching field of the target fragment. Unbind sets those same fields to null and
 * drops the target, so the fragment must not touch them afterwards.
 */
package com.altavio.modules.view.parent.story.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.parent.story.ui.StoryEmptyView;

public class StoryFragment_ViewBinding<T extends StoryFragment> implements Unbinder {
    protected T target;

    @UiThread
    public StoryFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Butter Knife throws if the id is missing from the layout or the view has another type.
        // The quoted string names the field in that error message.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.story_srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mStoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.story_lv_list, "field 'mStoryRecyclerView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.story_rl_empty, "field 'mEmptyLayout'", StoryEmptyView.class);
        target.mStoryFilterContainer = Utils.findRequiredViewAsType(source, R.id.story_filter_container, "field 'mStoryFilterContainer'", RelativeLayout.class);
        target.mStoryCount = Utils.findRequiredViewAsType(source, R.id.story_count, "field 'mStoryCount'", TextView.class);
        target.mStoryFilterArrow = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'mStoryFilterArrow'", ImageView.class);
        target.mStoryFilterBtn = Utils.findRequiredViewAsType(source, R.id.ll_story_filter, "field 'mStoryFilterBtn'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call is rejected instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mSwipeRefreshLayout = null;
        target.mStoryRecyclerView = null;
        target.mEmptyLayout = null;
        target.mStoryFilterContainer = null;
        target.mStoryCount = null;
        target.mStoryFilterArrow = null;
        target.mStoryFilterBtn = null;

        // Dropping the reference stops the binding from holding the fragment alive. It also makes
        // any later unbind hit the check above.
        this.target = null;
    }
}
