/*
 * Sets AvatarItemViewHolder's image and name fields from a row view, failing with the quoted field
 * name if an id is missing, and clears both on unbind, where a second call throws
 * IllegalStateException.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class TimelineClassAvatarDialogAdapter$AvatarItemViewHolder_ViewBinding implements Unbinder {
  private TimelineClassAvatarDialogAdapter.AvatarItemViewHolder target;

  public TimelineClassAvatarDialogAdapter$AvatarItemViewHolder_ViewBinding(TimelineClassAvatarDialogAdapter.AvatarItemViewHolder target, View source) {
    this.target = target;

    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatars_iv_avatar, "field 'avatarImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.avatars_tv_name, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    TimelineClassAvatarDialogAdapter.AvatarItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImage = null;
    target.nameText = null;
  }
}
