/*
 * Binds the StoryEmptyView fields to views found under the inflated root and clears them again on
 * unbind(). The constructor looks up each id as a required view of the expected type, so a missing
 * id or a wrong widget class fails at once instead of leaving a null field.
 */
package com.altavio.modules.view.parent.story.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.views.BorderTextView;

public class StoryEmptyView_ViewBinding<T extends StoryEmptyView> implements Unbinder {
  protected T target;

  @UiThread
  public StoryEmptyView_ViewBinding(T target, View source) {
    this.target = target;

    // The container id is resolved from com.melsadex.santu.R, and the remaining ids from com.altavio.R.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.mBackground = Utils.findRequiredViewAsType(source, com.altavio.R.id.background, "field 'mBackground'", ImageView.class);
    target.mHint1TextView = Utils.findRequiredViewAsType(source, com.altavio.R.id.common_hint_text1, "field 'mHint1TextView'", TextView.class);
    target.mHint2TextView = Utils.findRequiredViewAsType(source, com.altavio.R.id.common_hint_text2, "field 'mHint2TextView'", TextView.class);
    target.mAddKidBtn = Utils.findRequiredViewAsType(source, com.altavio.R.id.btn_add_kid, "field 'mAddKidBtn'", BorderTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;
    target.mBackground = null;
    target.mHint1TextView = null;
    target.mHint2TextView = null;
    target.mAddKidBtn = null;

    this.target = null;
  }
}
