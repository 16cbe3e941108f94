/*
 * Holds one decoded WebSocket message whose content is itself a JSON string. The parse methods
 * decode that string on demand with the shared Gson, into a notification or a user relation.
 */
package com.altavio.service.websocket;

import com.google.gson.annotations.SerializedName;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.utils.GsonHelper;

/**
 * websocket 消息
 */
public class Websocket {
    public String type;
    @SerializedName("content")
    public String content;
    public Integer code;
    public String msg;

    public NotificationData.WSNotification parseNotification() {
        return GsonHelper.THIS.getGson().fromJson(content, NotificationData.WSNotification.class);
    }

    public UserRelation parseUserRelation() {
        return GsonHelper.THIS.getGson().fromJson(content, UserRelation.class);
    }


}
