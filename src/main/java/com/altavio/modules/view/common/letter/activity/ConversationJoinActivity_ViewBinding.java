/*
 * Wires ConversationJoinActivity's avatar, class-name and user-name views and its join button, on
 * top of what the BaseHeadActivity binding handles. Construction first lets the superclass bind,
 * then assigns the three fields and the click handler. Unbind undoes these steps and calls
 * super.unbind last.
 */
package com.altavio.modules.view.common.letter.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class ConversationJoinActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private ConversationJoinActivity target;

  private View joinView;

  public ConversationJoinActivity_ViewBinding(ConversationJoinActivity target) {
    // Without an explicit source, views are searched in the window's decor view, so the content
    // view must already be set or the lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public ConversationJoinActivity_ViewBinding(final ConversationJoinActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view found has a different type.
    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.letter_iv_avatar, "field 'mAvatarImage'", ImageView.class);
    target.mClassNameText = Utils.findRequiredViewAsType(source, R.id.letter_tv_class_name, "field 'mClassNameText'", TextView.class);
    target.mUserNameText = Utils.findRequiredViewAsType(source, R.id.letter_tv_user_name, "field 'mUserNameText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.letter_tv_join, "method 'join'");
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.join();
      }
    });
  }

  @Override
  public void unbind() {
    ConversationJoinActivity target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImage = null;
    target.mClassNameText = null;
    target.mUserNameText = null;

    joinView.setOnClickListener(null);
    joinView = null;

    super.unbind();
  }
}
