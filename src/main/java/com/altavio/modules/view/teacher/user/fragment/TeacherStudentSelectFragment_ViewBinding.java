/*
 * Connects the fragment's annotated fields and handlers to its layout: each view is looked up by
 * id, cast to the field's type and stored on the target. The search box gets a TextWatcher that
 * forwards only afterTextChanged to searchTextChanged, and the clear icon gets a debounced click
 * that calls onViewClicked. unbind reverses all of it and can succeed only once.
 */
package com.altavio.modules.view.teacher.user.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class TeacherStudentSelectFragment_ViewBinding implements Unbinder {
  private TeacherStudentSelectFragment target;

  /**
   * The search box and clear icon are kept here so unbind can detach their listeners.
   */
  private View view7f090234;

  private TextWatcher view7f090234TextWatcher;

  private View view7f09033c;

  @UiThread
  public TeacherStudentSelectFragment_ViewBinding(final TeacherStudentSelectFragment target,
      View source) {
    this.target = target;

    View view;
    target.mLlTagsLayout = Utils.findRequiredViewAsType(source, R.id.ll_tags_layout, "field 'mLlTagsLayout'", LinearLayout.class);
    // A required lookup throws, quoting the field and method named here, if the id is absent from
    // the layout.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'mEtSearch' and method 'searchTextChanged'");
    target.mEtSearch = Utils.castView(view, R.id.et_search, "field 'mEtSearch'", EditText.class);
    view7f090234 = view;
    view7f090234TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only this callback does work; the other two are left empty.
        target.searchTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(view7f090234TextWatcher);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mTvNotParticipants = Utils.findRequiredViewAsType(source, R.id.tv_not_participants, "field 'mTvNotParticipants'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete_all, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = Utils.castView(view, R.id.iv_delete_all, "field 'mIvDelete'", ImageView.class);
    view7f09033c = view;
    // Debouncing drops a click that follows another too closely, so a quick double tap clears only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // This id comes from a different R class than the other lookups.
    target.mSelectAllText = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.selectAllText, "field 'mSelectAllText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherStudentSelectFragment target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlTagsLayout = null;
    target.mEtSearch = null;
    target.mRv = null;
    target.mTvNotParticipants = null;
    target.mIvDelete = null;
    target.mSelectAllText = null;

    ((TextView) view7f090234).removeTextChangedListener(view7f090234TextWatcher);
    view7f090234TextWatcher = null;
    view7f090234 = null;
    // Listeners are removed so the views no longer call into the fragment after unbinding.
    view7f09033c.setOnClickListener(null);
    view7f09033c = null;
  }
}
