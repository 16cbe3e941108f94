package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.view.View;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.readlog.ReadLog;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Renders reading-log notifications on the story row: sender, the notification's own text and the
 * reading icon.
 */
public class ReadLogHandler extends AbsNotificationHandler<NotificationViewHolder.Behavior, ReadLog> {
    ReadLogHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Behavior holder, int position) {
        NotificationData.Notification notification = getNotification(position);
        User sender = OrgCache.THIS.getUserCacheById(notification.sender);
        if (sender == null) {
            sender = getData().users.get(notification.sender);
        }
        if (sender != null) {
            holder.userOverlayAvatar.setUser(sender);
            holder.userOverlayAvatar.invalidate();
            holder.nameText.setText(sender.name);
        }
        holder.contentText.setText(notification.content);
        holder.readingStoryImage.setVisibility(View.VISIBLE);
        holder.mediaImage.setVisibility(View.GONE);
        holder.textText.setVisibility(View.GONE);
        try {
            holder.datetimeText.setText(DateTimeUtils.getNotificationDateDuration(notification.created_at, 5));
        } catch (ParseException ignored) {
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, ReadLog>> contentMap) {
    }

    @Override
    ReadLog getTarget(int position) {
        return getData().dailyreadlogs.get(Integer.valueOf(getNotification(position).target.target_id));
    }
}
