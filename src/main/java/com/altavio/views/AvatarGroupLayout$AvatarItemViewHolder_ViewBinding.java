/*
 * Looks up the row's avatar image and name text by id in the given view and assigns them to the
 * holder's fields; unbind clears those fields again.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class AvatarGroupLayout$AvatarItemViewHolder_ViewBinding implements Unbinder {
  private AvatarGroupLayout.AvatarItemViewHolder target;

  public AvatarGroupLayout$AvatarItemViewHolder_ViewBinding(
      AvatarGroupLayout.AvatarItemViewHolder target, View source) {
    this.target = target;

    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatars_iv_avatar, "field 'avatarImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.avatars_tv_name, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    AvatarGroupLayout.AvatarItemViewHolder target = this.target;
    // Bindings can be cleared once: the first unbind sets target to null, so any later call throws
    // instead of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImage = null;
    target.nameText = null;
  }
}
