/*
 * Binds the three views of an avatar list row into an AvatarItemViewHolder and releases them
 * again. The constructor looks up each id in the row view and stores the result on the holder, and
 * unbind() clears those fields, so it may run only once per binding.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class TimelineUserAvatarDialogAdapter$AvatarItemViewHolder_ViewBinding implements Unbinder {
  private TimelineUserAvatarDialogAdapter.AvatarItemViewHolder target;

  public TimelineUserAvatarDialogAdapter$AvatarItemViewHolder_ViewBinding(
      TimelineUserAvatarDialogAdapter.AvatarItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name is used in that error.
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatars_iv_avatar, "field 'avatarImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.avatars_tv_name, "field 'nameText'", TextView.class);
    target.arrowImage = Utils.findRequiredViewAsType(source, R.id.avatar_iv_arrow, "field 'arrowImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    TimelineUserAvatarDialogAdapter.AvatarItemViewHolder target = this.target;
    // A second unbind() finds target already null and throws rather than clearing again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.avatarImage = null;
    target.nameText = null;
    target.arrowImage = null;
  }
}
