/*
 * Binds school notifications into a Common row. First the action's HTML content and a relative
 * time are set; then, if the action's handler has custom UI, it overrides parts of the row. The
 * delete, child_arrive_late and child_leave_late actions are registered. The late-arrival and
 * late-leave handlers rewrite the date line to add the school name and show the child taken from
 * the source user. The target school is looked up in the payload's schools map by target_id.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.text.Html;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.HashMap;

public class SchoolHandler extends AbsNotificationHandler<NotificationViewHolder.Common, School> {
    SchoolHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Common holder, int position) {
        // May be null for an action with no registered handler; it is checked before use below.
        AbsNotificationActionContentHandler handler = getContentMap().get(getNotification(position).action);

        holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));

        try {
            holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
        } catch (ParseException e) {
        }

        // For unregistered actions, or handlers without custom UI, the row shows only content and
        // time.
        if (handler == null || !handler.customUI())
            return;

        handler.handleUI(holder, getTarget(position), position);
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Common, School>> contentHandlerMap) {
        contentHandlerMap.put("delete", new DeleteSchool());
        contentHandlerMap.put("child_arrive_late", new ArriveLateSchool());
        contentHandlerMap.put("child_leave_late", new LeaveLateSchool());
    }

    @Override
    School getTarget(int position) {
        // target_id is parsed to an Integer key; a school missing from the payload yields null,
        // which the handlers below check.
        return getData().schools.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    /**
     * Here source_id identifies the user who performed the delete, resolved through OrgCache; the
     * text is empty if that user or the school is unknown.
     */
    private class DeleteSchool extends AbsNotificationActionContentHandler {
        @Override
        String handleContent(int position) {
            User user = OrgCache.THIS.getUserCacheById(Integer.valueOf(getNotification(position).source.source_id));
            School school = getTarget(position);
            if (user == null || school == null) return "";
            return getString(R.string.notification_school_delete, user.getName(), school.name);
        }
    }

    private class TeacherSchoolDeleted extends AbsNotificationActionContentHandler {
        @Override
        String handleContent(int position) {
            School school = getData().schools.get(Integer.valueOf(getNotification(position).source.source_id));
            return getString(R.string.notification_teacher_school_deleted, school.name);
        }
    }

    private class ArriveLateSchool extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, School> {

        @Override
        String handleContent(int position) {
            // Returns "" only when no notification exists at this position; otherwise a fixed
            // string, independent of the target.
            if (getNotification(position) == null) return "";
            return getString(R.string.arrive_late_school);
        }

        @Override
        public void handleUI(NotificationViewHolder.Common holder, School target, int position) {
            try {
                // With a known school the date line reads as time plus school name; otherwise it
                // shows only the relative time, which overwrites what handle() set.
                if (target != null) {
                    holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name,
                            DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5),
                            target.name));
                } else {
                    holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The source user is the child; without a source the name and avatar keep their
            // earlier bindings.
            NotificationData.Notification notification = getNotification(position);
            if (notification == null
                    || notification.source == null)
                return;

            // Uses the payload's users map only, with no OrgCache fallback, and shows the child's
            // name rather than the user's name.
            User user = getData().users.get(Integer.valueOf(notification.source.source_id));
            if (user != null) {
                holder.nameText.setText(user.getChildName());
                user.displayUserAvatar(holder.avatarImage);
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }

    /**
     * Mirrors ArriveLateSchool step for step; only the content string differs.
     */
    private class LeaveLateSchool extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, School> {

        @Override
        String handleContent(int position) {
            if (getNotification(position) == null) return "";
            return getString(R.string.leave_late_school);
        }

        @Override
        public void handleUI(NotificationViewHolder.Common holder, School target, int position) {
            try {
                if (target != null) {
                    holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name,
                            DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5),
                            target.name));
                } else {
                    holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            NotificationData.Notification notification = getNotification(position);
            if (notification == null
                    || notification.source == null)
                return;

            User user = getData().users.get(Integer.valueOf(notification.source.source_id));
            if (user != null) {
                holder.nameText.setText(user.getChildName());
                user.displayUserAvatar(holder.avatarImage);
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }
}
