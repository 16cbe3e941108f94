/*
 * Binds six views of MediaPreviewPagerActivity and connects their handlers. Clicks on the return
 * button, the original container and done call closePage, onOriginalCheck and done, and check
 * changes on the choose checkbox call onMediaCheck with the new state. The views that get
 * listeners are also kept in fields so unbind can remove those listeners. The one-argument
 * constructor uses the window's decor view as the root.
 */
package com.altavio.modules.view.common.media.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.PhotoViewPager;

public class MediaPreviewPagerActivity_ViewBinding implements Unbinder {
  private MediaPreviewPagerActivity target;

  private View returnView;

  private View chooseMediaView;

  private View originalContainerView;

  private View doneView;

  public MediaPreviewPagerActivity_ViewBinding(MediaPreviewPagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MediaPreviewPagerActivity_ViewBinding(final MediaPreviewPagerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.media_iv_return, "field 'mReturnView' and method 'closePage'");
    target.mReturnView = Utils.castView(view, R.id.media_iv_return, "field 'mReturnView'", ImageView.class);
    returnView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closePage();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.media_iv_pager, "field 'mViewPager'", PhotoViewPager.class);
    view = Utils.findRequiredView(source, R.id.media_cb_choose, "field 'mChooseMediaCheckbox' and method 'onMediaCheck'");
    target.mChooseMediaCheckbox = Utils.castView(view, R.id.media_cb_choose, "field 'mChooseMediaCheckbox'", AppCompatCheckBox.class);
    chooseMediaView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onMediaCheck(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.meida_ll_origin_photo, "field 'mOriginalContainer' and method 'onOriginalCheck'");
    target.mOriginalContainer = Utils.castView(view, R.id.meida_ll_origin_photo, "field 'mOriginalContainer'", LinearLayout.class);
    originalContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOriginalCheck();
      }
    });
    target.mIsOriginalCheckbox = Utils.findRequiredViewAsType(source, R.id.media_cb_original, "field 'mIsOriginalCheckbox'", AppCompatCheckBox.class);
    view = Utils.findRequiredView(source, R.id.media_tv_done, "field 'mDone' and method 'done'");
    target.mDone = Utils.castView(view, R.id.media_tv_done, "field 'mDone'", TextView.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  public void unbind() {
    MediaPreviewPagerActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReturnView = null;
    target.mViewPager = null;
    target.mChooseMediaCheckbox = null;
    target.mOriginalContainer = null;
    target.mIsOriginalCheckbox = null;
    target.mDone = null;

    // Removing the listeners stops the views from calling back into the activity after unbind; the
    // stored view fields exist for this step.
    returnView.setOnClickListener(null);
    returnView = null;
    ((CompoundButton) chooseMediaView).setOnCheckedChangeListener(null);
    chooseMediaView = null;
    originalContainerView.setOnClickListener(null);
    originalContainerView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
