/*
 * One routing action per notification type, called to open its screen.
 */
package com.altavio.service.websocket.push;

/**
 * Notification页面跳转接口方法
 */
public interface NotificationSkipHolder {
    void openActivity();
}
