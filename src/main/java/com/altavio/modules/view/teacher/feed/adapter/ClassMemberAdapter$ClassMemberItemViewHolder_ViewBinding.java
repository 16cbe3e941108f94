/*
 * Binds the avatar and name views of a class-member row into its holder's fields and clears them
 * on unbind. unbind may run only once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class ClassMemberAdapter$ClassMemberItemViewHolder_ViewBinding<T extends ClassMemberAdapter.ClassMemberItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ClassMemberAdapter$ClassMemberItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatars_iv_avatar, "field 'avatarImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.avatars_tv_name, "field 'nameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarImage = null;
    target.nameText = null;

    // Nulling target is what makes a repeated unbind fail at the check above.
    this.target = null;
  }
}
