/*
 * Binds the four views of a NotificationViewHolder.Absent to its fields by id when constructed,
 * and nulls them on unbind. findRequiredViewAsType throws if the source view lacks one of the ids
 * or holds the wrong view type there, so a broken layout shows up as soon as the holder is
 * created.
 */
package com.altavio.modules.view.common.notification.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class NotificationViewHolder$Absent_ViewBinding implements Unbinder {
  private NotificationViewHolder.Absent target;

  public NotificationViewHolder$Absent_ViewBinding(NotificationViewHolder.Absent target, View source) {
    this.target = target;

    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.notification_iv_avatar, "field 'avatarImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.notification_tv_name, "field 'nameText'", TextView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.notification_tv_content, "field 'contentText'", TextView.class);
    target.dateTimeText = Utils.findRequiredViewAsType(source, R.id.notification_tv_datetime, "field 'dateTimeText'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationViewHolder.Absent target = this.target;
    // target is cleared by the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImage = null;
    target.nameText = null;
    target.contentText = null;
    target.dateTimeText = null;
  }
}
