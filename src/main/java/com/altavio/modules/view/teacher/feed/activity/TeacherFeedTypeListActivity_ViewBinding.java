/*
 * Binds the type list screen's RecyclerView to mRv after the base header binding. Utils throws an
 * IllegalStateException if the view is missing or is not a RecyclerView. Unbind nulls the field
 * after the base unbind.
 */
package com.altavio.modules.view.teacher.feed.activity;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class TeacherFeedTypeListActivity_ViewBinding<T extends TeacherFeedTypeListActivity> extends BaseHeadActivity_ViewBinding<T> {
  @UiThread
  public TeacherFeedTypeListActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_type_list, "field 'mRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = (T) this.target;
    super.unbind();

    target.mRv = null;
  }
}
