/*
 * Binds a relative-invitation row to a Common holder and opens the relative's info screen on tap.
 * handle finds the inviting user by the notification's source id, sets fixed colours, and fills
 * name, avatar, HTML content and date, while getTarget finds the invitation by target id. The
 * click looks up the first child on the invitation and opens the info activity only while a
 * relation between that child and the inviter is cached, otherwise it shows a toast.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.pojo.notification.KithInvitation;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.modules.view.parent.mine.activity.MineKithInfoActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.ToastUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class KithInvitationHandler extends AbsNotificationHandler<NotificationViewHolder.Common, KithInvitation> {

    KithInvitationHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Common holder, final int position) {
        // sourceId is final so the click listener can use it as the relative's id.
        final int sourceId = Integer.valueOf(getNotification(position).source.source_id);
        User user = getData().users.get(sourceId);
        // Colours are set on every bind, even when the user is missing, so recycled rows get the
        // same colours.
        holder.nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.notification_gray));
        holder.contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.notification_black));
        holder.dateTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.notification_gray));
        if (user != null) {
            holder.nameText.setText(user.name);
            user.displayUserAvatar(holder.avatarImage);
            // The content string from the action handler is parsed as HTML, so markup in it is
            // rendered rather than shown as text.
            holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));

            try {
                holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
            } catch (ParseException ignored) {
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invitation is fetched at click time; no invitation or no child ids makes the
                // tap do nothing.
                KithInvitation kithInvitation = getTarget(position);
                if (kithInvitation == null || kithInvitation.child_ids == null || kithInvitation.child_ids.isEmpty()) {
                    return;
                }
                int childId = kithInvitation.child_ids.get(0);
                // For child_ids [7, 9] only child 7 is checked; a cached relation between 7 and
                // the inviter opens the activity with child_id 7 and kith_id set to the inviter's
                // id.
                if (UserRelationsCache.THIS.getUserRelation(childId, sourceId) != null) {
                    Intent intent = new Intent(mContext, MineKithInfoActivity.class);
                    intent.putExtra("child_id", childId);
                    intent.putExtra("kith_id", sourceId);
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.hint_release_relation));
                }
            }
        });
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Common, KithInvitation>> contentMap) {
        contentMap.put("accept", new AcceptContentHandler());
    }

    @Override
    KithInvitation getTarget(int position) {
        return getData().kith_invitations.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    public class AcceptContentHandler extends AbsNotificationActionContentHandler {

        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            // content is used when the default locale's language is Chinese, content_en for any
            // other language.
            return Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage()) ? notification.content : notification.content_en;
        }
    }
}
