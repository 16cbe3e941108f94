/*
 * Connects the layout's views to a TeacherPermissionChooseView. The constructor looks up each
 * required id in source, stores it in the matching target field, and routes its events to the
 * target's handler methods. Checkbox changes go to onPublicChecked, onPrivateChecked and
 * onWhitelistChecked, while taps on the arrow and the three labels go to onExpandClick and the
 * click methods. Views that carry listeners are also kept here so unbind can detach them and drop
 * the target.
 */
package com.altavio.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class TeacherPermissionChooseView_ViewBinding<T extends TeacherPermissionChooseView> implements Unbinder {
  /**
   * Set to null by unbind, after which a second unbind throws.
   */
  protected T target;

  /**
   * Each view that gets a listener is remembered in one of these fields so unbind can remove that
   * listener.
   */
  private View view2131953129;

  private View view2131953131;

  private View view2131953134;

  private View view2131953136;

  private View view2131953130;

  private View view2131953132;

  private View view2131953135;

  @UiThread
  public TeacherPermissionChooseView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming this description when the id is missing from
    // source, so the layout must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.cb_public, "field 'mPublicCheckbox' and method 'onPublicChecked'");
    target.mPublicCheckbox = Utils.castView(view, R.id.cb_public, "field 'mPublicCheckbox'", AppCompatCheckBox.class);
    view2131953129 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPublicChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_private, "field 'mPrivateCheckbox' and method 'onPrivateChecked'");
    target.mPrivateCheckbox = Utils.castView(view, R.id.cb_private, "field 'mPrivateCheckbox'", AppCompatCheckBox.class);
    view2131953131 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPrivateChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_whitelist, "field 'mWhiteListCheckbox' and method 'onWhitelistChecked'");
    target.mWhiteListCheckbox = Utils.castView(view, R.id.cb_whitelist, "field 'mWhiteListCheckbox'", AppCompatCheckBox.class);
    view2131953134 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onWhitelistChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_arrow, "field 'mArrow' and method 'onExpandClick'");
    target.mArrow = Utils.castView(view, R.id.iv_arrow, "field 'mArrow'", ImageView.class);
    view2131953136 = view;
    // The debouncing listener drops repeat taps arriving before the current one has been handled,
    // so a fast double tap on the arrow runs onExpandClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandClick();
      }
    });
    // These three containers get no listener, so only the target field is set.
    target.mWhitelistList = Utils.findRequiredViewAsType(source, R.id.whitelist_list, "field 'mWhitelistList'", LinearLayout.class);
    target.mWhiteListContainer = Utils.findRequiredViewAsType(source, R.id.whitelist_container, "field 'mWhiteListContainer'", LinearLayout.class);
    target.mPublicContainer = Utils.findRequiredViewAsType(source, R.id.public_container, "field 'mPublicContainer'", LinearLayout.class);
    // The labels are not stored in target fields; only their click listeners are wired.
    view = Utils.findRequiredView(source, R.id.tv_public, "method 'onPublicClick'");
    view2131953130 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPublicClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_private, "method 'onPrivateClick'");
    view2131953132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_whitelist, "method 'onWhiteListClick'");
    view2131953135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhiteListClick();
      }
    });
  }

  /**
   * Nulls the seven view fields, detaches every listener added in the constructor and clears
   * target. Overrides must call this implementation.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPublicCheckbox = null;
    target.mPrivateCheckbox = null;
    target.mWhiteListCheckbox = null;
    target.mArrow = null;
    target.mWhitelistList = null;
    target.mWhiteListContainer = null;
    target.mPublicContainer = null;

    ((CompoundButton) view2131953129).setOnCheckedChangeListener(null);
    view2131953129 = null;
    ((CompoundButton) view2131953131).setOnCheckedChangeListener(null);
    view2131953131 = null;
    ((CompoundButton) view2131953134).setOnCheckedChangeListener(null);
    view2131953134 = null;
    view2131953136.setOnClickListener(null);
    view2131953136 = null;
    view2131953130.setOnClickListener(null);
    view2131953130 = null;
    view2131953132.setOnClickListener(null);
    view2131953132 = null;
    view2131953135.setOnClickListener(null);
    view2131953135 = null;

    this.target = null;
  }
}
