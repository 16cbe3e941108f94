/*
 * Routes notifications to their row binders by target label. The constructor builds one handler
 * per label, all sharing the same context and notification data, and a second map from label to
 * view type constant. getNotificationHandler returns the shared handler for a notification's label
 * after handing it that notification, so one instance serves every row with that label and is
 * given the current notification before it is returned. For example, the label gallery yields the
 * GalleryHandler and view type 4.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;

import com.altavio.modules.pojo.notification.NotificationData;

import java.util.HashMap;
import java.util.Map;

public class NotificationAdapterHelper {
    public static final int VIEW_TYPE_BULLETIN = 7;
    public static final int VIEW_TYPE_ABSENT = 0;
    public static final int VIEW_TYPE_COMMON = 0;
    public static final int VIEW_TYPE_READLOG = 1;
    public static final int VIEW_TYPE_ABSENCE = 8;
    public static final int VIEW_TYPE_GALLERY = 4;
    public static final int VIEW_TYPE_KITH_INVITATION = 3;
    public static final int VIEW_TYPE_CLASS = 5;
    public static final int VIEW_TYPE_RECORD = 6;
    public static final int VIEW_TYPE_CLASS_INVITATION = 2;
    public static final int VIEW_TYPE_JOIN_SCHOOL = 13;
    public static final int VIEW_TYPE_DAILY_STATE = 10;
    public static final int VIEW_TYPE_SCHOOL = 11;

    public static final int VIEW_TYPE_USER = 12;

    public static final int VIEW_TYPE_LESSON = 14;
    public static final int VIEW_TYPE_REPORT = 15;

    public static final int VIEW_TYPE_ENTRUSTMENT = 9;

    /**
     * Handler per target label; each instance is reused for all notifications with that label.
     */
    private Map<String, AbsNotificationHandler> mMap = new HashMap<>();
    /**
     * View type per target label; it holds the same fifteen labels as the handler map.
     */
    private Map<String, Integer> mViewTypeMap = new HashMap<>();

    public NotificationAdapterHelper(Context context, NotificationData data) {
        initHandlerMap(context, data);
        initViewType();
    }

    private void initHandlerMap(Context context, NotificationData data) {
        mMap.put("absence", new AbsenceHandler(context, data));
        mMap.put("bulletin", new BulletinHandler(context, data));
        mMap.put("dailyreadlog", new ReadLogHandler(context, data));
        mMap.put("class", new ClassHandler(context, data));
        mMap.put("school", new SchoolHandler(context, data));
        mMap.put("record", new RecordHandler(context, data));
        mMap.put("gallery", new GalleryHandler(context, data));
        mMap.put("class_invitation", new ClassInvitationHandler(context, data));
        mMap.put("join_school_application", new JoinSchoolApplicationHandler(context, data));
        mMap.put("kith_invitation", new KithInvitationHandler(context, data));
        mMap.put("dailystate", new DailyStateHandler(context, data));
        mMap.put("user", new UserHandler(context, data));
        mMap.put("lesson", new LessonHandler(context, data));
        mMap.put("report", new ReportHandler(context, data));
        mMap.put("entrustment", new EntrustmentHandler(context, data));
    }

    private void initViewType() {
        mViewTypeMap.put("dailyreadlog", VIEW_TYPE_READLOG);
        mViewTypeMap.put("absence", VIEW_TYPE_ABSENCE);
        mViewTypeMap.put("gallery", VIEW_TYPE_GALLERY);
        mViewTypeMap.put("kith_invitation", VIEW_TYPE_KITH_INVITATION);
        mViewTypeMap.put("class", VIEW_TYPE_CLASS);
        mViewTypeMap.put("record", VIEW_TYPE_RECORD);
        mViewTypeMap.put("class_invitation", VIEW_TYPE_CLASS_INVITATION);
        mViewTypeMap.put("join_school_application", VIEW_TYPE_JOIN_SCHOOL);
        mViewTypeMap.put("bulletin", VIEW_TYPE_BULLETIN);
        mViewTypeMap.put("entrustment", VIEW_TYPE_ENTRUSTMENT);
        mViewTypeMap.put("dailystate", VIEW_TYPE_DAILY_STATE);
        mViewTypeMap.put("school", VIEW_TYPE_SCHOOL);
        mViewTypeMap.put("user", VIEW_TYPE_USER);
        mViewTypeMap.put("lesson", VIEW_TYPE_LESSON);
        mViewTypeMap.put("report", VIEW_TYPE_REPORT);
    }

    public int getViewType(String target) {
        // Looks up the constant by target label, so dailystate returns 10.
        return mViewTypeMap.get(target);
    }

    // 根据通知的类型获取通知的Handler，Handler中包含了更新UI的逻辑
    public AbsNotificationHandler getNotificationHandler(NotificationData.Notification notification) {
        // A label with no handler returns null without changing any handler.
        AbsNotificationHandler handler = mMap.get(notification.target.target_label);
        if (handler != null) {
            handler.setNotification(notification);
        }
        return handler;
    }
}
