/*
 * Connects the activity's toolbar field to the R.id.toolbar view and releases it again. The
 * one-argument constructor searches the window's decor view. unbind clears its target reference
 * first, so a second call throws IllegalStateException instead of touching the activity.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class TeacherSearchByDateActivity_ViewBinding implements Unbinder {
  private TeacherSearchByDateActivity target;

  public TeacherSearchByDateActivity_ViewBinding(TeacherSearchByDateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeacherSearchByDateActivity_ViewBinding(TeacherSearchByDateActivity target, View source) {
    this.target = target;

    // Fails if that id is absent or the view is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TeacherSearchByDateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
