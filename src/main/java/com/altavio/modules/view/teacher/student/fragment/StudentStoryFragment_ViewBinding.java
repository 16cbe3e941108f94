/*
 * Assigns the fragment's four view fields from the inflated layout and sets them back to null on
 * unbind. Construction must come after the layout is inflated, because each lookup is required and
 * fails if its view id is absent.
 */
package com.altavio.modules.view.teacher.student.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.views.CommonEmptyView;

public class StudentStoryFragment_ViewBinding<T extends StudentStoryFragment> implements Unbinder {
    protected T target;

    @UiThread
    public StudentStoryFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup both finds the view by id and checks its type, naming the field in the error
        // when either fails.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.story_srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mStoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.story_lv_list, "field 'mStoryRecyclerView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.common_empty_view, "field 'mEmptyLayout'", CommonEmptyView.class);
        target.mEmptySchoolView = Utils.findRequiredViewAsType(source, R.id.empty_school, "field 'mEmptySchoolView'", EmptySchoolView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSwipeRefreshLayout = null;
        target.mStoryRecyclerView = null;
        target.mEmptyLayout = null;
        target.mEmptySchoolView = null;

        this.target = null;
    }
}
