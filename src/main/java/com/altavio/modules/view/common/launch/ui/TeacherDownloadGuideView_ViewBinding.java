/*
 * Connects the two buttons of TeacherDownloadGuideView to its click methods and detaches them
 * again on unbind. The one-argument constructor searches the view itself, and the two-argument one
 * searches the given source. A missing id makes findRequiredView throw.
 */
package com.altavio.modules.view.common.launch.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class TeacherDownloadGuideView_ViewBinding implements Unbinder {
  private TeacherDownloadGuideView target;

  private View startDownloadNowView;
  private View startNowView;

  public TeacherDownloadGuideView_ViewBinding(TeacherDownloadGuideView target) {
    this(target, target);
  }

  public TeacherDownloadGuideView_ViewBinding(final TeacherDownloadGuideView target, View source) {
    this.target = target;
    startDownloadNowView = Utils.findRequiredView(source, R.id.start_download_now, "method 'onStartDownloadClick'");
    // Wrapping the call in DebouncingOnClickListener keeps a rapid double tap from running
    // onStartDownloadClick twice.
    startDownloadNowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDownloadClick();
      }
    });
    startNowView = Utils.findRequiredView(source, R.id.start_now, "method 'onStartNowClick'");
    startNowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartNowClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Because target is nulled on the first call, a second unbind throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    startDownloadNowView.setOnClickListener(null);
    startDownloadNowView = null;
    startNowView.setOnClickListener(null);
    startNowView = null;
  }
}
