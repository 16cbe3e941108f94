/*
 * Connects TeacherClassSelectFragment's annotated fields and handlers to the views in its layout.
 * The constructor looks up each required view by id and assigns it, forwards every completed edit
 * of the search box to searchTextChanged, and routes taps on the clear icon to onViewClicked.
 * unbind reverses this by nulling the fields and detaching both listeners, and it may be called
 * only once.
 */
package com.altavio.modules.view.teacher.user.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class TeacherClassSelectFragment_ViewBinding implements Unbinder {
  private TeacherClassSelectFragment target;

  private View etSearchView;
  private TextWatcher etSearchTextWatcher;
  private View ivDeleteAllView;

  public TeacherClassSelectFragment_ViewBinding(final TeacherClassSelectFragment target,
      View source) {
    this.target = target;

    target.mLlTagsLayout = Utils.findRequiredViewAsType(source, R.id.ll_tags_layout, "field 'mLlTagsLayout'", LinearLayout.class);
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field and method
    // in the error.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'mEtSearch' and method 'searchTextChanged'");
    target.mEtSearch = Utils.castView(view, R.id.et_search, "field 'mEtSearch'", EditText.class);
    etSearchView = view;
    // Only afterTextChanged forwards; it fires after every change, including the setText("") call
    // in onViewClicked.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.searchTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mTvNotParticipants = Utils.findRequiredViewAsType(source, R.id.tv_not_participants, "field 'mTvNotParticipants'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete_all, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = Utils.castView(view, R.id.iv_delete_all, "field 'mIvDelete'", ImageView.class);
    ivDeleteAllView = view;
    // DebouncingOnClickListener ignores repeat taps that arrive in quick succession, so one burst
    // clears the search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mSelectAllText = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.selectAllText, "field 'mSelectAllText'", TextView.class);
  }

  @Override
  public void unbind() {
    TeacherClassSelectFragment target = this.target;
    // A second call throws, because target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlTagsLayout = null;
    target.mEtSearch = null;
    target.mRv = null;
    target.mTvNotParticipants = null;
    target.mIvDelete = null;
    target.mSelectAllText = null;

    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearchView = null;
    ivDeleteAllView.setOnClickListener(null);
    ivDeleteAllView = null;
  }
}
