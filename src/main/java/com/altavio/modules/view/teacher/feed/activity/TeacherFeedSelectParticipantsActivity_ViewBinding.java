/*
 * Binds the participants screen's tab strip and pager to the target's fields after the base header
 * binding, and clears them on unbind. If either view is missing or has the wrong type, Utils
 * throws an IllegalStateException.
 */
package com.altavio.modules.view.teacher.feed.activity;

import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.PagingEnableViewPager;

public class TeacherFeedSelectParticipantsActivity_ViewBinding<T extends TeacherFeedSelectParticipantsActivity> extends BaseHeadActivity_ViewBinding<T> {
  @UiThread
  public TeacherFeedSelectParticipantsActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, com.altavio.R.id.vp_participants, "field 'mViewPager'", PagingEnableViewPager.class);
  }

  /**
   * Takes the target reference before the base unbind runs, then nulls both fields.
   */
  @Override
  public void unbind() {
    T target = (T) this.target;
    super.unbind();

    target.mTab = null;
    target.mViewPager = null;
  }
}
