/*
 * Looks up the add-school button, the approval hint and the refresh control in a source tree and
 * stores the first two in EmptySchoolView's fields. Clicks on the button and the refresh control
 * go through debouncing listeners that call back into the view. The clickable views are held here
 * so unbind can take their listeners off, and unbind clears everything once and throws if it is
 * called again.
 */
package com.altavio.modules.view.teacher.school.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.BorderTextView;
import com.altavio.views.ImageBehindTextLayout;

/**
 * Butterknife的布局绑定
 */
public class EmptySchoolView_ViewBinding implements Unbinder {
  private EmptySchoolView target;

  private View view7f090115;

  private View view7f090582;

  public EmptySchoolView_ViewBinding(EmptySchoolView target) {
    // The view itself is the search root, so the ids must lie in the layout it inflated and added.
    this(target, target);
  }

  public EmptySchoolView_ViewBinding(final EmptySchoolView target, View source) {
    this.target = target;

    View view;
    // 申请加入学校按钮
    view = Utils.findRequiredView(source, R.id.btn_add_school, "field 'mBtnJoinSchool' and method 'onAddButtonClick'");
    target.mBtnJoinSchool = Utils.castView(view, R.id.btn_add_school, "field 'mBtnJoinSchool'", BorderTextView.class);
    // Kept only so unbind can remove the listener from this exact view.
    view7f090115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddButtonClick();
      }
    });
    // 待审批学校提示
    target.mWaitApprovalContainer = Utils.findRequiredViewAsType(source, R.id.hint_wait_approval, "field 'mWaitApprovalContainer'", ImageBehindTextLayout.class);
    // 刷新
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    view7f090582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    EmptySchoolView target = this.target;
    // A second unbind finds target already null and fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnJoinSchool = null;
    target.mWaitApprovalContainer = null;

    // Clearing the listeners drops the anonymous instances that hold a reference to the target.
    view7f090115.setOnClickListener(null);
    view7f090115 = null;
    view7f090582.setOnClickListener(null);
    view7f090582 = null;
  }
}
