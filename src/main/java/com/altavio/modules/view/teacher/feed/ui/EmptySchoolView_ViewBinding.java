/*
 * Connects an EmptySchoolView to its inflated layout. The constructor looks up the add-school
 * button and the approval hint by id, stores them into the target's fields, and wires click
 * listeners for the add button and the refresh control to the target's methods. unbind reverses
 * all of this by clearing the fields and listeners, and it can run only once per binding.
 */
package com.altavio.modules.view.teacher.feed.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.BorderTextView;
import com.altavio.views.ImageBehindTextLayout;

public class EmptySchoolView_ViewBinding<T extends EmptySchoolView> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept here so unbind can remove their listeners.
   */
  private View view2131952999;

  private View view2131951787;

  @UiThread
  public EmptySchoolView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_add_school, "field 'mBtnJoinSchool' and method 'onAddButtonClick'");
    target.mBtnJoinSchool = Utils.castView(view, R.id.btn_add_school, "field 'mBtnJoinSchool'", BorderTextView.class);
    view2131952999 = view;
    // The debouncing listener forwards each accepted click to doClick, which calls the target's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddButtonClick();
      }
    });
    target.mWaitApprovalContainer = Utils.findRequiredViewAsType(source, R.id.hint_wait_approval, "field 'mWaitApprovalContainer'", ImageBehindTextLayout.class);
    // The refresh view only gets a listener; it is not stored in any target field.
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    view2131951787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnJoinSchool = null;
    target.mWaitApprovalContainer = null;

    view2131952999.setOnClickListener(null);
    view2131952999 = null;
    view2131951787.setOnClickListener(null);
    view2131951787 = null;

    this.target = null;
  }
}
