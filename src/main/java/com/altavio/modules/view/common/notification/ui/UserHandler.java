/*
 * Binds user-related notifications into a UserHolder row. handle() sets nothing itself and leaves
 * all binding to the handler for the row's action. add_guardian shows the sender, a message naming
 * the target user and a relative time. create_child shows the child from source_id with a right
 * arrow and no time. Clicking a create_child row opens the invite QR screen if the child is still
 * among the current user's children, and shows a toast otherwise.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.modules.view.parent.mine.activity.MineInviteQrActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class UserHandler extends AbsNotificationHandler<NotificationViewHolder.UserHolder, User> {
    UserHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.UserHolder holder, int position) {
        // Every visible field of the row comes from the handler's handleUI; an action whose
        // handler has no custom UI leaves the reused row as it was.
        AbsNotificationActionContentHandler handler = getContentMap().get(getNotification(position).action);
        if (handler.customUI()){
            handler.handleUI(holder, getTarget(position), position);
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.UserHolder, User>> contentHandlerMap) {
        contentHandlerMap.put("add_guardian",new AddGuardianHandler());
        contentHandlerMap.put("create_child",new CreateChildHandler());
    }

    @Override
    User getTarget(int position) {
       // target_id is parsed to an Integer key into the payload's users map; unknown ids give
       // null.
       return getData().users.get(Integer.valueOf(getNotification(position).target.target_id));
    }


    private class AddGuardianHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.UserHolder, User>{

        @Override
        String handleContent(int position) {
            // The target user is the one added as guardian; the message is empty when that user is
            // not in the payload.
            User target = getTarget(position);
            if (target == null){
                return "";
            }else {
                return getString(R.string.add_guardian, target.getName());
            }
        }

        @Override
        public void handleUI(NotificationViewHolder.UserHolder holder, User target, int position) {
            // The sender is looked up only in the payload, with no cache fallback. A missing
            // sender leaves the row's views as bound before; the click listener is always cleared.
            holder.itemView.setOnClickListener(null);
            User sender = getData().users.get(Integer.valueOf(getNotification(position).sender));
            if (sender != null){
                holder.nameText.setText(sender.name);
                sender.displayUserAvatar(holder.avatarImage);
                holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));
                // add_guardian and create_child share this holder type and use opposite settings,
                // so both views are set on every bind.
                holder.dateTimeText.setVisibility(View.VISIBLE);
                holder.ivRight.setVisibility(View.GONE);
                try {
                    holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
                } catch (ParseException e) {
                }
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }


    private class CreateChildHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.UserHolder, User>{

        @Override
        String handleContent(int position) {
            return mContext.getString(R.string.sys_notification_create_child_content) ;
        }

        @Override
        public void handleUI(NotificationViewHolder.UserHolder holder, User target, int position) {
            // An empty source_id or an unknown child returns early, leaving the name, content and
            // any click listener from a previous binding in place.
            String source_id = getNotification(position).source.source_id;
            if (StringUtils.isEmpty(source_id)){
                return;
            }
            final User child = getData().users.get(Integer.valueOf(source_id));
            if (child == null){
                return ;
            }
            holder.nameText.setText(child.getChildName());
            child.displayUserAvatar(holder.avatarImage);
            // Plain text is set here, unlike add_guardian, which renders HTML.
            holder.contentText.setText(handleContent(position));
            holder.dateTimeText.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is checked against OrgCache when the row is tapped, so a child
                    // removed after binding shows the toast instead of opening the screen.
                    if (!OrgCache.THIS.getMyChildrenId().contains(child.id)){
                        ToastUtils.showToast(mContext, getString(R.string.hint_kid_has_beed_deleted_by_guardian));
                    }else {
                        Intent it = new Intent(mContext, MineInviteQrActivity.class);
                        ArrayList<Integer> childIds = new ArrayList<>();
                        childIds.add(child.id);
                        // The QR screen receives a one-element id list plus a guardian flag set to
                        // true.
                        it.putIntegerArrayListExtra("child_ids", childIds);
                        it.putExtra("is_guardian", true);
                        mContext.startActivity(it);
                    }
                }
            });
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }
}
