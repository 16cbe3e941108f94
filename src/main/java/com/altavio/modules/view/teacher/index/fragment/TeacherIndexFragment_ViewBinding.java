/*
 * Binds the fragment's mToolbar field to the Toolbar with id toolbar under the given root view; if
 * that view is missing, binding fails with an exception naming the field.
 */
package com.altavio.modules.view.teacher.index.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class TeacherIndexFragment_ViewBinding implements Unbinder {
  private TeacherIndexFragment target;

  public TeacherIndexFragment_ViewBinding(TeacherIndexFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TeacherIndexFragment target = this.target;
    // The target is nulled below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
