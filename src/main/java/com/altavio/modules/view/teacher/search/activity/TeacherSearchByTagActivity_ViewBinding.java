/*
 * Binds the toolbar field of TeacherSearchByTagActivity to the view with id R.id.toolbar. By
 * default that view is looked up under the window's decor view. unbind drops the target before
 * clearing the field, so calling it twice throws IllegalStateException.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class TeacherSearchByTagActivity_ViewBinding implements Unbinder {
  private TeacherSearchByTagActivity target;

  public TeacherSearchByTagActivity_ViewBinding(TeacherSearchByTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeacherSearchByTagActivity_ViewBinding(TeacherSearchByTagActivity target, View source) {
    this.target = target;

    // Throws when no Toolbar with that id exists under source.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TeacherSearchByTagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
