/*
 * Binds attendance records into item_attendance rows, one per record. convert stores the row's
 * views in fields, shows the creation time, then picks a handler by category to fill the type
 * heading, coloured status badge and content sentence. It also attaches a click listener, but only
 * to absence rows. Every time is converted from a UTC string into the timezone given by the
 * SchoolTime passed to the constructor. The handler methods work on the view fields, so they only
 * give correct results when called from convert after those fields are set.
 */
package com.altavio.modules.view.teacher.attendance.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.grantland.widget.AutofitTextView;

public class AttendanceDetailAdapter extends BaseQuickAdapter<Attendance.Data, BaseViewHolder> {
    /**
     * Supplies the timezone that every displayed time is converted into; getCreateAtTime and
     * getOperateAtTime return empty text when this timezone is empty.
     */
    private Attendance.SchoolTime mSchoolTime;
    /**
     * Parses the school-local day strings built in handleAbsenseType back into dates, so that only
     * calendar days are compared.
     */
    private SimpleDateFormat mDateFormart = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Background colours for the status badge, keyed by status string; used for absence statuses
     * and also for the late and early daily-state markers.
     */
    private static final Map<String, String> BGCOLOR_ABSENCE_STATUS = new HashMap<String, String>() {
        {
            put("pending", "#4a90e2");
            put("approved", "#53a833");
            put("disapproved", "#f93838");
            put("canceled", "#898d87");
            put("miss_checkin", "#f6a623");
            put("miss_checkout", "#f6a623");
            put("late", "#ff6735");
            put("early", "#ab6fef");
            put("leave_without_parent", "#d0011b");
        }
    };

    /**
     * Views of the row currently being bound; convert reassigns them on every call, and the handle
     * methods read them without taking a holder.
     */
    private AutofitTextView type, time, status, content;
    private ImageView rightIcon;


    public AttendanceDetailAdapter(List<Attendance.Data> data, Attendance.SchoolTime schoolTime) {
        super(R.layout.item_attendance, data);
        this.mSchoolTime = schoolTime;
    }


    @Override
    protected void convert(BaseViewHolder helper, final Attendance.Data data) {
        type = helper.getView(R.id.tv_daily_type);
        time = helper.getView(R.id.tv_status_time);
        status = helper.getView(R.id.tv_status);
        content = helper.getView(R.id.tv_content);
        // Default time is the record's creation time as HH:mm; the absence and entrustment
        // handlers overwrite it with a begin/end range.
        time.setText(getCreateAtTime(data.created_at));

        rightIcon = helper.getView(R.id.iv_right);
        // Hidden on every bind because rows are reused; only handleAbsenseType shows it again.
        rightIcon.setVisibility(View.GONE);


        handleAttendanceCategory(data);
        setAttendanceItemClick(helper, data);
    }

    private void handleAttendanceCategory(Attendance.Data data) {
        // Categories other than these three leave the type, status and content views as they are.
        switch (data.category) {
            case "dailystate":
                handleDailyState(data);
                break;
            case "absence":
                handleAbsenseType(data);
                break;
            case "entrustment":
                handleEntrustType(data);
                break;
        }
    }

    private void setAttendanceItemClick(BaseViewHolder helper, final Attendance.Data data) {
        // Cleared first so that a reused row which previously held an absence does not keep
        // opening the absence screen.
        helper.itemView.setOnClickListener(null);
        if (!"absence".equals(data.category)) {
            return;
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the absence detail screen for this record's id, using mContext from the
                // base adapter.
                AbsenceDetailActivity.Companion.openAbsenceDetailActivity(mContext, data.id);
            }
        });
    }

    private void handleDailyState(Attendance.Data data) {
        User creator;
        User student;
        // Each daily-state type sets the heading, an optional late or early badge and a sentence
        // built from cached users; a user missing from OrgCache gives empty content rather than a
        // partial sentence.
        switch (data.type) {
            case "checkin":
                type.setText(mContext.getString(R.string.attendance_check_in));
                type.setVisibility(View.VISIBLE);
                student = OrgCache.THIS.getUserCacheById(data.user_id);
                content.setText(student != null ? mContext.getString(R.string.attendance_check_in_content, student.getChildName()) : "");
                content.setVisibility(View.VISIBLE);

                // Only a late check-in shows the badge, coloured by the "late" entry of
                // BGCOLOR_ABSENCE_STATUS.
                if ("late".equals(data.status)) {
                    status.setText(mContext.getString(R.string.attendance_late));
                    ((GradientDrawable) status.getBackground()).setColor(Color.parseColor(BGCOLOR_ABSENCE_STATUS.get(data.status)));
                    status.setVisibility(View.VISIBLE);
                } else
                    status.setVisibility(View.GONE);
                break;
            case "checkout":
                type.setText(mContext.getString(R.string.attendance_check_out));
                type.setVisibility(View.VISIBLE);
                student = OrgCache.THIS.getUserCacheById(data.user_id);
                content.setText(student != null ? mContext.getString(R.string.attendance_check_out_content, student.getChildName()) : "");
                content.setVisibility(View.VISIBLE);
                if ("early".equals(data.status)) {
                    status.setText(mContext.getString(R.string.attendance_early));
                    ((GradientDrawable) status.getBackground()).setColor(Color.parseColor(BGCOLOR_ABSENCE_STATUS.get(data.status)));
                    status.setVisibility(View.VISIBLE);
                } else
                    status.setVisibility(View.GONE);
                break;
            case "miss_checkin":
                type.setText(mContext.getString(R.string.attendance_check_in));
                type.setVisibility(View.VISIBLE);
                if ("late".equals(data.status)) {
                    status.setText(mContext.getString(R.string.attendance_late));
                    ((GradientDrawable) status.getBackground()).setColor(Color.parseColor(BGCOLOR_ABSENCE_STATUS.get(data.status)));
                    status.setVisibility(View.VISIBLE);
                } else
                    status.setVisibility(View.GONE);
                // Manually recorded entries name who recorded them: the creator's name and
                // operate_at as MM/dd HH:mm fill the sentence, and both creator and student must
                // be found in the cache.
                creator = OrgCache.THIS.getUserCacheById(data.created_by);
                student = OrgCache.THIS.getUserCacheById(data.user_id);
                if (creator != null && student != null)
                    content.setText(mContext.getString(R.string.attendance_miss_check_in_content, creator.name, getOperateAtTime(data.operate_at), student.getChildName()));
                else
                    content.setText("");
                content.setVisibility(View.VISIBLE);
                break;
            case "miss_checkout":
                type.setText(mContext.getString(R.string.attendance_check_out));
                type.setVisibility(View.VISIBLE);
                creator = OrgCache.THIS.getUserCacheById(data.created_by);
                student = OrgCache.THIS.getUserCacheById(data.user_id);
                if (creator != null && student != null)
                    content.setText(mContext.getString(R.string.attendance_miss_check_out_content, creator.name, getOperateAtTime(data.operate_at), student.getChildName()));
                else
                    content.setText("");
                content.setVisibility(View.VISIBLE);
                if ("early".equals(data.status)) {
                    status.setText(mContext.getString(R.string.attendance_early));
                    ((GradientDrawable) status.getBackground()).setColor(Color.parseColor(BGCOLOR_ABSENCE_STATUS.get(data.status)));
                    status.setVisibility(View.VISIBLE);
                } else
                    status.setVisibility(View.GONE);
                break;
            case "parent_pickup_checkin":
                type.setText(mContext.getString(R.string.parent_have_come_to_school));
                type.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                String str = mContext.getString(R.string.attendance_parent_check_in_content, data.kith_name, data.kith_relation_name);
                // When either the kith name or the relation is empty, any " () " in the formatted
                // text is removed, so an empty bracket pair does not appear.
                if (StringUtils.isEmpty(data.kith_name) || StringUtils.isEmpty(data.kith_relation_name)) {
                    str = str.replace(" () ", "");
                }
                content.setText(str);
                content.setVisibility(View.VISIBLE);
                break;
            // A confirmed pickup shows only the heading; status and content are hidden.
            case "confirm_parent_pickup":
                type.setText(R.string.hint_detail_confirm_left_school);
                type.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                break;
        }
    }

    private void handleAbsenseType(Attendance.Data data) {
        // Absence rows are the only ones given a click action, so they alone show the right arrow.
        rightIcon.setVisibility(View.VISIBLE);
        // Shows begin and end on two lines, each as HH:mm in the school timezone.
        time.setText(getCreateAtTime(data.begin_at) + "\n" + getCreateAtTime(data.end_at));
        try {
            // Reduces both ends to yyyy-MM-dd in the school timezone. For example, 08:00 on one
            // local day to 17:00 on the next gives two different day strings, and because the end
            // day is later the row reads as all day instead of showing the two times. Any failure
            // here is logged and the two-line times stay.
            String beginTime = DateTimeUtils.formatDateToyyyyMMdd(DateTimeUtils.parseUTCDate(data.begin_at), TimeZone.getTimeZone(mSchoolTime.timezone));
            String endTime = DateTimeUtils.formatDateToyyyyMMdd(DateTimeUtils.parseUTCDate(data.end_at), TimeZone.getTimeZone(mSchoolTime.timezone));
            Date beginDate = TimeUtils.string2Date(beginTime, mDateFormart);
            Date endDate = TimeUtils.string2Date(endTime, mDateFormart);
            if (endDate.compareTo(beginDate) == 1) {
                time.setText(mContext.getString(R.string.attendance_absence_all_day));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        // The absence type is mapped through the constant table to a resource and resolved to
        // text.
        type.setText(LetuUtils.getStringResource(C.Attendance.AbsenceType.TEXT_ABSENCE_TYPE.get(data.type)));
        type.setVisibility(View.VISIBLE);

        User user = null;
        // An empty status hides the badge; a non-empty one supplies both the badge text and its
        // colour through the same key.
        if (StringUtils.isNotEmpty(data.status)) {
            status.setText(LetuUtils.getStringResource(C.Attendance.Absence_Status.TEXT_ABSENCE_STATUS.get(data.status)));
            ((GradientDrawable) status.getBackground()).setColor(Color.parseColor(BGCOLOR_ABSENCE_STATUS.get(data.status)));
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        // A null status is mapped to empty so the string switch can run; that case and any
        // unlisted status leave the content text unchanged, though it is still made visible below.
        switch (data.status == null ? "" : data.status) {
            case "pending":
                // Pending and canceled sentences need the creator's name; when that name is empty
                // the content is blank.
                content.setText(!StringUtils.isEmpty(data.created_user_name) ? mContext.getString(R.string.attendance_absent_pending_content, data.created_user_name, data.kith_relation_name, getOperateAtTime(data.created_at)) : "");
                break;
            case "approved":
                // A reviewer id of 0 skips the cache lookup, and a reviewer that is not found is
                // shown as the system string.
                if (data.reviewed_by != 0) {
                    user = OrgCache.THIS.getUserCacheById(data.reviewed_by);
                }
                content.setText(mContext.getString(R.string.attendance_absent_approved_content, user == null ? mContext.getString(R.string.absent_system) : user.name, getOperateAtTime(data.reviewed_at)));
                break;
            case "disapproved":
                if (data.reviewed_by != 0) {
                    user = OrgCache.THIS.getUserCacheById(data.reviewed_by);
                }
                content.setText(mContext.getString(R.string.attendance_absent_disapproved_content, user == null ? mContext.getString(R.string.absent_system) : user.name, getOperateAtTime(data.reviewed_at)));
                break;
            case "canceled":
                content.setText(!StringUtils.isEmpty(data.created_user_name) ? mContext.getString(R.string.attendance_absent_canceled_content, data.created_user_name, data.kith_relation_name, getOperateAtTime(data.canceled_at)) : "");
                break;
        }
        content.setVisibility(View.VISIBLE);
    }

    private void handleEntrustType(Attendance.Data data) {
        // Entrustment shows its begin/end range with a fixed heading and no status or content.
        time.setText(getCreateAtTime(data.begin_at) + "\n" + getCreateAtTime(data.end_at));
        type.setText(mContext.getString(R.string.attendance_daily_state_entrustment));
        type.setVisibility(View.VISIBLE);
        status.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    /**
     * Formats a UTC timestamp as HH:mm in the school timezone; for example, 01:30 UTC for a school
     * at UTC+8 gives 09:30. Empty input or an empty school timezone gives empty text.
     */
    private String getCreateAtTime(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }

        if (StringUtils.isEmpty(mSchoolTime.timezone)) {
            return "";
        }

        return DateTimeUtils.formatTimeByTimeZone(DateTimeUtils.parseUTCDate(timeStr), TimeZone.getTimeZone(mSchoolTime.timezone), "HH:mm");
    }

    /**
     * Same conversion as getCreateAtTime but formatted as MM/dd HH:mm, for use inside sentences
     * where the day matters.
     */
    private String getOperateAtTime(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }

        if (StringUtils.isEmpty(mSchoolTime.timezone)) {
            return "";
        }

        return DateTimeUtils.formatTimeByTimeZone(DateTimeUtils.parseUTCDate(timeStr), TimeZone.getTimeZone(mSchoolTime.timezone), "MM/dd HH:mm");
    }
}
