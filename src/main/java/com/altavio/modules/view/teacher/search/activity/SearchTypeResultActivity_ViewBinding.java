/*
 * Binds the activity's mToolbar field to the Toolbar with id toolbar and clears it again on
 * unbind.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class SearchTypeResultActivity_ViewBinding implements Unbinder {
  private SearchTypeResultActivity target;

  /**
   * Without a root view, the window's decor view is searched, which holds the whole activity
   * layout.
   */
  public SearchTypeResultActivity_ViewBinding(SearchTypeResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchTypeResultActivity_ViewBinding(SearchTypeResultActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SearchTypeResultActivity target = this.target;
    // A second unbind finds the target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
