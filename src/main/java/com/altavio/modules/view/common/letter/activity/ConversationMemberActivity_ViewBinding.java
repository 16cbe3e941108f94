/*
 * Wires ConversationMemberActivity's RecyclerView and quit button on top of the base header
 * bindings. The quit view is looked up once and serves as both the mQuitText field and the click
 * source for quitConversation. Unbind clears the fields and the listener before calling
 * super.unbind.
 */
package com.altavio.modules.view.common.letter.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class ConversationMemberActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private ConversationMemberActivity target;

  private View quitView;

  public ConversationMemberActivity_ViewBinding(ConversationMemberActivity target) {
    // The one-argument form searches the activity's decor view, so the content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public ConversationMemberActivity_ViewBinding(final ConversationMemberActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.conversation_member_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.conversation_member_tv_quit, "field 'mQuitText' and method 'quitConversation'");
    // castView throws if the view found is not a TextView.
    target.mQuitText = Utils.castView(view, R.id.conversation_member_tv_quit, "field 'mQuitText'", TextView.class);
    quitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quitConversation();
      }
    });
  }

  @Override
  public void unbind() {
    ConversationMemberActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mQuitText = null;

    quitView.setOnClickListener(null);
    quitView = null;

    super.unbind();
  }
}
