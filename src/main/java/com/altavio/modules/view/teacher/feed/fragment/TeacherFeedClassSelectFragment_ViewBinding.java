/*
 * Connects TeacherFeedClassSelectFragment's five view fields to views found under the given root.
 * It wires the search box so that each edit calls searchTextChanged, and wires the delete icon to
 * call onViewClicked through a debouncing listener. unbind undoes this: it nulls the fields,
 * detaches the watcher and the click listener, and drops the target, so a second unbind throws.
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

public class TeacherFeedClassSelectFragment_ViewBinding<T extends TeacherFeedClassSelectFragment> implements Unbinder {
  /**
   * Becomes null after unbind; unbind checks it to catch a second call.
   */
  protected T target;

  /**
   * These views and the watcher are kept so unbind can detach exactly what was attached.
   */
  private View mSearchView;
  private TextWatcher mSearchTextWatcher;
  private View mDeleteView;

  @UiThread
  public TeacherFeedClassSelectFragment_ViewBinding(final T target, View source) {
    this.target = target;


    // Required lookups fail with the quoted field description if the view is missing or has the
    // wrong type.
    target.mLlTagsLayout = Utils.findRequiredViewAsType(source, R.id.ll_tags_layout, "field 'mLlTagsLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.et_search, "field 'mEtSearch' and method 'searchTextChanged'");
    target.mEtSearch = Utils.castView(view, R.id.et_search, "field 'mEtSearch'", EditText.class);
    mSearchView = view;
    // Only afterTextChanged forwards to the fragment; the other two callbacks do nothing.
    mSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Fires on every edit, including the setText("") calls in onViewClicked and notifyView.
        target.searchTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(mSearchTextWatcher);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mTvNotParticipants = Utils.findRequiredViewAsType(source, R.id.tv_not_participants, "field 'mTvNotParticipants'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete_all, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = Utils.castView(view, R.id.iv_delete_all, "field 'mIvDelete'", ImageView.class);
    mDeleteView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked.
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
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlTagsLayout = null;
    target.mEtSearch = null;
    target.mRv = null;
    target.mTvNotParticipants = null;
    target.mIvDelete = null;

    ((TextView) mSearchView).removeTextChangedListener(mSearchTextWatcher);
    mSearchTextWatcher = null;
    mSearchView = null;

    // Detaching the click handler leaves the delete view with no reference to the fragment.
    mDeleteView.setOnClickListener(null);
    mDeleteView = null;

    this.target = null;
  }
}
