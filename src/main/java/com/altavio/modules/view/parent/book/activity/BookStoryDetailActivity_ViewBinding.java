/*
 * Binds the activity's list view for Butter Knife: the constructor lets the base binding run, then
 * looks up the required RecyclerView by id and assigns it to the activity field. unbind runs the
 * base unbind first and then clears that field.
 */
package com.altavio.modules.view.parent.book.activity;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BookStoryDetailActivity_ViewBinding<T extends BookStoryDetailActivity> extends BaseHeadActivity_ViewBinding<T> {
  @UiThread
  public BookStoryDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.book_story_rv_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mRecyclerView = null;
  }
}
