/*
 * Binds KithSelectActivity's list and empty view from the given root view after the base binding
 * runs. unbind clears both fields before delegating to the base. A second unbind throws
 * IllegalStateException because target is nulled on the first call.
 */
package com.altavio.modules.view.common.letter.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.CommonEmptyView;

/**
 * Butterknife Generated
 */

public class KithSelectActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private KithSelectActivity target;

  public KithSelectActivity_ViewBinding(KithSelectActivity target) {
    // With no root view given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public KithSelectActivity_ViewBinding(KithSelectActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has a different type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    KithSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;

    super.unbind();
  }
}
