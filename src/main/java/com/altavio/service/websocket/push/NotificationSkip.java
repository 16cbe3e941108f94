/*
 * Maps the type string of a push notification's extra data to a holder that opens the matching
 * screen. The base class calls handleMap while it is being constructed, filling its map with one
 * inner holder per type. A caller then takes a holder from getmap() and calls openActivity(). Each
 * holder reads the shared JpushExtra and Context from the base, builds an Intent from the extra's
 * ids and action, marks it with setFlag and starts it. Most holders that branch on the action send
 * unhandled actions to otherOpenActivity, which opens the system message list for the current
 * role.
 */
package com.altavio.service.websocket.push;

import android.content.Context;
import android.content.Intent;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.pojo.notification.Entrustment;
import com.altavio.modules.pojo.notification.JpushExtra;
import com.altavio.modules.pojo.notification.NotificationAbsence;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity;
import com.altavio.modules.view.common.bulletin.activity.BulletinDetailActivity;
import com.altavio.modules.view.common.lesson.activity.LessonDetailWebActivity;
import com.altavio.modules.view.common.more.activity.EntrustmentPageActivity;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.common.report.activity.TeacherRecordReportActivity;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.modules.view.parent.analysis.activity.AnalysisReadReportActivity;
import com.altavio.modules.view.parent.analysis.activity.AnalysisReportActivity;
import com.altavio.modules.view.parent.message.activity.MessageBulletinActivity;
import com.altavio.modules.view.parent.message.activity.MessageSystemActivity;
import com.altavio.modules.view.parent.mine.activity.MineInviteQrActivity;
import com.altavio.modules.view.parent.mine.activity.MineKithInfoActivity;
import com.altavio.modules.view.teacher.attendance.activity.ClassAttendanceActivity;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageSystemActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notification页面跳转
 */
public class NotificationSkip extends NotificationSkipHandler {

    /**
     * Assigned after the super constructor has already built the holder map, so it is still null
     * while handleMap runs.
     */
    public School.SchoolConfig mSchoolConfig;

    public NotificationSkip(Context context, JpushExtra extra) {
        super(context, extra);
        mSchoolConfig = LetuUtils.getSchoolConfig();
    }

    @Override
    public void handleMap(HashMap<String, NotificationSkipHolder> map) {
        map.put("absence", new AbsenceHolder());
        map.put("class", new ClassHolder());
        map.put("dailystate", new DailyStateHolder());
        map.put("record", new RecordHolder());
        map.put("other", new OthersHolder());
        map.put("class_invitation", new NewMembersHolder());
        map.put("letter", new LetterHolder());
        map.put("lesson", new LessonHolder());
        map.put("bulletin", new BulletinHolder());
        map.put("join_school_application", new JoinSchoolApplication());
        map.put("report", new ReportHoder());
        map.put("kith_invitation", new KithInvitationHolder());
        map.put("dailyreadlog", new ReadLog());
        map.put("user", new UserHolder());
        map.put("entrustment", new EntrustmentHolder());
    }

    /**
     * Opens the entrustment page for target_id, whatever the action.
     */
    private class EntrustmentHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            Entrustment entrustment = new Entrustment();
            // target_id must hold a decimal integer. Integer.parseInt and Integer.valueOf throw
            // NumberFormatException for null or non-numeric text, and no holder in this class
            // catches it.
            entrustment.id = Integer.parseInt(getExtra().target_id);
            Intent intent = EntrustmentPageActivity.getEntrustmentReactActivityIntent(getContext(), entrustment);
            setFlag(intent);
            getContext().startActivity(intent);
        }
    }

    //  缺勤
    private class AbsenceHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            // Parent builds get the generic message list; every other build opens the absence
            // detail for target_id.
            if (LetuUtils.isCurrentBuildRoleParent()) {
                otherOpenActivity();
            } else {
                NotificationAbsence notificationAbsence = new NotificationAbsence();
                notificationAbsence.id = Integer.parseInt(getExtra().target_id);
                Intent intent = AbsenceDetailActivity.Companion.getOpenAbsenceDetailActivityIntent(getContext(), notificationAbsence.id);
                setFlag(intent);
                getContext().startActivity(intent);
            }
        }
    }

    //    班级到离
    private class ClassHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            // Only arrival and leave actions open class attendance; any other class action goes to
            // the role-based message list.
            if ("student_arrive".equals(extra.action)
                    || "student_leave".equals(extra.action)
                    || "parent_arrive".equals(extra.action)) {
                OrgClass oc = new OrgClass();
                // The attendance screen takes its id from target_id but its name from the class
                // cached under org_id. With no cached class, the name is an empty string rather
                // than null.
                oc.id = Integer.parseInt(extra.target_id);
                if (OrgCache.THIS.getClassById(extra.org_id) != null) {
                    oc.name = OrgCache.THIS.getClassById(extra.org_id).name;
                } else oc.name = "";
                Intent notificationSkipIntent = ClassAttendanceActivity.getClassAttendanceActivityIntent(getContext(), oc);
                setFlag(notificationSkipIntent);
                getContext().startActivity(notificationSkipIntent);
            } else {
                otherOpenActivity();
            }
        }
    }

    //    日常状态
    private class DailyStateHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            Intent intent = new Intent(getContext(), MessageSystemActivity.class);
            // Every intent in this class that carries item_position sets it to -1.
            intent.putExtra("item_position", -1);
            setFlag(intent);
            getContext().startActivity(intent);
        }
    }

    //   日常记录
    private class RecordHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // Passes the target and source ids together with their labels, unlike ReadLog, which
            // passes only target_id to the same activity.
            Intent intent = TimelineDetailActivity.Companion.getIntent(context,
                    extra.target_id, extra.target_label,
                    extra.source_id, extra.source_label);
            setFlag(intent);
            context.startActivity(intent);
        }

    }

    //    其他
    private class OthersHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            // Every action of the other type goes to the role-based message list.
            otherOpenActivity();
        }
    }

    //   邀请新成员
    private class NewMembersHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // Approval of a class invitation goes to the generic list. Any other invitation action
            // opens the teacher system messages directly, whatever the current role.
            if ("approve_class_invitation".equals(extra.action)) {
                otherOpenActivity();
            } else {
                Intent intent = TeacherMessageSystemActivity.Companion.getIntent(context);
                intent.putExtra("item_position", -1);
                setFlag(intent);
                context.startActivity(intent);
            }
        }
    }

    //    私信
    private class LetterHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            if ("add_letter".equals(extra.action)) {
                Intent intent = new Intent(context, LetterListActivity.class);
                // For a new letter, source_id is the conversation id and must parse as an integer.
                intent.putExtra("conversation_id", Integer.parseInt(extra.source_id));
                intent.putExtra("is_active", true);
                setFlag(intent);
                context.startActivity(intent);
            } else {
                otherOpenActivity();
            }
        }
    }

    //    课程预约提醒
    private class LessonHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // Only lesson reminders and available bookings open the lesson page. The child and
            // school ids travel as a header map for the web screen, and school-id is left out when
            // extras is null.
            if ("remind_lesson".equals(extra.action)
                    || "available_booking".equals(extra.action)) {

                HashMap<String, String> mHeaders = new HashMap<>();
                // String.valueOf turns a null source_id into the text "null" here instead of
                // failing.
                mHeaders.put("child-id", String.valueOf(extra.source_id));
                if (extra.extras != null) {
                    mHeaders.put("school-id", String.valueOf(extra.extras.school_id));
                }

                Intent intent = new Intent(context, LessonDetailWebActivity.class);
                intent.putExtra("lesson_id", Integer.valueOf(extra.target_id));
                intent.putExtra("header_map", mHeaders);
                setFlag(intent);
                context.startActivity(intent);
            } else {
                otherOpenActivity();
            }
        }
    }

    //    公告
    private class BulletinHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // The branch follows the build role, not the user role. Teacher builds open the
            // bulletin itself with receivers hidden; any other build opens the bulletin list of
            // org_id.
            if (LetuUtils.isCurrentBuildRoleTeacher()) {
                Intent intent = new Intent(context, BulletinDetailActivity.class);
                intent.putExtra("bulletin_id", Integer.valueOf(extra.target_id));
                intent.putExtra("show_receivers", false);
                setFlag(intent);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MessageBulletinActivity.class);
                intent.putExtra("org_id", extra.org_id);
                intent.putExtra("item_position", -1);
                setFlag(intent);
                context.startActivity(intent);
            }
        }
    }

    //    加入校园申请
    private class JoinSchoolApplication implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            getExtra();
            Context context = getContext();
            // Opens the teacher system messages for every join application, whatever the action or
            // role.
            Intent intent = TeacherMessageSystemActivity.Companion.getIntent(context);
            intent.putExtra("item_position", -1);
            setFlag(intent);
            context.startActivity(intent);
        }
    }

    //   报告
    private class ReportHoder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // Each of the three report actions opens its own screen. An unrecognized action opens
            // nothing and, unlike most holders, does not fall back to otherOpenActivity.
            if ("send_report".equals(extra.action)) {
                Intent intent = new Intent(context, AnalysisReportActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("report_id", Integer.valueOf(extra.target_id));
                // send_report needs target_id as the report id and source_id as the child id, and
                // both must parse as integers.
                intent.putExtra("child_id", Integer.valueOf(extra.source_id));
                setFlag(intent);
                context.startActivity(intent);
            } else if ("read_report".equals(extra.action)) {
                Intent intent = new Intent(context, AnalysisReadReportActivity.class);
                intent.putExtra("report_id", Integer.valueOf(extra.target_id));
                setFlag(intent);
                context.startActivity(intent);
            } else if ("record_report".equals(extra.action)) {
                Intent intent = new Intent(context, TeacherRecordReportActivity.class);
                intent.putExtra("report_id", Integer.valueOf(extra.target_id));
                setFlag(intent);
                context.startActivity(intent);
            }
        }
    }

    //    邀请亲友
    private class KithInvitationHolder implements NotificationSkipHolder {
        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            Intent intent = new Intent(context, MineKithInfoActivity.class);
            // Without extras or child ids, nothing opens and no toast is shown; only the first
            // child id is ever used.
            if (extra.extras == null || extra.extras.children_ids == null || extra.extras.children_ids.isEmpty())
                return;
            //   校验一下自己与对方的亲友关系是否存在
            UserRelation userRelation = UserRelationsCache.THIS
                    .getUserRelation(extra.extras.children_ids.get(0).intValue(), Integer.valueOf(extra.source_id));
            // If no relation between that child and the sender in source_id is cached, a toast is
            // shown instead of opening the kith info screen.
            if (userRelation == null) {
                ToastUtils.showToast(MainApplication.getInstance(),
                        MainApplication.getInstance().getString(R.string.hint_release_relation));
            } else {
                intent.putExtra("child_id", extra.extras.children_ids.get(0));
                intent.putExtra("kith_id", Integer.valueOf(extra.source_id));
                setFlag(intent);
                context.startActivity(intent);
            }
        }
    }

    //    阅读日志
    private class ReadLog implements NotificationSkipHolder {

        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // Opens the timeline detail from target_id alone, with no labels.
            Intent intent = TimelineDetailActivity.Companion.getIntent(context, extra.target_id);
            setFlag(intent);
            context.startActivity(intent);
        }
    }

    private class UserHolder implements NotificationSkipHolder {

        @Override
        public void openActivity() {
            JpushExtra extra = getExtra();
            Context context = getContext();
            // create_child opens the invite QR for the single child in source_id; an empty
            // source_id returns without opening anything.
            if ("create_child".equals(extra.action)) {
                Intent intent = new Intent(context, MineInviteQrActivity.class);
                ArrayList<Integer> arrayList = new ArrayList<Integer>();
                if (StringUtils.isEmpty(extra.source_id)) return;
                arrayList.add(Integer.valueOf(extra.source_id));
                intent.putIntegerArrayListExtra("child_ids", arrayList);
                intent.putExtra("is_guardian", true);
                setFlag(intent);
                context.startActivity(intent);
            } else {
                otherOpenActivity();
            }
        }
    }

    /**
     * The two role checks read UserCache, not the build role, and are independent. A user for whom
     * both checks hold gets both screens started, teacher list last, and one for whom neither
     * holds gets no screen.
     */
    private void otherOpenActivity() {
        Context context = getContext();
        if (UserCache.THIS.currentRoleIsParent()) {
            Intent intent = new Intent(context, MessageSystemActivity.class);
            intent.putExtra("item_position", -1);
            setFlag(intent);
            context.startActivity(intent);
        }
        if (UserCache.THIS.currentRoleIsTeacher()) {
            Intent intent = TeacherMessageSystemActivity.Companion.getIntent(context);
            intent.putExtra("item_position", -1);
            setFlag(intent);
            context.startActivity(intent);
        }
    }
}
