package com.altavio.modules.view.common.tag.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class ChooseHierarchyTagActivity_ViewBinding implements Unbinder {
  private ChooseHierarchyTagActivity target;

  public ChooseHierarchyTagActivity_ViewBinding(ChooseHierarchyTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChooseHierarchyTagActivity_ViewBinding(ChooseHierarchyTagActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ChooseHierarchyTagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
