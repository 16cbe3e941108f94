/*
 * Connects the fragment's view fields and handlers to the inflated layout. The constructor looks
 * up each required view, casts it and stores it on the target, adds a text watcher that passes
 * afterTextChanged to searchTextChanged, and sets a debounced click listener that calls
 * onViewClicked. unbind reverses all of this: it clears the fields, detaches both listeners and
 * drops the target, so a second call throws IllegalStateException.
 */
package com.altavio.modules.view.teacher.feed.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class TeacherFeedStudentSelectFragment_ViewBinding<T extends TeacherFeedStudentSelectFragment> implements Unbinder {
  protected T target;

  /**
   * Kept with the watcher so unbind can remove exactly this listener from the same view.
   */
  private View searchView;
  private TextWatcher searchTextWatcher;

  private View deleteAllView;

  @UiThread
  public TeacherFeedStudentSelectFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLlTagsLayout = Utils.findRequiredViewAsType(source, R.id.ll_tags_layout, "field 'mLlTagsLayout'", LinearLayout.class);
    View view;
    // The description names both the field and the method, so a missing view reports which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'mEtSearch' and method 'searchTextChanged'");
    target.mEtSearch = Utils.castView(view, R.id.et_search, "field 'mEtSearch'", EditText.class);
    searchView = view;
    searchTextWatcher = new TextWatcher() {
      // Only the after-change callback is used; the other two are left empty.
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.searchTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mTvNotParticipants = Utils.findRequiredViewAsType(source, R.id.tv_not_participants, "field 'mTvNotParticipants'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete_all, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = Utils.castView(view, R.id.iv_delete_all, "field 'mIvDelete'", ImageView.class);
    deleteAllView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so rapid
    // taps lead to a single onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlTagsLayout = null;
    target.mEtSearch = null;
    target.mRv = null;
    target.mTvNotParticipants = null;
    target.mIvDelete = null;

    ((TextView) searchView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchView = null;

    deleteAllView.setOnClickListener(null);
    deleteAllView = null;

    this.target = null;
  }
}
