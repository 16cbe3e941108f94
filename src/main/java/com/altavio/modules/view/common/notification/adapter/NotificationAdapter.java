/*
 * Feeds a RecyclerView from the notifications list inside one NotificationData, with a
 * NotificationAdapterHelper built over the same data making the per-row decisions. For each
 * position the helper maps the notification's target label to a view-type int. onCreateViewHolder
 * turns that int into one of the NotificationViewHolder layouts. At bind time the helper supplies
 * a handler object that fills the holder. Positions index straight into notifications, so that
 * list must not change without the adapter being told.
 */
package com.altavio.modules.view.common.notification.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.view.common.notification.ui.AbsNotificationHandler;
import com.altavio.modules.view.common.notification.ui.NotificationAdapterHelper;

public class NotificationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Shared with the helper; getItemCount, getItemViewType and onBindViewHolder all read its
     * notifications list, so the three stay in step.
     */
    private NotificationData mNotificationData;
    private NotificationAdapterHelper mNotificationAdapterHelper;

    public NotificationAdapter(Context context, NotificationData data) {
        mContext = context;
        mNotificationData = data;
        mNotificationAdapterHelper = new NotificationAdapterHelper(mContext, data);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on target.target_label of the row's notification; nothing else in
        // the notification is consulted.
        String targetLabel = mNotificationData.notifications.get(position).target.target_label;
        return mNotificationAdapterHelper.getViewType(targetLabel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Several types share a layout: read log and gallery both use Behavior, and join-school
        // reuses ClassInvitation. Kith invitation, class, entrustment, daily state, school and
        // user all use Common. Any int that matches no case also falls back to Common, so holder
        // is never returned null.
        switch (viewType) {
            case NotificationAdapterHelper.VIEW_TYPE_ABSENT:
                holder = NotificationViewHolder.Absent.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_READLOG:
                holder = NotificationViewHolder.Behavior.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_CLASS_INVITATION:
                holder = NotificationViewHolder.ClassInvitation.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_KITH_INVITATION:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_GALLERY:
                holder = NotificationViewHolder.Behavior.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_CLASS:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_RECORD:
                holder = NotificationViewHolder.Record.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_BULLETIN:
                holder = NotificationViewHolder.Bulletin.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_ABSENCE:
                holder = NotificationViewHolder.Absence.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_ENTRUSTMENT:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_DAILY_STATE:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_SCHOOL:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_USER:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_JOIN_SCHOOL:
                holder = NotificationViewHolder.ClassInvitation.create(mContext);
                break;
            case NotificationAdapterHelper.VIEW_TYPE_LESSON:
                holder = NotificationViewHolder.Lesson.create(mContext);
                break;
            default:
                holder = NotificationViewHolder.Common.create(mContext);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationData.Notification notification = mNotificationData.notifications.get(position);
        // The handler is chosen from the notification itself rather than from the holder, so it
        // has to work with whichever holder class onCreateViewHolder produced for the same label.
        AbsNotificationHandler handler = mNotificationAdapterHelper.getNotificationHandler(notification);
        handler.handle(holder, position);
    }

    @Override
    public int getItemCount() {
        return mNotificationData.notifications.size();
    }
}
