/*
 * Connects ParentSearchActivity's view fields and handlers to the layout. Each lookup is required
 * and throws, naming the field, if the id is missing or has the wrong type. Text edits in the
 * search field call searchTextChanged, and taps on the clear icon and the quick-date container
 * call clearText and searchByDate through debouncing listeners. The views and the text watcher
 * that carry listeners are kept in fields so unbind can detach them. unbind then clears every
 * bound field and can run only once.
 */
package com.altavio.modules.view.parent.search.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.AutoNewLineLayout;

public class ParentSearchActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and doubles as the already-unbound flag.
   */
  private ParentSearchActivity target;

  /**
   * The search field, kept together with view2131298855TextWatcher so unbind can remove that exact
   * watcher instance.
   */
  private View view2131298855;

  private TextWatcher view2131298855TextWatcher;

  /**
   * The clear icon, kept so unbind can remove its click listener.
   */
  private View view2131298513;

  /**
   * The quick-date container, which has no field on the activity. It is kept only to clear its
   * listener.
   */
  private View view2131298859;

  public ParentSearchActivity_ViewBinding(ParentSearchActivity target) {
    // Uses the window's decor view as the root, so every id is looked up in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ParentSearchActivity_ViewBinding(final ParentSearchActivity target, View source) {
    this.target = target;

    View view;
    target.mContainer = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.container, "field 'mContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // One lookup serves both the field and the watcher. The view is cast once for the field and
    // once for adding the listener.
    view = Utils.findRequiredView(source, R.id.search_et_text, "field 'mSearchEditText' and method 'searchTextChanged'");
    target.mSearchEditText = Utils.castView(view, R.id.search_et_text, "field 'mSearchEditText'", EditText.class);
    view2131298855 = view;
    // Only afterTextChanged forwards, once per edit, passing the field's Editable.
    view2131298855TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.searchTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131298855TextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mClearImage' and method 'clearText'");
    target.mClearImage = Utils.castView(view, R.id.iv_clear, "field 'mClearImage'", ImageView.class);
    view2131298513 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has run again
    // after an accepted click, which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearText();
      }
    });
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'mSearchLayout'", LinearLayout.class);
    target.mSearchHistoryContainer = Utils.findRequiredViewAsType(source, R.id.search_history_container, "field 'mSearchHistoryContainer'", LinearLayout.class);
    target.mSearchHistory = Utils.findRequiredViewAsType(source, R.id.search_history_layout, "field 'mSearchHistory'", AutoNewLineLayout.class);
    target.mSearchDateHistoryContainer = Utils.findRequiredViewAsType(source, R.id.search_date_history_container, "field 'mSearchDateHistoryContainer'", LinearLayout.class);
    target.mSearchDateContainer = Utils.findRequiredViewAsType(source, R.id.quick_search_container, "field 'mSearchDateContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_quick_date_container, "method 'searchByDate'");
    view2131298859 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByDate();
      }
    });
  }

  @Override
  public void unbind() {
    ParentSearchActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity holds no views after unbinding.
    target.mContainer = null;
    target.mToolbar = null;
    target.mSearchEditText = null;
    target.mClearImage = null;
    target.mSearchLayout = null;
    target.mSearchHistoryContainer = null;
    target.mSearchHistory = null;
    target.mSearchDateHistoryContainer = null;
    target.mSearchDateContainer = null;

    ((TextView) view2131298855).removeTextChangedListener(view2131298855TextWatcher);
    // Dropped only after the removal above, which needs this same watcher instance.
    view2131298855TextWatcher = null;
    view2131298855 = null;
    // Clearing the click listeners stops the views from reaching the activity through target.
    view2131298513.setOnClickListener(null);
    view2131298513 = null;
    view2131298859.setOnClickListener(null);
    view2131298859 = null;
  }
}
