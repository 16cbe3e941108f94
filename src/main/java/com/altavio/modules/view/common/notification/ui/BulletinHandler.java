/*
 * Binds one bulletin notification row. handle resolves the Bulletin through getTarget from the
 * notification's target id and styles the row by read state. It then fills the avatar and date
 * line from the bulletin's school, fills the title and body, and installs a click listener. The
 * body text comes from getContent for the notification's action; both action handlers registered
 * in handleContent return the bulletin's own content. When that text is empty, the row falls back
 * to one photo tag per attached media item. Tapping the row restyles it as read, posts a red-point
 * event for unread notifications and opens the bulletin detail screen.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.notification.Bulletin;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.modules.view.common.bulletin.activity.BulletinDetailActivity;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.text.ParseException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class BulletinHandler extends AbsNotificationHandler<NotificationViewHolder.Bulletin, Bulletin> {
  BulletinHandler(Context context, NotificationData data) {
    super(context, data);
  }

  @Override public void handle(final NotificationViewHolder.Bulletin holder, final int position) {
    final Bulletin bulletin = getTarget(position);
    if (getNotification(position) != null) {
      // Unread rows show the red dot and more opaque black text: alpha dd for name and body, 89
      // for the date. Read rows hide the dot and use alpha 60 for all three, the same styling the
      // click listener applies.
      if (getNotification(position).unread) {
        holder.redPoint.setVisibility(View.VISIBLE);
        holder.nameText.setTextColor(Color.parseColor("#dd000000"));
        holder.contentText.setTextColor(Color.parseColor("#dd000000"));
        holder.dateTimeText.setTextColor(Color.parseColor("#89000000"));
      } else {
        holder.redPoint.setVisibility(View.GONE);
        holder.nameText.setTextColor(Color.parseColor("#60000000"));
        holder.contentText.setTextColor(Color.parseColor("#60000000"));
        holder.dateTimeText.setTextColor(Color.parseColor("#60000000"));
      }
    }

    // The school is looked up by the bulletin's org_id. With a school, the date line also carries
    // the school's name; without one, it shows only the date.
    School school = getData().schools.get(bulletin.org_id);
    if (school != null) {
      if (StringUtils.isNotEmpty(school.logo)) {
        GlideHelper.displayWithRoundShape(getContext(), school.logo, holder.avatarImage);
      } else {
        GlideHelper.displayWithRoundShape(getContext(), LetuUtils.getDefaultSchoolAvatar(), holder.avatarImage);
      }

      try {
        holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name,
            DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at,
                5), school.name));
      } catch (ParseException e) {
        e.printStackTrace();
        holder.dateTimeText.setText(school.name);
      }
    } else {
      try {
        holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(
            getNotification(position).created_at, 5));
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    // An empty title is replaced by a fixed placeholder string, so the name line is never blank.
    if (StringUtils.isNotEmpty(bulletin.title)) {
      holder.nameText.setText(bulletin.title);
    } else {
      holder.nameText.setText(mContext.getString(R.string.bulletin_list_empty_title));
    }

    // Text from the action handler takes priority; media tags are only shown when that text is
    // empty.
    if (!getContent(getNotification(position).action, position).isEmpty()) {
      holder.contentText.setText(getContent(getNotification(position).action, position));
      holder.contentText.setVisibility(View.VISIBLE);
    } else {
      // For n media items the tag is appended n times, with one space between and none after; for
      // example, 3 items give "tag tag tag". With no media and no text, the body view is hidden.
      if (!bulletin.medias.isEmpty()) {
        // Clearing first matters because the holder is reused, and append would otherwise add to
        // the previous row's text.
        holder.contentText.setText("");
        for (int i = 1; i <= bulletin.medias.size(); i++) {
          if (i != bulletin.medias.size()) {
            holder.contentText.append(mContext.getString(R.string.hint_bulletin_photo_tag));
            holder.contentText.append(" ");
          } else {
            holder.contentText.append(mContext.getString(R.string.hint_bulletin_photo_tag));
          }
        }
        holder.contentText.setVisibility(View.VISIBLE);
      } else {
        holder.contentText.setVisibility(View.GONE);
      }
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        holder.redPoint.setVisibility(View.GONE);
        holder.nameText.setTextColor(Color.parseColor("#60000000"));
        holder.contentText.setTextColor(Color.parseColor("#60000000"));
        holder.dateTimeText.setTextColor(Color.parseColor("#60000000"));
        // The red-point event asks for the parent bulletin unread count to change by 1. It is sent
        // only for notifications still marked unread, so read ones do not affect the count.
        if (getNotification(position).unread) {
          RedPoint redPoint = new RedPoint("parent_bulletin_unread_count", 1);
          EventBus.getDefault().post(new EventMessage<>("red_point", redPoint));
        }

        BulletinDetailActivity.openBulletinDetailActivity(mContext, bulletin.id, false);
      }
    });
  }

  @Override void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Bulletin, Bulletin>> map) {
    map.put("send_school_bulletin", new SchoolActionHandler());
    map.put("send_guardian_bulletin", new GuardianActionHandler());
  }

  @Override Bulletin getTarget(int position) {
    // target_id is a string. Integer.valueOf parses it into the key of the bulletins map and
    // throws NumberFormatException if it is not numeric.
    return getData().bulletins.get(Integer.valueOf(getNotification(position).target.target_id));
  }

  /**
   * Handles the send_school_bulletin action. It and GuardianActionHandler give the same body text,
   * so the two actions render identically.
   */
  private class SchoolActionHandler extends AbsNotificationActionContentHandler {
    @Override String handleContent(int position) {
      return getTarget(position).content;
    }
  }

  private class GuardianActionHandler extends AbsNotificationActionContentHandler {
    @Override String handleContent(int position) {
      return getTarget(position).content;
    }
  }
}
