/*
 * Binds entrustment notifications into a Common view holder. handle finds the user named by the
 * notification's source_id. If a handler is registered for the action, it fills the name with an
 * optional role, the avatar, content and date, and sets a click that opens the entrustment page
 * for the target. Both registered actions show the notification's own content, and getTarget reads
 * the entrustment from the shared NotificationData by target_id.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.Entrustment;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.more.activity.EntrustmentPageActivity;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.HashMap;

public class EntrustmentHandler extends AbsNotificationHandler<NotificationViewHolder.Common, Entrustment> {
    EntrustmentHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Common viewHolder, final int position) {
        // The user is looked up first in OrgCache and, failing that, in the notification data's
        // own users map.
        int sourceId = Integer.valueOf(getNotification(position).source.source_id);
        User userCache = OrgCache.THIS.getUserCacheById(sourceId);
        if (userCache == null) {
            userCache = getData().users.get(sourceId);
        }
        /**
         * handle `action` differently
         */
        if (getContentMap().get(getNotification(position).action) == null) {
            // An unregistered action only logs the target as JSON and leaves the holder's views
            // and listener as they were.
            Logger.json(new Gson().toJson(getTarget(position)));
        } else {
            // handleIdentity gives a role label; e.g. name "A" with role "B" shows "A (B)", while
            // an empty role shows just the name.
            String entrustmentRole = getContentMap().get(getNotification(position).action).handleIdentity(position);
            // With no user found, the name and avatar keep whatever the holder showed before.
            if (userCache != null) {
                if (StringUtils.isNotEmpty(entrustmentRole)) {
                    viewHolder.nameText.setText(String.format("%s (%s)", userCache.name, entrustmentRole));
                } else {
                    viewHolder.nameText.setText(userCache.getName());
                }
                userCache.displayUserAvatar(viewHolder.avatarImage);
            }

            viewHolder.contentText.setText(getContent(getNotification(position).action, position));

            try {
                // If created_at fails to parse, the date text is left unchanged.
                viewHolder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
            } catch (ParseException e) {
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target is looked up again at click time, from the data held then.
                    EntrustmentPageActivity.openEntrustmentReactActivity(getContext(), getTarget(position));
                }
            });
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Common, Entrustment>> contentMap) {
        contentMap.put("add_entrustment", new MakeEntrustmentHandler());
        contentMap.put("cancel_entrustment", new CancelEntrustmentHandler());
    }

    @Override
    Entrustment getTarget(int position) {
        // target_id is parsed to an Integer key into data.entrustments; a missing key yields null.
        return getData().entrustments.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    private class CancelEntrustmentHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, Entrustment> {

        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            // Returns the notification's own content, or an empty string when no notification
            // exists at this position.
            return notification == null ? "" : notification.content;
        }
    }

    private class MakeEntrustmentHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Common, Entrustment> {

        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            // Same content rule as the cancel handler.
            return notification == null ? "" : notification.content;
        }
    }
}
