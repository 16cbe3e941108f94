package com.altavio.modules.view.parent.search.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.AutoNewLineLayout;

public class ParentSearchActivity_ViewBinding implements Unbinder {
  private ParentSearchActivity target;

  private View view2131298513;

  private View view2131298859;

  public ParentSearchActivity_ViewBinding(ParentSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParentSearchActivity_ViewBinding(final ParentSearchActivity target, View source) {
    this.target = target;

    View view;
    target.mContainer = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.container, "field 'mContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_et_text, "field 'mSearchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mClearImage' and method 'clearText'");
    target.mClearImage = Utils.castView(view, R.id.iv_clear, "field 'mClearImage'", ImageView.class);
    view2131298513 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mToolbar = null;
    target.mSearchEditText = null;
    target.mClearImage = null;
    target.mSearchLayout = null;
    target.mSearchHistoryContainer = null;
    target.mSearchHistory = null;
    target.mSearchDateHistoryContainer = null;
    target.mSearchDateContainer = null;

    view2131298513.setOnClickListener(null);
    view2131298513 = null;
    view2131298859.setOnClickListener(null);
    view2131298859 = null;
  }
}
