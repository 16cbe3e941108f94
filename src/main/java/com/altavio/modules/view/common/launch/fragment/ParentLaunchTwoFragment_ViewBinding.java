/*
 * Binds the three view fields of ParentLaunchTwoFragment and connects the start_now view to
 * onStartNowClick. unbind clears the fields and removes the click listener, so the view no longer
 * calls into the fragment.
 */
package com.altavio.modules.view.common.launch.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.SquareImageView;

public class ParentLaunchTwoFragment_ViewBinding implements Unbinder {
  private ParentLaunchTwoFragment target;

  /**
   * Kept so that unbind can detach the listener from the same view.
   */
  private View startNowView;

  public ParentLaunchTwoFragment_ViewBinding(final ParentLaunchTwoFragment target, View source) {
    this.target = target;

    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.launch_tv_title, "field 'mTitleText'", TextView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.launch_tv_desc, "field 'mDescriptionText'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.launch_iv_image, "field 'mImageView'", SquareImageView.class);
    View view;
    // Throws IllegalStateException if the layout has no start_now view, and the quoted method name
    // appears in that message.
    view = Utils.findRequiredView(source, R.id.start_now, "method 'onStartNowClick'");
    startNowView = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a double
    // tap posts the start event only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartNowClick();
      }
    });
  }

  @Override
  public void unbind() {
    ParentLaunchTwoFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mDescriptionText = null;
    target.mImageView = null;

    // Removing the listener stops a later click from reaching the unbound fragment.
    startNowView.setOnClickListener(null);
    startNowView = null;
  }
}
