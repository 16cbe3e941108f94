/*
 * Base for notification routing. The constructor stores the context and extra, then calls the
 * subclass's handleMap to fill the holder map. An override therefore runs before the subclass's
 * own field initializers and constructor body.
 */
package com.altavio.service.websocket.push;

import android.content.Context;
import android.content.Intent;

import com.altavio.modules.pojo.notification.JpushExtra;

import java.util.HashMap;

/**
 * Notification页面跳转抽象类
 */
public abstract class NotificationSkipHandler {
    private HashMap<String, NotificationSkipHolder> hashMap = new HashMap<String, NotificationSkipHolder>();

    JpushExtra mJpushExtra;
    Context mContext;

    NotificationSkipHandler(Context context, JpushExtra jpushExtra) {
        mContext = context;
        mJpushExtra = jpushExtra;
        handleMap(hashMap);
    }

    public HashMap<String, NotificationSkipHolder> getmap() {
        return hashMap;
    }

    public abstract void handleMap(HashMap<String, NotificationSkipHolder> hashMap);

    public JpushExtra getExtra() {
        return mJpushExtra;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP finishes activities
     * above an existing instance of the target.
     */
    void setFlag(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
