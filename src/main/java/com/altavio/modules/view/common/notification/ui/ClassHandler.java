/*
 * Binds notifications about class membership and attendance onto the common row layout. handle
 * picks the action handler registered in handleContent for the notification's action and resolves
 * the acting user, first from OrgCache and then from the notification data. It writes the name and
 * avatar, resets the row to its default look, lets handlers with customUI apply their own layout,
 * and then fills the content and date. The membership actions only supply a content string built
 * from the class name plus an identity label. The three attendance actions replace the layout and
 * make the row open the class attendance screen.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.modules.view.teacher.attendance.activity.ClassAttendanceActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;

import java.text.ParseException;
import java.util.HashMap;

public class ClassHandler extends AbsNotificationHandler<NotificationViewHolder.Common, OrgClass> {
  ClassHandler(Context context, NotificationData data) {
    super(context, data);
  }

  @Override public void handle(NotificationViewHolder.Common holder, int position) {
    AbsNotificationActionContentHandler<NotificationViewHolder.Common, OrgClass> actionContentHandler =
        getContentMap().get(getNotification(position).action);

    // source_id is parsed as the actor's user id. The cache is asked first, and the notification's
    // own users map is only a fallback.
    int actorId = Integer.valueOf(getNotification(position).source.source_id);
    User actor = OrgCache.THIS.getUserCacheById(actorId);

    if (actor == null) {
      actor = getData().users.get(actorId);
    }

    // A notification whose action has no registered handler returns here, leaving the holder
    // unchanged.
    if (actionContentHandler == null) {
      return;
    }

    String identity = getContentMap().get(getNotification(position).action).handleIdentity(position);

    // The name reads "child name (identity)" when the handler gives a label, for example "name
    // (Student)"; otherwise it is the bare child name.
    if (actor != null) {
      if (StringUtils.isNotEmpty(identity)) {
        holder.nameText.setText(String.format("%s (%s)", actor.getChildName(), identity));
      } else {
        holder.nameText.setText(actor.getChildName());
      }

      actor.displayUserAvatar(holder.avatarImage);
    }

    // These defaults are set on every bind because holders are recycled across action types. They
    // must come before handleUI so custom handlers can override them. Clearing the click listener
    // keeps rows without a custom handler from reacting to taps.
    holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    holder.nameText.setTextSize(14);
    holder.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.notification_gray));
    holder.contentText.setVisibility(View.VISIBLE);
    holder.avatarImage.setVisibility(View.VISIBLE);
    holder.ivRight.setVisibility(View.GONE);
    holder.itemView.setOnClickListener(null);

    if (actionContentHandler.customUI()) {
      actionContentHandler.handleUI(holder, getTarget(position), position);
    }

    // Content is parsed as HTML, so markup in the formatted strings is rendered. For
    // student_arrive and student_leave it is an empty string, and handleUI has already hidden the
    // view.
    holder.contentText.setText(
        Html.fromHtml(getContent(getNotification(position).action, position)));

    // A created_at that fails to parse leaves the date text unchanged.
    try {
      holder.dateTimeText.setText(
          DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
    } catch (ParseException irgnore) {
    }
  }

  /**
   * Keys are the notification action strings. Each handler supplies the content text and, where
   * overridden, the identity label and custom layout for that action.
   */
  @Override void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Common, OrgClass>> map) {
    map.put("remove_student", new RemoveStudentActionHandler());
    map.put("remove_teacher", new RemoveTeacherActionHandler());
    map.put("teacher_quit_class", new TeacherQuitClassActionHandler());
    map.put("student_quit_class", new StudentQuitActionHandler());
    map.put("student_arrive", new StudentArriveActionHandler());
    map.put("student_leave", new StudentLeaveActionHandler());
    map.put("parent_arrive", new ParentArriveActionHandler());
  }

  @Override OrgClass getTarget(int position) {
    // Integer.parseInt on target_id throws NumberFormatException for non-numeric ids. A missing
    // class yields null, which targetName turns into an empty name.
    return getData().classes.get(Integer.parseInt(getNotification(position).target.target_id));
  }

  /**
   * Returns an empty string instead of null, so the formatted sentence still builds when the class
   * is not in the data.
   */
  private String targetName(int position) {
    OrgClass orgClass = getTarget(position);
    return orgClass != null ? orgClass.name : "";
  }

  /**
   * The four membership handlers share two format strings: removal actions use
   * notification_remove_class and quit actions use notification_quit_class. They differ only in
   * whether the identity label is student or teacher.
   */
  private class RemoveStudentActionHandler extends AbsNotificationActionContentHandler {
    @Override String handleContent(int position) {
      return getString(R.string.notification_remove_class, targetName(position));
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.student);
    }
  }

  private class RemoveTeacherActionHandler extends AbsNotificationActionContentHandler {
    @Override String handleContent(int position) {
      return getString(R.string.notification_remove_class, targetName(position));
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.teacher);
    }
  }

  private class TeacherQuitClassActionHandler extends AbsNotificationActionContentHandler {
    @Override String handleContent(int position) {
      return getString(R.string.notification_quit_class, targetName(position));
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.teacher);
    }
  }

  private class StudentQuitActionHandler extends AbsNotificationActionContentHandler {
    @Override String handleContent(int position) {
      return getString(R.string.notification_quit_class, targetName(position));
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.student);
    }
  }

  /**
   * Attendance reminders show the notification's own content as a larger, normal-weight title.
   * They hide the content line and avatar and show the right arrow, undoing the defaults set in
   * handle.
   */
  private class StudentArriveActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, OrgClass> {
    @Override String handleContent(int position) {
      return "";
    }

    @Override public void handleUI(NotificationViewHolder.Common holder, OrgClass orgClass, int position) {
      NotificationData.Notification notification = getNotification(position);
      holder.nameText.setText(notification != null ? notification.content : "");
      // 一些UI的特殊处理
      holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
      holder.nameText.setTextSize(16);
      holder.nameText.setTextColor(Color.parseColor("#212121"));
      holder.contentText.setVisibility(View.GONE);
      holder.avatarImage.setVisibility(View.GONE);
      holder.ivRight.setVisibility(View.VISIBLE);

      // The click listener is only set when the class was found, so a reminder for an unknown
      // class stays untappable after handle cleared the listener.
      if (holder != null && orgClass != null) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Each tap records the attendanceReminder_click count before starting
            // ClassAttendanceActivity for this class.
            StatisticHelper.Companion.getInstance()
                .statisticCountEvent(mContext, "attendanceReminder_click");
            Intent intent = ClassAttendanceActivity.getClassAttendanceActivityIntent(getContext(), orgClass);
            getContext().startActivity(intent);
          }
        });
      }
    }

    @Override public boolean customUI() {
      return true;
    }
  }

  /**
   * Same layout and click behaviour as StudentArriveActionHandler, for the student_leave action,
   * including the same statistic event name.
   */
  private class StudentLeaveActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, OrgClass> {
    @Override String handleContent(int position) {
      return "";
    }

    @Override public void handleUI(NotificationViewHolder.Common holder, OrgClass orgClass, int position) {
      NotificationData.Notification notification = getNotification(position);
      holder.nameText.setText(notification != null ? notification.content : "");
      // 一些UI的特殊处理
      holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
      holder.nameText.setTextSize(16);
      holder.nameText.setTextColor(Color.parseColor("#212121"));
      holder.contentText.setVisibility(View.GONE);
      holder.avatarImage.setVisibility(View.GONE);
      holder.ivRight.setVisibility(View.VISIBLE);

      if (holder != null && orgClass != null) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            StatisticHelper.Companion.getInstance()
                .statisticCountEvent(mContext, "attendanceReminder_click");
            Intent intent = ClassAttendanceActivity.getClassAttendanceActivityIntent(getContext(), orgClass);
            getContext().startActivity(intent);
          }
        });
      }
    }

    @Override public boolean customUI() {
      return true;
    }
  }

  /**
   * Parent arrivals keep the default layout, and the content line shows the notification's
   * content. The name and avatar, first set from the actor in handle, are replaced by the class
   * name and its logo when the class is found.
   */
  private class ParentArriveActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, OrgClass> {
    @Override String handleContent(int position) {
      final NotificationData.Notification notification = getNotification(position);
      return notification != null ? notification.content : "";
    }

    @Override public void handleUI(NotificationViewHolder.Common holder, OrgClass orgClass, int position) {
      if (orgClass != null) {
        holder.nameText.setText(orgClass.name);
        // A class without a logo uses the default group avatar derived from that class.
        if (StringUtils.isEmpty(orgClass.logo)) {
          GlideHelper.displayWithRoundShape(getContext(),
              LetuUtils.getDefaultGroupAvatar(orgClass),
              holder.avatarImage);
        } else {
          GlideHelper.displayWithRoundShape(getContext(), orgClass.logo, holder.avatarImage);
        }
      }

      if (holder != null && orgClass != null) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            StatisticHelper.Companion.getInstance()
                .statisticCountEvent(mContext, "attendanceReminder_click");
            Intent intent = ClassAttendanceActivity.getClassAttendanceActivityIntent(getContext(), orgClass);
            getContext().startActivity(intent);
          }
        });
      }
    }

    @Override public boolean customUI() {
      return true;
    }
  }
}
