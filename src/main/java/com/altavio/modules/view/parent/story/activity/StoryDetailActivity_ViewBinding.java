/*
 * Binds StoryDetailActivity's content container to mContentLayout and clears that field in unbind,
 * after the base binding's own unbind.
 */
package com.altavio.modules.view.parent.story.activity;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class StoryDetailActivity_ViewBinding<T extends StoryDetailActivity> extends BaseHeadActivity_ViewBinding<T> {
  @UiThread
  public StoryDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.story_detail_rl_content, "field 'mContentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    target.mContentLayout = null;
  }
}
