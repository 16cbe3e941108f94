/*
 * Binds the activity's toolbar view to its mToolbar field and clears it again on unbind. The
 * one-argument constructor looks the view up in the activity window's decor view, and a missing
 * toolbar id fails at bind time.
 */
package com.altavio.modules.view.parent.search.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

public class ParentSearchByDateActivity_ViewBinding implements Unbinder {
  private ParentSearchByDateActivity target;

  public ParentSearchByDateActivity_ViewBinding(ParentSearchByDateActivity target) {
    // The activity's window decor view is the root searched for the toolbar.
    this(target, target.getWindow().getDecorView());
  }

  public ParentSearchByDateActivity_ViewBinding(ParentSearchByDateActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ParentSearchByDateActivity target = this.target;
    // unbind works once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
