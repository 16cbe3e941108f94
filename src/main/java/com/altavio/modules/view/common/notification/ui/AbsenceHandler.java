/*
 * Draws absence notifications into NotificationViewHolder.Absence rows. The base constructor calls
 * handleContent, which registers one content handler per absence action. handle then looks up the
 * row's action, fills the content text through getContent, resets the extra widgets and writes a
 * date line. When the matching handler asks for custom UI, it redraws name, avatar and times, and
 * a click opens the absence detail. Each row's absence is resolved on demand from the absences map
 * of the shared NotificationData, and users and schools come from the same data's maps.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.NotificationAbsence;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * 处理类型为 absence 的notification
 *
 * <p>
 * 正常绘制会绘制 title, datetime
 * 需要额外绘制的会实现对应的接口
 */
public class AbsenceHandler extends AbsNotificationHandler<NotificationViewHolder.Absence, NotificationAbsence> {

    /**
     * Calling the base constructor is what fills the content map, so all five action handlers
     * exist before handle is first called.
     */
    AbsenceHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Absence holder, int position) {
        // The handler is null when the action is none of the five registered; then getContent
        // yields an empty string and no custom UI is drawn.
        AbsNotificationActionContentHandler<NotificationViewHolder.Absence, NotificationAbsence>
                handler = getContentMap().get(getNotification(position).action);
        NotificationData.Notification notification = getNotification(position);

        // Visibility is reset on every bind because the handlers below turn contentTimeText and
        // ivRight on and the cancel handler hides contentText. Without the reset, a holder bound
        // earlier would keep what the previous row left.
        holder.contentText.setVisibility(View.VISIBLE);
        // The content string is parsed as HTML, so markup in server text or string resources is
        // rendered rather than shown literally.
        holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));
        holder.contentTimeText.setVisibility(View.GONE);
        holder.ivRight.setVisibility(View.GONE);

        // The target is looked up in absences by target_id. A missing entry gives null, and then
        // only the date is drawn.
        NotificationAbsence target = getTarget(position);

        // 如果请假是 normal 类型
        if (target == null || "normal".equals(target.obj_label)) {
            // A ParseException on created_at is swallowed, leaving dateTimeText with whatever it
            // held before.
            try {
                holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(notification.created_at, 5));
            } catch (ParseException ignored) {}
        } else {
            // Other absences add the school name looked up by school_id; an unknown school falls
            // back to the date alone.
            School school = getData().schools.get(target.school_id);
            try {
                if (school != null) {
                    holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name,
                            DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5),
                            school.name));
                } else {
                    holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(notification.created_at, 5));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Custom drawing needs a registered handler that opts in and a resolved target, since the
        // handlers read target fields. It runs after the date line, so the approve and disapprove
        // handlers can overwrite that line.
        if (handler != null && handler.customUI() && target != null) {
            handler.handleUI(holder, getTarget(position), position);
        }

        // The listener is replaced on each bind. It resolves the target again at click time, so
        // tapping a row whose absence is missing does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationAbsence clicked = getTarget(position);
                if (clicked != null) {
                    AbsenceDetailActivity.Companion.openAbsenceDetailActivity(getContext(),
                            clicked.id);
                }
            }
        });
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Absence, NotificationAbsence>> contentMap) {
        // Keys are the notification action strings; an action not listed here gets empty content
        // and only the default drawing.
        contentMap.put("add_absence", new AddAbsenceHandler());
        contentMap.put("cancel_absence", new CancelAbsenceHandler());
        contentMap.put("approve_absence", new ApproveAbsenceHandler());
        contentMap.put("disapprove_absence", new DisapproveAbsenceHandler());
        contentMap.put("absence_end", new EndAbsenceActionHandler());
    }

    @Override
    NotificationAbsence getTarget(int position) {
        // Each call is a fresh map lookup, not a cached value; handle and the handlers call it
        // several times per bind and again on click.
        return getData().absences.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    private class AddAbsenceHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Absence,
            NotificationAbsence> {
        @Override
        String handleContent(int position) {

            if (getNotification(position) == null) {
                return "";
            } else {
                // Returns the fixed leave-time label; the actual begin and end times are drawn by
                // handleUI.
                return getString(R.string.leave_time);
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }

        @Override
        public void handleUI(NotificationViewHolder.Absence holder, NotificationAbsence target, int position) {

            // The requester is the notification's source user; without both that user and the
            // absence, the row keeps only the default drawing.
            User sourceUser = getData().users.get(getNotification(position).source.source_id);

            if (sourceUser != null && target != null) {

                // Begin and end are formatted separately and stacked on two lines in
                // contentTimeText, which handle hid and this handler turns back on.
                String content_time_left = DateTimeUtils.getBeginOrEndAtTime(target.begin_at);
                String content_time_right = DateTimeUtils.getBeginOrEndAtTime(target.end_at);

                holder.contentTimeText.setVisibility(View.VISIBLE);
                holder.ivRight.setVisibility(View.VISIBLE);
                holder.contentTimeText.setText(content_time_left + "\n" + content_time_right);

                // Only type "affair" gets the affair label; any other type, including null, is
                // labelled as sick leave.
                if ("affair".equals(target.type)) {
                    holder.nameText.setText(sourceUser.name + " " + getString(R.string.attendance_affair_leave));
                } else {
                    holder.nameText.setText(sourceUser.name + " " + getString(R.string.attendance_sick_leave));
                }

                sourceUser.displayUserAvatar(holder.avatarImage);
            }
        }
    }

    private class CancelAbsenceHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Absence,
            NotificationAbsence> {
        @Override
        String handleContent(int position) {
            // A normal cancel has no content text, and handleUI also hides the view. Other cancels
            // show the server content as-is, without the language switch used by approve.
            if (getTarget(position) != null && "normal".equals(getTarget(position).obj_label)) {
                return "";
            } else {
                return getNotification(position).content;
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }

        @Override
        public void handleUI(NotificationViewHolder.Absence holder, NotificationAbsence target, int position) {
            User sourceUser = getData().users.get(getNotification(position).source.source_id);

            // Normal cancels are drawn as a person event, with name plus a cancel label and the
            // user's avatar. Other cancels show the school logo, or the default school avatar when
            // the school or its logo is missing.
            if ("normal".equals(target.obj_label)) {
                holder.contentText.setVisibility(View.GONE);

                if (sourceUser != null && target != null) {
                    // Same rule as add: "affair" picks cancel_leave, anything else
                    // cancel_sick_leave.
                    if ("affair".equals(target.type)) {
                        holder.nameText.setText(sourceUser.name + " " + mContext.getString(R.string.cancel_leave));
                    } else {
                        holder.nameText.setText(sourceUser.name + " " + mContext.getString(R.string.cancel_sick_leave));
                    }

                    sourceUser.displayUserAvatar(holder.avatarImage);
                }
            } else {
                holder.contentText.setVisibility(View.VISIBLE);

                School school = getData().schools.get(target.school_id);
                if (school != null && !StringUtils.isEmpty(school.logo)) {
                    GlideHelper.displayWithRoundShape(getContext(), school.logo, holder.avatarImage);
                } else {
                    GlideHelper.displayWithRoundShape(getContext(), LetuUtils.getDefaultSchoolAvatar(), holder.avatarImage);
                }

            }
        }
    }

    private class ApproveAbsenceHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Absence,
            NotificationAbsence> {
        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            // Normal absences get a fixed localized sentence: "sick" picks the sick string and any
            // other type the affair one. Otherwise server text is used. Locale.CHINA's language is
            // "zh", so any zh default locale, such as zh_TW, gets content, and every other
            // language gets content_en.
            if (getTarget(position) != null && "normal".equals(getTarget(position).obj_label)) {
                if ("sick".equals(getTarget(position).type)) {
                    return getString(R.string.absence_sick_has_been_approved);
                } else {
                    return getString(R.string.absence_affair_has_been_approved);
                }
            } else {
                return Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage()) ? notification.content : notification.content_en;
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }

        @Override
        public void handleUI(NotificationViewHolder.Absence holder, NotificationAbsence target, int position) {
            // handle only calls this with a non-null target, so school_id can be read directly.
            School school = getData().schools.get(target.school_id);
            holder.ivRight.setVisibility(View.VISIBLE);

            User sourceUser = getData().users.get(getNotification(position).source.source_id);
            // When the source user is not in the payload, the approver is taken from OrgCache by
            // approved_by, so the row can still show a name and avatar.
            if (sourceUser == null) {
                sourceUser = OrgCache.THIS.getUserCacheById(target.approved_by);
            }

            if (sourceUser != null) {
                holder.nameText.setText(sourceUser.name);
                sourceUser.displayUserAvatar(holder.avatarImage);
            }

            // This rewrites the date line handle already set, adding the school name even for
            // normal absences, which handle drew with the date only.
            if (school != null) {
                try {
                    holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name,
                            DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5),
                            school.name));
                } catch (ParseException ignored) {}
            }
        }
    }

    /**
     * Mirrors the approve handler with the disapproved strings; unlike it, handleContent first
     * returns "" for a null notification.
     */
    private class DisapproveAbsenceHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Absence,
            NotificationAbsence> {
        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            if (notification == null) {
                return "";
            }
            if (getTarget(position) != null && "normal".equals(getTarget(position).obj_label)) {

                if ("sick".equals(getTarget(position).type)) {
                    return getString(R.string.absence_sick_has_been_disapproved);
                } else {
                    return getString(R.string.absence_affair_has_been_disapproved);
                }
            } else {
                // Same language rule as approve: a "zh" default language gets content, any other
                // gets content_en.
                return Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage()) ? notification.content : notification.content_en;
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }

        @Override
        public void handleUI(NotificationViewHolder.Absence holder, NotificationAbsence target, int position) {

            School school = getData().schools.get(target.school_id);
            holder.ivRight.setVisibility(View.VISIBLE);

            // Same approver fallback through OrgCache as in the approve handler.
            User sourceUser = getData().users.get(getNotification(position).source.source_id);
            if (sourceUser == null) {
                sourceUser = OrgCache.THIS.getUserCacheById(target.approved_by);
            }

            if (sourceUser != null) {
                holder.nameText.setText(sourceUser.name);
                sourceUser.displayUserAvatar(holder.avatarImage);
            }

            if (school != null) {
                try {
                    holder.dateTimeText.setText(getString(R.string.notification_date_and_school_name,
                            DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5),
                            school.name));
                } catch (ParseException ignored) {}
            }
        }
    }

    /**
     * For an absence end, the content is the server text with no language switch, and the avatar
     * follows the normal/other split used by cancel.
     */
    private class EndAbsenceActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Absence,
            NotificationAbsence> {
        @Override
        String handleContent(int position) {
            NotificationData.Notification notification = getNotification(position);
            if (notification == null) {
                return "";
            } else {
                return notification.content;
            }

        }

        @Override
        public boolean customUI() {
            return true;
        }

        @Override
        public void handleUI(NotificationViewHolder.Absence holder, NotificationAbsence target, int position) {
            // Normal ends show the source user's name and avatar. Other ends set only the school
            // logo or the default, leaving nameText as it was.
            if ("normal".equals(target.obj_label)) {
                User sourceUser = getData().users.get(getNotification(position).source.source_id);
                if (sourceUser != null) {
                    holder.nameText.setText(sourceUser.name);
                    sourceUser.displayUserAvatar(holder.avatarImage);
                }
            } else {
                School school = getData().schools.get(target.school_id);
                if (school != null && !StringUtils.isEmpty(school.logo)) {
                    GlideHelper.displayWithRoundShape(getContext(), school.logo, holder.avatarImage);
                } else {
                    GlideHelper.displayWithRoundShape(getContext(), LetuUtils.getDefaultSchoolAvatar(), holder.avatarImage);
                }
            }
        }

    }

}
