package com.altavio.modules.view.common.notification.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.view.common.notification.ui.AbsNotificationHandler;
import com.altavio.modules.view.common.notification.ui.NotificationAdapterHelper;

/**
 * Rows come from the notifications list inside the shared NotificationData. The helper is built on
 * the same object, so view type and binding both read from it.
 */
public class NotificationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private NotificationData mNotificationData;
    private NotificationAdapterHelper mNotificationAdapterHelper;

    public NotificationAdapter(Context context, NotificationData data) {
        mContext = context;
        mNotificationData = data;
        mNotificationAdapterHelper = new NotificationAdapterHelper(mContext, data);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the target label of the notification at this position. The
        // helper turns it into the number switched on in onCreateViewHolder.
        String targetLabel = mNotificationData.notifications.get(position).target.target_label;
        return mNotificationAdapterHelper.getViewType(targetLabel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Several type values share one holder class (Common, Behavior, ClassInvitation). Any
        // value not listed falls back to Common.
        switch (viewType) {
            case 0:
                holder = NotificationViewHolder.Absent.create(mContext);
                break;
            case 1:
                holder = NotificationViewHolder.Behavior.create(mContext);
                break;
            case 2:
                holder = NotificationViewHolder.ClassInvitation.create(mContext);
                break;
            case 3:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case 4:
                holder = NotificationViewHolder.Behavior.create(mContext);
                break;
            case 5:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case 6:
                holder = NotificationViewHolder.Record.create(mContext);
                break;
            case 7:
                holder = NotificationViewHolder.Bulletin.create(mContext);
                break;
            case 8:
                holder = NotificationViewHolder.Absence.create(mContext);
                break;
            case 9:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case 10:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case 11:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case 12:
                holder = NotificationViewHolder.Common.create(mContext);
                break;
            case 13:
                holder = NotificationViewHolder.ClassInvitation.create(mContext);
                break;
            case 14:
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
        // The handler is chosen from the notification itself, not from the view type. It receives
        // whichever holder class onCreateViewHolder built for that type.
        AbsNotificationHandler handler = mNotificationAdapterHelper.getNotificationHandler(notification);
        handler.handle(holder, position);
    }

    @Override
    public int getItemCount() {
        return mNotificationData.notifications.size();
    }
}
