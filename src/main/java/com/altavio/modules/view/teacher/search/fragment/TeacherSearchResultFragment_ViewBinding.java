/*
 * Butter Knife binding for the result fragment: the constructor finds the four required views by
 * id under the given root and assigns them to the fragment's fields, failing when one is missing
 * or has the wrong type. unbind clears those fields and its own target reference.
 */
package com.altavio.modules.view.teacher.search.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;

public class TeacherSearchResultFragment_ViewBinding implements Unbinder {
  private TeacherSearchResultFragment target;

  public TeacherSearchResultFragment_ViewBinding(TeacherSearchResultFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'mRecycleView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.tv_empty_result, "field 'mEmptyLayout'", TextView.class);
    target.mEmptySchoolView = Utils.findRequiredViewAsType(source, R.id.empty_school, "field 'mEmptySchoolView'", EmptySchoolView.class);
  }

  @Override
  public void unbind() {
    TeacherSearchResultFragment target = this.target;
    // A second unbind throws, because the target reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecycleView = null;
    target.mEmptyLayout = null;
    target.mEmptySchoolView = null;
  }
}
