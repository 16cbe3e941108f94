/*
 * Keeps one WebSocket client behind a bound service. connect() builds a client for the URL from
 * LetuUtils, replaces any earlier client and starts it. On open the client sends the cached user
 * token as a JSON object. Each incoming message is parsed for its type and content, and
 * notification types become EventBus posts that set red points for the current build role. The
 * current client is shared through a volatile field; a closing client clears it only while it is
 * still current.
 */
package com.altavio.service.websocket;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketBinder extends Binder {
    /**
     * Volatile so the socket library's callback threads see the client most recently set by
     * connect().
     */
    private volatile WebSocketClient mWebSocketClient;

    // 创建 Handler 对象
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WebSocketClient getWebSocketClient() {
        return mWebSocketClient;
    }

    /**
     * With a null URL this returns without connecting, leaving any earlier client in place. A
     * previous client that is still connecting or open is closed first, so it does not run beside
     * the new one.
     */
    public void connect() {
        if (LetuUtils.getWebSocketUrl() == null) return;
        if (mWebSocketClient != null) {
            mWebSocketClient.getConnection().close();
        }
        WebSocketClient client = new WebSocketClient(LetuUtils.getWebSocketUrl()) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                // 连接建立后发送 token 进行认证
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", UserCache.THIS.getToken());
                // This sends through the shared field rather than the callback's own client.
                // connect() stores the new client before starting it, so on open the field already
                // refers to it unless another connect() has replaced it since.
                mWebSocketClient.getConnection().send(jsonObject.toString());
            }

            @Override
            public void onMessage(String message) {
                if (StringUtils.isEmpty(message)) return;
                Logger.json(message);
                String type = null;
                String content = null;
                // A message without a string type leaves both values null. One with a type but no
                // content keeps the type and leaves content null, because the exception is thrown
                // after type is read. For example, {"type":"notification-create"} still triggers
                // the red-point posts below.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    type = jsonObject.getString("type");
                    content = jsonObject.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (type != null && type.contains("notification")) {
                    if (LetuUtils.isCurrentBuildRoleTeacher()) {
                        EventBus.getDefault().post(new EventMessage<>("notification.add.teacher"));
                        RedPoint point = new RedPoint("notification_add_teacher", 1);
                        EventBus.getDefault().post(new EventMessage<>("red_point", point));
                    }
                    if (LetuUtils.isCurrentBuildRoleParent()) {
                        RedPoint point = new RedPoint("notification_add_parent", 1);
                        EventBus.getDefault().post(new EventMessage<>("red_point", point));
                    }
                }
                if ("notification-create".equals(type)) {
                    NotificationData.WSNotification wsNotification = GsonHelper.THIS.getGson().fromJson(content, NotificationData.WSNotification.class);
                } else if ("notification-delete".equals(type)) {
                    NotificationData.WSNotification wsNotification = GsonHelper.THIS.getGson().fromJson(content, NotificationData.WSNotification.class);
                } else if ("login-failed".equals(type)) {
                }
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                synchronized (WebSocketBinder.this) {
                    // Clears the field only if it still points at this client, so a replaced
                    // client that closes late does not wipe out its successor.
                    if (mWebSocketClient == this) mWebSocketClient = null;
                }
            }

            @Override
            public void onError(Exception e) {
            }
        };
        // Stored under the binder's lock, the same lock onClose takes, so a stale client's close
        // cannot interleave with the swap.
        synchronized (this) {
            mWebSocketClient = client;
        }
        client.connect();
    }
}
