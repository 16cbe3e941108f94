/*
 * Looks up the teacher detail screen's app bar, collapsing toolbar, toolbar, two images and three
 * text views in a root view and stores them into the activity's fields; unbind nulls those fields
 * again. The one-argument constructor uses the window's decor view as the root, so it only finds
 * the views once the activity's content view has been set. Every lookup is required, so a missing
 * id or a view of the wrong type makes the constructor throw. unbind may run once per binding; a
 * second call throws.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.altavio.R;

public class TeacherDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private TeacherDetailActivity target;

  public TeacherDetailActivity_ViewBinding(TeacherDetailActivity target) {
    // Searching from the decor view covers the whole window, including the toolbar and app bar.
    this(target, target.getWindow().getDecorView());
  }

  public TeacherDetailActivity_ViewBinding(TeacherDetailActivity target, View source) {
    this.target = target;

    // The quoted field description is only used in the error raised when the id is absent or the
    // view is not of the given class.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.teacher_detail_abl_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.teacher_detail_tl_collapsing_tool_bar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHeadImage = Utils.findRequiredViewAsType(source, R.id.teacher_detail_iv_head_image, "field 'mHeadImage'", ImageView.class);
    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.teacher_detail_iv_avatar, "field 'mAvatarImage'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.teacher_detail_tv_name, "field 'mNameText'", TextView.class);
    target.mClassText = Utils.findRequiredViewAsType(source, R.id.teacher_detail_tv_class_count, "field 'mClassText'", TextView.class);
    target.mRecordText = Utils.findRequiredViewAsType(source, R.id.teacher_detail_tv_record_count, "field 'mRecordText'", TextView.class);
  }

  @Override
  public void unbind() {
    TeacherDetailActivity target = this.target;
    // Guards against a double unbind, which would otherwise silently null fields of an activity
    // that no longer belongs to this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing the view references lets the activity's views be collected after unbind.
    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.mToolbar = null;
    target.mHeadImage = null;
    target.mAvatarImage = null;
    target.mNameText = null;
    target.mClassText = null;
    target.mRecordText = null;
  }
}
