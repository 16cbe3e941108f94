/*
 * Binds the five view fields of SlientUploadProgressView by id. It also attaches debounced click
 * listeners to the container, retry and give-up views, each calling the matching handler method on
 * the view. The three clicked views are kept here so that unbind can remove their listeners after
 * it clears the target's fields. unbind may run only once; a second call throws.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

/**
 * The container id comes from the imported R class and the other ids from com.altavio.R, matching the
 * annotations.
 */
public class SlientUploadProgressView_ViewBinding implements Unbinder {
  private SlientUploadProgressView target;

  /**
   * Held only so unbind can detach the listener set in the constructor.
   */
  private View containerClickView;
  private View retryClickView;
  private View giveupClickView;

  public SlientUploadProgressView_ViewBinding(SlientUploadProgressView target) {
    this(target, target);
  }

  public SlientUploadProgressView_ViewBinding(final SlientUploadProgressView target,
      View source) {
    this.target = target;

    // One local is reused for each clicked view. The field, the kept reference and the listener
    // all take the view found just before the local is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.container, "field 'mContainer' and method 'blockClick'");
    // castView throws if the view with the container id is not a RelativeLayout.
    target.mContainer = Utils.castView(view, R.id.container, "field 'mContainer'", RelativeLayout.class);
    containerClickView = view;
    // ButterKnife's debouncing listener drops further clicks on this or any other debouncing
    // listener until a runnable posted after the current click has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blockClick();
      }
    });
    target.mFailedContainer = Utils.findRequiredViewAsType(source, com.altavio.R.id.ll_failed_container, "field 'mFailedContainer'", LinearLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.altavio.R.id.upload_progress, "field 'mProgress'", ProgressWheel.class);
    view = Utils.findRequiredView(source, com.altavio.R.id.retry, "field 'retry' and method 'retry'");
    target.retry = Utils.castView(view, com.altavio.R.id.retry, "field 'retry'", ImageView.class);
    retryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry();
      }
    });
    view = Utils.findRequiredView(source, com.altavio.R.id.giveup, "field 'giveup' and method 'giveup'");
    target.giveup = Utils.castView(view, com.altavio.R.id.giveup, "field 'giveup'", ImageView.class);
    giveupClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.giveup();
      }
    });
  }

  public void unbind() {
    SlientUploadProgressView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mFailedContainer = null;
    target.mProgress = null;
    target.retry = null;
    target.giveup = null;

    // Removing the listeners and dropping the views leaves this binding with no reference to the
    // layout.
    containerClickView.setOnClickListener(null);
    containerClickView = null;
    retryClickView.setOnClickListener(null);
    retryClickView = null;
    giveupClickView.setOnClickListener(null);
    giveupClickView = null;
  }
}
