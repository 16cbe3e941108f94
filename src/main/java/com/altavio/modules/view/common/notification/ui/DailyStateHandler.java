/*
 * Binds a check-in or check-out notification row to a Checkout holder. handle looks up the child
 * user and the daily-state record through getNotification and getTarget, then fills the name,
 * avatar, content and date views. The content text comes from a per-action handler that
 * handleContent registers in the inherited content map, keyed by the notification's action string.
 * Two action keys share each content handler, so a missed event and a normal event of the same
 * kind render the same sentence.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.DailyState;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.HashMap;

public class DailyStateHandler extends AbsNotificationHandler<NotificationViewHolder.Checkout, DailyState> {
    DailyStateHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Checkout holder, int position) {
        // The source id is parsed as an int and identifies the user whose name and avatar are
        // shown.
        int userId = Integer.valueOf(getNotification(position).source.source_id);
        DailyState target = getTarget(position);
        // The org cache is tried first and the user map bundled with the notification data is the
        // fallback, so a user absent from both leaves name and avatar untouched.
        User user = OrgCache.THIS.getUserCacheById(userId);
        if (user == null) {
            user = getData().users.get(userId);
        }

        // An action with no registered content handler is logged as JSON and the method returns
        // before any view is set, so the holder keeps whatever it showed before.
        if (getContentMap().get(getNotification(position).action) == null) {
            Logger.json(new Gson().toJson(getTarget(position)));
            return;
        }

        if (user != null) {
            holder.nameText.setText(user.getChildName());
            user.displayUserAvatar(holder.avatarImage);
        }

        holder.contentText.setText(getContent(getNotification(position).action, position));

        // With a known school the date line is the formatted duration followed by the school name,
        // otherwise it is only the duration; a ParseException on created_at leaves the date view
        // unchanged.
        School school = getData().schools.get(target.school_id);
        try {
            if (school != null) {
                holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name
                        , DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at,
                                5)
                        , school.name));
            } else {
                holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at,
                        5));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Checkout, DailyState>> contentMap) {
        contentMap.put("check_out_without_parent", new CheckOutWithParentHandler());
        contentMap.put("check_out", new CheckOutHandler());
        contentMap.put("miss_check_out", new CheckOutHandler());
        contentMap.put("check_in", new CheckInHandler());
        contentMap.put("miss_check_in", new CheckInHandler());
    }

    @Override
    DailyState getTarget(int position) {
        // target_id is parsed as an int and used as the key into the notification data's
        // daily-state map.
        return getData().dailystates.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    private class CheckOutWithParentHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Checkout, DailyState> {

        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            // A null notification yields an empty string, so the content view is cleared rather
            // than given null.
            if (notification == null) {
                return "";
            }
            return notification.content;
        }
    }

    private class CheckOutHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Checkout, DailyState> {
        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            if (notification == null) {
                return "";
            }
            // The shown time is the notification's created_at converted by formatUTC2HHMM, not a
            // field of the daily-state record.
            return getString(R.string.leave_school_at_time, DateTimeUtils.formatUTC2HHMM(notification.created_at));
        }
    }

    private class CheckInHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Checkout, DailyState> {
        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            if (notification == null) {
                return "";
            }
            return getString(R.string.Arrived_school_at_time, DateTimeUtils.formatUTC2HHMM(notification.created_at));
        }
    }
}
