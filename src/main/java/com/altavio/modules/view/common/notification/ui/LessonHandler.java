package com.altavio.modules.view.common.notification.ui;

import android.content.Context;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.lesson.response.LessonNotificationResponse;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Renders lesson notifications: the sender's avatar, the notification's own text and its time.
 */
public class LessonHandler extends AbsNotificationHandler<NotificationViewHolder.Lesson, LessonNotificationResponse> {
    LessonHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Lesson holder, int position) {
        NotificationData.Notification notification = getNotification(position);
        User sender = OrgCache.THIS.getUserCacheById(notification.sender);
        if (sender == null) {
            sender = getData().users.get(notification.sender);
        }
        if (sender != null) {
            sender.displayUserAvatar(holder.avatarImage);
        }
        holder.contentText.setText(notification.content);
        try {
            holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(notification.created_at, 5));
        } catch (ParseException ignored) {
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Lesson, LessonNotificationResponse>> contentMap) {
    }

    @Override
    LessonNotificationResponse getTarget(int position) {
        return getData().lessons.get(Integer.valueOf(getNotification(position).target.target_id));
    }
}
