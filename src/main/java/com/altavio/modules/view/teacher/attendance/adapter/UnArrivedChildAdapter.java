package com.altavio.modules.view.teacher.attendance.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.LetuUtils;
import com.altavio.views.DailyStateChildView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Students not yet in school, by user id. A tap selects or unselects a student for a late
 * sign-in; students whose parents checked them in carry the parent-checkin mark, and students with
 * an absence show as absent.
 */
public class UnArrivedChildAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private Map<Integer, User> mUserMap = new HashMap<>();
    private List<Integer> mParentCheckinStudents = new ArrayList<>();
    private List<Integer> mAbsenceStudents = new ArrayList<>();
    private final ArrayList<Integer> mSelectedStudents = new ArrayList<>();
    private OnStudentSelectedListener mOnStudentSelectedListener;

    public UnArrivedChildAdapter(List<Integer> data) {
        super(data);
        mLayoutResId = R.layout.daily_state_item_layout;
    }

    public void setUsersMap(Map<Integer, User> userMap) {
        mUserMap = userMap;
        notifyDataSetChanged();
    }

    public void setMParentCheckinStudents(List<Integer> students) {
        mParentCheckinStudents = students;
    }

    public void setMAbsenceStudents(List<Integer> students) {
        mAbsenceStudents = students;
    }

    public ArrayList<Integer> getSelectedStudents() {
        return mSelectedStudents;
    }

    /**
     * Whether any selected student has an absence record.
     */
    public boolean hasAbsence() {
        for (Integer id : mSelectedStudents) {
            if (mAbsenceStudents.contains(id)) return true;
        }
        return false;
    }

    public void setOnStudentSelectedListener(OnStudentSelectedListener listener) {
        mOnStudentSelectedListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Integer item) {
        DailyStateChildView dscView = helper.getView(R.id.daily_state_dscv_view);
        User user = mUserMap.get(item);
        if (user != null) {
            dscView.bindUser(user, mAbsenceStudents.contains(item) ? "absent" : "unarrived");
        }
        ImageView imageView = helper.getView(R.id.daily_state_parent_checkin);
        imageView.setImageResource(LetuUtils.isCurrentLanguageChina() ? R.mipmap.icon_parent_checkin : R.mipmap.icon_parent_checkin_en);
        imageView.setVisibility(mParentCheckinStudents.contains(item) ? View.VISIBLE : View.GONE);
        CheckBox checkBox = helper.getView(R.id.student_choose_cb_check);
        checkBox.setChecked(mSelectedStudents.contains(item));
        checkBox.setClickable(false);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedStudents.remove(item)) {
                    mSelectedStudents.add(item);
                }
                notifyItemChanged(helper.getAdapterPosition());
                if (mOnStudentSelectedListener != null) {
                    mOnStudentSelectedListener.onStudentSelected(mSelectedStudents.size());
                }
            }
        });
    }

    public interface OnStudentSelectedListener {
        void onStudentSelected(int selectedSize);
    }
}
