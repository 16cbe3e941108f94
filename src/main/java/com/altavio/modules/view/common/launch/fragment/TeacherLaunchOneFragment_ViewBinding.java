/*
 * Connects the three view fields of TeacherLaunchOneFragment to views found in source by id, and
 * clears them again on unbind.
 */
package com.altavio.modules.view.common.launch.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.SquareImageView;

public class TeacherLaunchOneFragment_ViewBinding implements Unbinder {
  private TeacherLaunchOneFragment target;

  public TeacherLaunchOneFragment_ViewBinding(TeacherLaunchOneFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type, and the quoted name appears in that message.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.launch_tv_title, "field 'mTitleText'", TextView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.launch_tv_desc, "field 'mDescriptionText'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.launch_iv_image, "field 'mImageView'", SquareImageView.class);
  }

  @Override
  public void unbind() {
    TeacherLaunchOneFragment target = this.target;
    // Unbinding works only once, because target is nulled and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mDescriptionText = null;
    target.mImageView = null;
  }
}
