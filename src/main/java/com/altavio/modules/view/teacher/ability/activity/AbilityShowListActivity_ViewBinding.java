/*
 * Binds AbilityShowListActivity's mRecyclerView to the view with id rv_ability on top of the base
 * head bindings, and releases it again on unbind.
 */
package com.altavio.modules.view.teacher.ability.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class AbilityShowListActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private AbilityShowListActivity target;

  public AbilityShowListActivity_ViewBinding(AbilityShowListActivity target) {
    // Uses the window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public AbilityShowListActivity_ViewBinding(AbilityShowListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if no RecyclerView with that id is found under source.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ability, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AbilityShowListActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // The activity's own field is cleared before the base class releases its bindings.
    super.unbind();
  }
}
