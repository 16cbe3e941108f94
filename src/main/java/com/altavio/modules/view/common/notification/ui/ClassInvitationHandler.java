/*
 * Binds class join requests and their outcomes onto the invitation row, which carries a reason
 * line, an approve button and a status label. getTarget resolves the ClassInvitationUsers record
 * from the notification's source id. handle takes the actor from that record's user field and
 * writes the name, avatar, HTML content and date. It then shows the reason, hides both approval
 * views and lets handlers with customUI decide which approval view appears. The apply handlers map
 * the invitation's expiry and audit_status to either the approve button or a status text. Tapping
 * the button posts the row's position on the event bus. Content strings name the class found
 * through invitation.class_id in the data's classes map.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.notification.ClassInvitationUsers;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.StringUtils;

import java.text.ParseException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ClassInvitationHandler
    extends AbsNotificationHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers> {
  ClassInvitationHandler(Context context, NotificationData data) {
    super(context, data);
  }

  @Override public void handle(final NotificationViewHolder.ClassInvitation holder, final int position) {
    final ClassInvitationUsers invitation = getTarget(position);

    User actor = getData().users.get(invitation.user);

    // Without a resolved actor, the name, avatar, content and date are left unchanged; only the
    // reason and approval views below are updated.
    if (actor != null) {
      // The handler is looked up by the notification's action in the map filled by handleContent.
      // Its identity label is appended in parentheses after the child name.
      String identity = getContentMap().get(getNotification(position).action).handleIdentity(position);

      if (StringUtils.isNotEmpty(identity)) {
        holder.nameText.setText(String.format("%s (%s)", actor.getChildName(), identity));
      } else {
        holder.nameText.setText(actor.getChildName());
      }

      actor.displayUserAvatar(holder.avatarImage);
      holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));

      try {
        holder.dateTimeText.setText(DateTimeUtils.getNotificationDateDuration(
            getNotification(position).created_at, 5));
      } catch (ParseException irgnore) {
      }
    }

    // The reason line is hidden when the invitation has no reason text.
    holder.reason.setVisibility(StringUtils.isEmpty(invitation.reason) ? View.GONE : View.VISIBLE);
    holder.reason.setText(invitation.reason);
    // Both approval views start hidden. An action without custom UI, or a status none of the
    // branches match, therefore shows neither.
    holder.handleApprovedText.setVisibility(View.GONE);
    holder.approvedText.setVisibility(View.GONE);

    if (getContentMap().get(getNotification(position).action).customUI()) {
      getContentMap().get(getNotification(position).action).handleUI(holder, getTarget(position), position);
    }

    // The button only reports the adapter position. The approval itself is left to whichever
    // subscriber handles the notification.approve.invitation.join.class event.
    holder.handleApprovedText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EventBus.getDefault()
            .post(new EventMessage<>("notification.approve.invitation.join.class", Integer.valueOf(position)));
      }
    });
  }

  @Override void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers>> map) {
    map.put("guardian_apply_join_class", new GuardianApplyJoinClass());
    map.put("teacher_apply_join_class", new TeacherApplyJoinClass());
    map.put("approve_class_invitation", new ApproveActionHandler());
    map.put("guardian_accept_join_class", new GuardianAcceptActionHandler());
    map.put("teacher_accept_join_class", new TeacherAcceptActionHandler());
  }

  @Override ClassInvitationUsers getTarget(int position) {
    // The record is keyed by source_id rather than target_id. Integer.valueOf throws
    // NumberFormatException for a non-numeric id.
    return getData().class_invitation_users.get(Integer.valueOf(getNotification(position).source.source_id));
  }

  public class GuardianApplyJoinClass extends AbsNotificationActionContentHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers> {
    @Override String handleContent(int position) {
      // The class name is read from the classes map using the invitation's class_id.
      String className = getData().classes.get(getTarget(position).invitation.class_id).name;
      return getString(R.string.notification_invitation_join_class, className);
    }

    @Override public String handleIdentity(int position) {
      // An invitation role of 1 is labelled teacher; any other value is labelled student.
      if (getTarget(position).invitation.role == 1) {
        return getString(R.string.teacher);
      } else {
        return getString(R.string.student);
      }
    }

    @Override public void handleUI(NotificationViewHolder.ClassInvitation holder, ClassInvitationUsers invitation,
        int position) {
      // An expired invitation shows the expired hint unless audit_status is approved or rejected,
      // which take precedence. For example, an expired and approved request shows the approved
      // hint.
      if (invitation.is_expired) {
        holder.handleApprovedText.setVisibility(View.GONE);
        holder.approvedText.setVisibility(View.VISIBLE);
        holder.approvedText.setText(R.string.hint_expired);
        if ("approved".equals(invitation.audit_status)) {
          holder.approvedText.setText(R.string.hint_approved);
        } else if ("rejected".equals(invitation.audit_status)) {
          holder.approvedText.setText(R.string.hint_refused);
        }
      } else if ("pending".equals(invitation.audit_status)) {
        holder.handleApprovedText.setVisibility(View.VISIBLE);
        holder.approvedText.setVisibility(View.GONE);
      } else if ("approved".equals(invitation.audit_status)) {
        holder.handleApprovedText.setVisibility(View.GONE);
        holder.approvedText.setVisibility(View.VISIBLE);
        holder.approvedText.setText(R.string.hint_approved);
      } else if ("rejected".equals(invitation.audit_status)) {
        holder.handleApprovedText.setVisibility(View.GONE);
        holder.approvedText.setVisibility(View.VISIBLE);
        holder.approvedText.setText(R.string.hint_refused);
      }
    }

    @Override public boolean customUI() {
      return true;
    }
  }

  public class TeacherApplyJoinClass extends AbsNotificationActionContentHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers> {
    @Override String handleContent(int position) {
      String className = getData().classes.get(getTarget(position).invitation.class_id).name;
      return getString(R.string.notification_invitation_join_class, className);
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.teacher);
    }

    @Override public void handleUI(NotificationViewHolder.ClassInvitation holder, ClassInvitationUsers invitation,
        int position) {
      // Unlike GuardianApplyJoinClass, expiry wins over audit_status here, so an expired but
      // approved teacher request still reads expired.
      if (invitation.is_expired) {
        holder.handleApprovedText.setVisibility(View.GONE);
        holder.approvedText.setVisibility(View.VISIBLE);
        holder.approvedText.setText(R.string.hint_expired);
      } else if ("pending".equals(invitation.audit_status)) {
        holder.handleApprovedText.setVisibility(View.VISIBLE);
        holder.approvedText.setVisibility(View.GONE);
      } else if ("approved".equals(invitation.audit_status)) {
        holder.handleApprovedText.setVisibility(View.GONE);
        holder.approvedText.setVisibility(View.VISIBLE);
        holder.approvedText.setText(R.string.hint_approved);
      } else if ("rejected".equals(invitation.audit_status)) {
        holder.handleApprovedText.setVisibility(View.GONE);
        holder.approvedText.setVisibility(View.VISIBLE);
        holder.approvedText.setText(R.string.hint_refused);
      }
    }

    @Override public boolean customUI() {
      return true;
    }
  }

  /**
   * The content names the class that approved the join. Both approval views stay hidden, matching
   * the defaults set in handle.
   */
  public class ApproveActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers> {
    @Override String handleContent(int position) {
      String className = getData().classes.get(getTarget(position).invitation.class_id).name;
      return getString(R.string.notification_join_class_approve, className);
    }

    @Override public void handleUI(NotificationViewHolder.ClassInvitation holder, ClassInvitationUsers invitation, int position) {
      holder.approvedText.setVisibility(View.GONE);
      holder.handleApprovedText.setVisibility(View.GONE);
    }

    @Override public boolean customUI() {
      return true;
    }
  }

  /**
   * The accept handlers only supply content and an identity label. They do not override customUI,
   * so whether handleUI runs for them is decided by the base class default.
   */
  public class GuardianAcceptActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers> {
    @Override String handleContent(int position) {
      String className = getData().classes.get(getTarget(position).invitation.class_id).name;
      return getString(R.string.notification_join_class, className);
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.student);
    }
  }

  public class TeacherAcceptActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.ClassInvitation, ClassInvitationUsers> {
    @Override String handleContent(int position) {
      String className = getData().classes.get(getTarget(position).invitation.class_id).name;
      return getString(R.string.notification_join_class, className);
    }

    @Override public String handleIdentity(int position) {
      return getString(R.string.teacher);
    }
  }
}
