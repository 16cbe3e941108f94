/*
 * Binds a TeacherPermissionItemView to its views. It looks up the name text and the checkbox in
 * the source view, and forwards checkbox changes to the target's onChecked. unbind clears these
 * references and removes the listener. unbind works only once: a second call throws.
 */
package com.altavio.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class TeacherPermissionItemView_ViewBinding implements Unbinder {
  private TeacherPermissionItemView target;

  /**
   * Holds the checkbox so that unbind can remove the listener it was given.
   */
  private View view2131297990;

  public TeacherPermissionItemView_ViewBinding(TeacherPermissionItemView target) {
    this(target, target);
  }

  public TeacherPermissionItemView_ViewBinding(final TeacherPermissionItemView target, View source) {
    this.target = target;

    View view;
    // The required lookups fail when the id is absent from the source or the view has the wrong
    // type.
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'mCheckbox' and method 'onChecked'");
    target.mCheckbox = Utils.castView(view, R.id.checkbox, "field 'mCheckbox'", AppCompatCheckBox.class);
    view2131297990 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on. The target is not told which button changed.
        target.onChecked(p1);
      }
    });
  }

  @Override
  public void unbind() {
    TeacherPermissionItemView target = this.target;
    // The cleared target marks a finished unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mCheckbox = null;

    ((CompoundButton) view2131297990).setOnCheckedChangeListener(null);
    view2131297990 = null;
  }
}
