/*
 * Finds the RecyclerView and the empty view of TeacherSelectorActivity under a source view and
 * assigns them to its fields. unbind clears those fields once and then calls the base unbind.
 */
package com.altavio.modules.view.common.letter.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.CommonEmptyView;

public class TeacherSelectorActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private TeacherSelectorActivity target;

  public TeacherSelectorActivity_ViewBinding(TeacherSelectorActivity target) {
    // Without an explicit source view, lookups run under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public TeacherSelectorActivity_ViewBinding(TeacherSelectorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    TeacherSelectorActivity target = this.target;
    // Calling unbind twice fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;

    super.unbind();
  }
}
