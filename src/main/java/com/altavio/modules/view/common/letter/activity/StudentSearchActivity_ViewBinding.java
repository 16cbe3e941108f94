/*
 * Connects StudentSearchActivity fields and handlers to views found under a source view, and
 * undoes that in unbind. The search EditText gets a TextWatcher that forwards only
 * afterTextChanged to searchTextChanged, and the cancel view gets a click listener that calls
 * cancelText. The views carrying listeners are kept in fields so that unbind can detach them, and
 * unbind may run only once per binding.
 */
package com.altavio.modules.view.common.letter.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class StudentSearchActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private StudentSearchActivity target;

  private View view7f0903a8;

  private TextWatcher view7f0903a8TextWatcher;

  private View view7f0903a7;

  public StudentSearchActivity_ViewBinding(StudentSearchActivity target) {
    // With only the activity given, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public StudentSearchActivity_ViewBinding(final StudentSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.letter_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    // This one view is both cast into mSearchText and kept in view7f0903a8, so the watcher can be
    // removed from it later.
    view = Utils.findRequiredView(source, R.id.letter_et_text, "field 'mSearchText' and method 'searchTextChanged'");
    target.mSearchText = Utils.castView(view, R.id.letter_et_text, "field 'mSearchText'", EditText.class);
    view7f0903a8 = view;
    view7f0903a8TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.searchTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903a8TextWatcher);
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.letter_search_layout, "field 'mSearchLayout'", LinearLayout.class);
    target.mTvNoResults = Utils.findRequiredViewAsType(source, R.id.tv_no_results, "field 'mTvNoResults'", TextView.class);
    view = Utils.findRequiredView(source, R.id.letter_cancel_text, "method 'cancelText'");
    view7f0903a7 = view;
    // DebouncingOnClickListener dispatches clicks to doClick, so cancelText is called from doClick
    // rather than from onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelText();
      }
    });
  }

  @Override
  public void unbind() {
    StudentSearchActivity target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared and both listeners detached before super.unbind, so
    // the activity holds no view references afterward.
    target.mRecyclerView = null;
    target.mSearchText = null;
    target.mSearchLayout = null;
    target.mTvNoResults = null;

    ((TextView) view7f0903a8).removeTextChangedListener(view7f0903a8TextWatcher);
    view7f0903a8TextWatcher = null;
    view7f0903a8 = null;

    view7f0903a7.setOnClickListener(null);
    view7f0903a7 = null;

    super.unbind();
  }
}
