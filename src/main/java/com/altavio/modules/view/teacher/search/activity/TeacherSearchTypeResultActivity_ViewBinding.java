/*
 * Assigns the toolbar field of TeacherSearchTypeResultActivity from the R.id.toolbar view found
 * under source, which is the window's decor view when only the activity is given. unbind can run
 * only once. It nulls its target reference first and throws IllegalStateException on a repeat
 * call.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class TeacherSearchTypeResultActivity_ViewBinding implements Unbinder {
  private TeacherSearchTypeResultActivity target;

  public TeacherSearchTypeResultActivity_ViewBinding(TeacherSearchTypeResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeacherSearchTypeResultActivity_ViewBinding(TeacherSearchTypeResultActivity target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TeacherSearchTypeResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
