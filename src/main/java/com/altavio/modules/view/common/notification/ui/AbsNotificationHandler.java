package com.altavio.modules.view.common.notification.ui;

import android.content.Context;

import com.altavio.modules.pojo.notification.NotificationData;

import java.util.HashMap;

/**
 * notification 内容控制器基类
 *
 * 对于类型 Holder, 如果 customUI 不返回 false, 可以为这个类型划拨一个布局用以显示额外的Notification data
 * 控制器将以 action 为键保存需要的控制器
 *
 * @param <VH>     Holder 类型
 * @param <TARGET> data 类型
 */
public abstract class AbsNotificationHandler<VH, TARGET> {
    private NotificationData mData;
    private NotificationData.Notification mNotification;
    Context mContext;
    private HashMap<String, AbsNotificationActionContentHandler<VH, TARGET>> mContentMap = new HashMap<>();

    /**
     * handleContent runs inside this constructor, before any subclass field initializers. A
     * subclass filling the map must not depend on its own fields.
     */
    AbsNotificationHandler(Context context, NotificationData data) {
        mData = data;
        mContext = context;
        handleContent(mContentMap);
    }

    public void setNotification(NotificationData.Notification mNotification) {
        this.mNotification = mNotification;
    }

    public HashMap<String, AbsNotificationActionContentHandler<VH, TARGET>> getContentMap() {
        return mContentMap;
    }

    public Context getContext() {
        return mContext;
    }

    public String getString(int resId, Object... objects) {
        return mContext.getString(resId, objects);
    }

    public NotificationData getData() {
        return mData;
    }

    /**
     * The position indexes mData.notifications directly. A position out of range throws
     * IndexOutOfBoundsException rather than returning null.
     */
    public NotificationData.Notification getNotification(int position){
        return mData.notifications.get(position);
    }

    /**
     * 对应 action 的内容
     * <p>
     * 可能为一句话, 也可能为时间
     *
     * @param action
     * @return
     */
    String getContent(String action, int position) {
        // An action with no registered handler renders as an empty string.
        if (mContentMap.containsKey(action)) {
            return mContentMap.get(action).handleContent(position);
        }
        return "";
    }

    /**
     * 处理 content map, 用以控制 content 和 ui
     */
    abstract void handleContent(HashMap<String, AbsNotificationActionContentHandler<VH, TARGET>> contentMap);

    /**
     * 获取 target
     *
     * target 的类型由具体实现决定
     */
    abstract TARGET getTarget(int position);

    /**
     * 控制消息显示
     * <p>
     * 根据 action 显示不一样的内容
     *
     * @param holder     绘制消息的容器
     * @param position 第几个 Notification
     */
    public abstract void handle(VH holder, int position);

}
