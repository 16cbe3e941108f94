/*
 * Binds the content FrameLayout of TeacherRecipeActivity to mContent, searching the window's decor
 * view when no source view is given. On unbind it clears that field before the base head bindings
 * are released.
 */
package com.altavio.modules.view.teacher.recipe.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class TeacherRecipeActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private TeacherRecipeActivity target;

  @UiThread
  public TeacherRecipeActivity_ViewBinding(TeacherRecipeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeacherRecipeActivity_ViewBinding(TeacherRecipeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TeacherRecipeActivity target = this.target;
    // Target is nulled on the first unbind, so a second call fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;

    super.unbind();
  }
}
