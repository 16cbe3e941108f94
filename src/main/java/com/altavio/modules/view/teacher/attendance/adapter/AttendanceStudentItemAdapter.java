/*
 * Binds a grid of students, given as user ids, for batch attendance marking, and manages a
 * multi-selection kept in the shared AttendanceDataControl.INSTANCE. convert looks each id up in
 * the user map and, once setAttendance has supplied results, in those results too, then decides
 * whether the row may be selected. With nothing selected every row is enabled; otherwise a row is
 * enabled only if its status matches the group the current selection belongs to. That decision is
 * stored on the Result and read by the row's click listener, which toggles the selection,
 * refreshes rows and reports the new count to OnStudentSelectedListener.
 */
package com.altavio.modules.view.teacher.attendance.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.attendance.control.AttendanceDataControl;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.LetuUtils;
import com.altavio.views.DailyStateChildView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttendanceStudentItemAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private Attendance mAttendance;
    /**
     * Own map of id-to-user entries, filled once in the constructor; later additions or removals
     * in the caller's map do not reach it.
     */
    private Map<Integer, User> mUserMap = new HashMap<>();
    private OnStudentSelectedListener mOnStudentSelectedListener;

    public AttendanceStudentItemAdapter(List<Integer> data, Map<Integer, User> userMap) {
        super(data);
        // The base constructor used here takes only data, so the row layout is set on the
        // inherited field.
        mLayoutResId = R.layout.daily_state_item_layout;
        mUserMap.putAll(userMap);
    }

    public void setOnStudentSelectedListener(OnStudentSelectedListener onStudentSelectedListener) {
        mOnStudentSelectedListener = onStudentSelectedListener;
    }

    /**
     * Until this is set, convert binds only the parent check-in icon image and attaches no click
     * handling.
     */
    public void setAttendance(Attendance attendance) {
        mAttendance = attendance;
    }

    public Attendance getAttendance() {
        return mAttendance;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        final DailyStateChildView dscView = helper.getView(R.id.daily_state_dscv_view);
        ImageView imageView = helper.getView(R.id.daily_state_parent_checkin);
        if (LetuUtils.isCurrentLanguageChina()) {
            imageView.setImageResource(R.mipmap.icon_parent_checkin);
        } else {
            imageView.setImageResource(R.mipmap.icon_parent_checkin_en);
        }
        CheckBox checkBox = helper.getView(R.id.student_choose_cb_check);
        final User user = mUserMap.get(item);
        if (mAttendance != null) {
            // Results are keyed by user id, so every id in the list needs both a user entry and a
            // result.
            final Attendance.Result result = mAttendance.results.get(user.id);
            dscView.bindUser(user, result.status);
            imageView.setVisibility(result.is_parent_checkin ? View.VISIBLE : View.GONE);
            // The checkbox only mirrors the shared selection; taps are handled by the whole row.
            checkBox.setChecked(AttendanceDataControl.INSTANCE.getStudentsIds().contains(user.id));
            checkBox.setClickable(false);
            // With an empty selection every row is enabled; once something is chosen, a row stays
            // enabled only when its status group matches the state the shared selection reports,
            // which keeps a selection within one status group.
            if (AttendanceDataControl.INSTANCE.isEmpty()) {
                setClickable(helper, result, true);
            } else {
                switch (result.status) {
                    case "in_school":
                        // 学生全部到齐
                        if (AttendanceDataControl.INSTANCE.isStudentsArrive()) {
                            setClickable(helper, result, true);
                        } else {
                            setClickable(helper, result, false);
                        }
                        break;
                    case "unarrived":
                        // 学生全部未到校
                        if (AttendanceDataControl.INSTANCE.isStudentsUnArrive()) {
                            setClickable(helper, result, true);
                        } else {
                            setClickable(helper, result, false);
                        }
                        break;
                    case "departed":
                        if (AttendanceDataControl.INSTANCE.isStudentsDeparted()) {
                            setClickable(helper, result, true);
                        } else {
                            setClickable(helper, result, false);
                        }
                        break;
                    case "absent":
                        if (AttendanceDataControl.INSTANCE.isStudentsAbsent()) {
                            setClickable(helper, result, true);
                        } else {
                            setClickable(helper, result, false);
                        }
                        break;
                }
            }
            onItemClick(helper, user, result);
        }
    }

    private void setClickable(BaseViewHolder helper, Attendance.Result result, Boolean clickable) {
        // Disabled rows are dimmed to 40% opacity; the flag is saved on the Result for the click
        // listener to check.
        helper.itemView.setAlpha(clickable ? 1.0f : 0.4f);
        result.clickable = clickable;
    }

    private void onItemClick(BaseViewHolder helper, User user, Attendance.Result result) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!result.clickable) {
                    return;
                }
                LinkedHashMap<Integer, Attendance.Result> studentsMap = AttendanceDataControl.INSTANCE.getStudentsMap();
                int size = studentsMap.size();
                // For example, the first tap with nothing selected adds the student and refreshes
                // every row, because rows from other groups must now be dimmed. Removing the only
                // selected student empties the selection and again refreshes every row. Any other
                // toggle changes only this row.
                switch (size) {
                    case 0:
                        studentsMap.put(user.id, result);
                        // 选中学生
                        notifyDataSetChanged();
                        break;
                    case 1:
                        // 反选
                        if (AttendanceDataControl.INSTANCE.getStudentsIds().contains(user.id)) {
                            studentsMap.remove(user.id);
                            notifyDataSetChanged();
                        } else {
                            studentsMap.put(user.id, result);
                            notifyItemChanged(helper.getAdapterPosition());
                        }
                        break;
                    default:
                        // 反选
                        if (AttendanceDataControl.INSTANCE.getStudentsIds().contains(user.id)) {
                            studentsMap.remove(user.id);
                        } else {
                            studentsMap.put(user.id, result);
                        }
                        notifyItemChanged(helper.getAdapterPosition());
                        break;
                }
                // Runs after the map has changed and reports the selected count and whether the
                // selection consists of arrived or not-arrived students.
                if (mOnStudentSelectedListener != null)
                    mOnStudentSelectedListener.onStudentSelected(AttendanceDataControl.INSTANCE.getSelectedSize(), AttendanceDataControl.INSTANCE.isStudentsArrive(), AttendanceDataControl.INSTANCE.isStudentsUnArrive());
            }
        });
    }

    public interface OnStudentSelectedListener {
        void onStudentSelected(int selectedSize, Boolean isStudentsArrive, Boolean isStudentsUnArrive);
    }
}
