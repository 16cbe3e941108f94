// Stand-in for the JPush SDK's NotificationMessage (a shown push notification).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
