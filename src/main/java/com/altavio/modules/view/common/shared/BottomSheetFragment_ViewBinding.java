/*
 * Binds four text views of a BottomSheetFragment's share sheet. The constructor looks up each
 * required view in the source layout, stores it in the matching target field, and attaches a
 * debounced listener that passes the clicked view to a target method. The target and each clicked
 * view are kept so that unbind can later null the target's fields and remove the listeners.
 * Binding must happen before unbind, and unbind works only once.
 */
package com.altavio.modules.view.common.shared;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class BottomSheetFragment_ViewBinding implements Unbinder {
  private BottomSheetFragment target;

  /**
   * Kept only so unbind can detach this view's click listener; the view fields below have the same
   * role.
   */
  private View view7f09072f;

  private View view7f09072e;

  private View view7f090705;

  private View view7f09072d;

  public BottomSheetFragment_ViewBinding(final BottomSheetFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent, so a layout lacking
    // any of these views breaks binding in the constructor.
    view = Utils.findRequiredView(source, R.id.tv_share_wechat, "field 'mTvShareLeft' and method 'shareToWeChat'");
    target.mTvShareLeft = Utils.castView(view, R.id.tv_share_wechat, "field 'mTvShareLeft'", TextView.class);
    view7f09072f = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so a fast double tap reaches
    // shareToWeChat once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareToWeChat(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_moment, "field 'mTvShareRight' and method 'shareToMoment'");
    target.mTvShareRight = Utils.castView(view, R.id.tv_share_moment, "field 'mTvShareRight'", TextView.class);
    view7f09072e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareToMoment(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy_link, "field 'mTvCopyLink' and method 'copyLink'");
    target.mTvCopyLink = Utils.castView(view, R.id.tv_copy_link, "field 'mTvCopyLink'", TextView.class);
    view7f090705 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.copyLink(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_close, "field 'mTvClose' and method 'close'");
    target.mTvClose = Utils.castView(view, R.id.tv_share_close, "field 'mTvClose'", TextView.class);
    view7f09072d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    BottomSheetFragment target = this.target;
    // Clearing target first makes a second unbind throw here rather than reach views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvShareLeft = null;
    target.mTvShareRight = null;
    target.mTvCopyLink = null;
    target.mTvClose = null;

    view7f09072f.setOnClickListener(null);
    view7f09072f = null;
    view7f09072e.setOnClickListener(null);
    view7f09072e = null;
    view7f090705.setOnClickListener(null);
    view7f090705 = null;
    view7f09072d.setOnClickListener(null);
    view7f09072d = null;
  }
}
