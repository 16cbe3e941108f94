/*
 * Bound service whose onBind hands every client the same binder, so all of them share one
 * connection holder.
 */
package com.altavio.service.websocket;

import android.app.Service;
import android.content.Intent;

public class WebSocketService extends Service {
    WebSocketBinder mBinder = new WebSocketBinder();

    public WebSocketService() {
    }

    @Override
    public WebSocketBinder onBind(Intent intent) {
        return mBinder;
    }
}
