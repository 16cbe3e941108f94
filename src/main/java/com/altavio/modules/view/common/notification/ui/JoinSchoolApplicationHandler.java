/*
 * Binds a school-join application row to a SchoolInvitation holder. handle reads the applicant and
 * the application record from the notification data, shows the applicant's name with an identity
 * label, the reason and a date, then resets the approve, reject and state views and lets the
 * action's content handler set them from the application's status. Approve and reject taps are
 * counted through StatisticHelper and posted on the EventBus with the row position. Only the
 * teacher_apply_join_school action has a registered handler.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.view.View;

import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.notification.JoinSchoolApplicationData;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;

import java.text.ParseException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JoinSchoolApplicationHandler extends AbsNotificationHandler<NotificationViewHolder.SchoolInvitation, JoinSchoolApplicationData> {

    JoinSchoolApplicationHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.SchoolInvitation holder, final int position) {
        // source_id is parsed as an int to find the applicant; when no user is found, name, avatar
        // and date are left as before while the reason and buttons are still bound.
        User user = getData().users.get(Integer.parseInt(getNotification(position).source.source_id));
        if (user != null) {
            // The identity comes from the action's content handler: with child name Lin and
            // identity X the name reads "Lin (X)", and an empty identity shows the name alone.
            String identity = getContentMap().get(getNotification(position).action).handleIdentity(position);
            if (StringUtils.isNotEmpty(identity)) {
                holder.nameText.setText(String.format("%s (%s)", user.getChildName(), identity));
            } else {
                holder.nameText.setText(user.getChildName());
            }
            user.displayUserAvatar(holder.avatarImage);
            try {
                holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
            } catch (ParseException ignored) {
            }
        }
        holder.contentText.setText(getTarget(position).reason);

        // All three status views are hidden first so a recycled holder starts with none shown; a
        // handler whose customUI is true then turns on the ones its status calls for.
        holder.approvedText.setVisibility(View.GONE);
        holder.rejectedText.setVisibility(View.GONE);
        holder.statedText.setVisibility(View.GONE);

        if (getContentMap().get(getNotification(position).action).customUI()) {
            getContentMap().get(getNotification(position).action).handleUI(holder, getTarget(position), position);
        }

        holder.approvedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "applytoJoinSchool_click", "result", "agree");
                EventBus eventBus = EventBus.getDefault();
                // The payload is the adapter position captured at bind time rather than the
                // application record itself.
                eventBus.post(new EventMessage<>("notification.approve.join.school", position));
            }
        });
        holder.rejectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "applytoJoinSchool_click", "result", "reject");
                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new EventMessage<>("notification.reject.join.school", position));
            }
        });
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.SchoolInvitation, JoinSchoolApplicationData>> contentMap) {
        contentMap.put("teacher_apply_join_school", new TeacherApplyJoinSchool());
    }

    @Override
    JoinSchoolApplicationData getTarget(int position) {
        return getData().join_school_applications.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    public class TeacherApplyJoinSchool extends AbsNotificationActionContentHandler<NotificationViewHolder.SchoolInvitation, JoinSchoolApplicationData> {

        //显示邀请原因
        @Override
        String handleContent(int position) {
            return getTarget(position).reason;
        }

        //显示申请老师的身份
        @Override
        public String handleIdentity(int position) {
            return getString(R.string.teacher);
        }

        @Override
        public void handleUI(NotificationViewHolder.SchoolInvitation holder, JoinSchoolApplicationData target, int position) {
            // An inactive application never shows the buttons: the state text defaults to expired
            // and is replaced only for approved or rejected, so an inactive pending application
            // reads expired.
            if (target.is_active == false) {

                holder.approvedText.setVisibility(View.GONE);
                holder.rejectedText.setVisibility(View.GONE);
                holder.statedText.setVisibility(View.VISIBLE);
                holder.statedText.setText(R.string.hint_expired);

                if ("approved".equals(target.status)) {
                    holder.statedText.setText(R.string.hint_approved);
                } else if ("rejected".equals(target.status)) {
                    holder.statedText.setText(R.string.hint_refused);
                }
                return;
            }


            // For an active application, pending shows both buttons and approved or rejected shows
            // the matching state text; any other status keeps the all-hidden state set in handle.
            if ("pending".equals(target.status)) {
                holder.approvedText.setVisibility(View.VISIBLE);
                holder.rejectedText.setVisibility(View.VISIBLE);
                holder.statedText.setVisibility(View.GONE);
            } else if ("approved".equals(target.status)) {
                holder.approvedText.setVisibility(View.GONE);
                holder.rejectedText.setVisibility(View.GONE);
                holder.statedText.setVisibility(View.VISIBLE);
                holder.statedText.setText(R.string.hint_approved);
            } else if ("rejected".equals(target.status)) {
                holder.approvedText.setVisibility(View.GONE);
                holder.rejectedText.setVisibility(View.GONE);
                holder.statedText.setVisibility(View.VISIBLE);
                holder.statedText.setText(R.string.hint_refused);
            }

        }

        @Override
        public boolean customUI() {
            // Returning true makes handle call handleUI for this action.
            return true;
        }
    }
}
