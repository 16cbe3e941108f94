/*
 * Connects BookSearchActivity's fields to the search layout and wires two callbacks. A TextWatcher
 * forwards afterTextChanged to searchTextChanged, and a debounced click on the clear icon calls
 * clearText. The watcher and the clickable view are kept in fields so unbind can detach exactly
 * what was attached. unbind throws if it is called twice.
 */
package com.altavio.modules.view.parent.book.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BookSearchActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private BookSearchActivity target;

  private View mSearchTextView;

  private TextWatcher mSearchTextWatcher;

  private View mClearImageView;

  public BookSearchActivity_ViewBinding(BookSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for each id. A missing id or a wrong view type makes the lookup
   * throw.
   */
  public BookSearchActivity_ViewBinding(final BookSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.et_text, "field 'mSearchText' and method 'searchTextChanged'");
    target.mSearchText = Utils.castView(view, R.id.et_text, "field 'mSearchText'", EditText.class);
    mSearchTextView = view;
    // Only afterTextChanged forwards, matching the AFTER_TEXT_CHANGED callback declared on
    // searchTextChanged. The other two methods do nothing.
    mSearchTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(mSearchTextWatcher);
    // Bound as a field only; no listener is attached to this layout.
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_layout, "field 'mSearchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mClearImage' and method 'clearText'");
    target.mClearImage = Utils.castView(view, R.id.iv_clear, "field 'mClearImage'", ImageView.class);
    mClearImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearText();
      }
    });
    target.mTvNoResults = Utils.findRequiredViewAsType(source, R.id.tv_no_results, "field 'mTvNoResults'", TextView.class);
  }

  @Override
  public void unbind() {
    BookSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSearchText = null;
    target.mSearchLayout = null;
    target.mClearImage = null;
    target.mTvNoResults = null;

    ((TextView) mSearchTextView).removeTextChangedListener(mSearchTextWatcher);
    // Nulled only after the line above removed this same instance, which removeTextChangedListener
    // needs in order to find the watcher.
    mSearchTextWatcher = null;
    mSearchTextView = null;
    // Clearing the click listener stops the clear icon from calling into the activity.
    mClearImageView.setOnClickListener(null);
    mClearImageView = null;

    super.unbind();
  }
}
