/*
 * Binds one row per user id. Each row shows that user's attendance status and a parent check-in
 * badge, taken from the Attendance given to setAttendance and the users held in mUserMap. Both are
 * read only inside convert, so a change appears only after the list rebinds.
 */
package com.altavio.modules.view.common.lesson.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.LetuUtils;
import com.altavio.views.DailyStateChildView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonAttendanceItemAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private Attendance mAttendance;
    /**
     * This is a private copy: the constructor and setUserCacheMap add or overwrite entries but
     * nothing removes one, so an id seen once stays resolvable.
     */
    private Map<Integer, User> mUserMap = new HashMap<>();

    public LessonAttendanceItemAdapter(List<Integer> data, Map<Integer, User> userCacheMap) {
        super(data);
        // BaseQuickAdapter(List) leaves the item layout unset, so it is assigned here before any
        // row is created.
        mLayoutResId = R.layout.lesson_attendance_item;
        mUserMap.putAll(userCacheMap);
    }

    public void setAttendance(Attendance attendance) {
        this.mAttendance = attendance;
    }

    public Attendance getAttendance() {
        return mAttendance;
    }

    public void setUserCacheMap(Map<Integer, User> userCacheMap) {
        // Merges into the existing map; ids absent from userCacheMap keep the user they already
        // had.
        for (Integer userId : userCacheMap.keySet()) {
            mUserMap.put(userId, userCacheMap.get(userId));
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Integer integer) {
        DailyStateChildView dailyStateChildView = baseViewHolder.getView(R.id.daily_state_dscv_view);
        ImageView parentCheckInView = baseViewHolder.getView(R.id.daily_state_parent_checkin);
        // The badge image is picked by language on every bind, whether or not the badge ends up
        // visible.
        if(LetuUtils.isCurrentLanguageChina()){
            parentCheckInView.setImageResource(R.mipmap.icon_parent_checkin);
        }else{
            parentCheckInView.setImageResource(R.mipmap.icon_parent_checkin_en);
        }
        Integer uid = integer;
        // With no attendance, or no result for this id, the status and check-in views are hidden.
        parentCheckInView.setVisibility(View.GONE);
        dailyStateChildView.setVisibility(View.INVISIBLE);
        if (mAttendance != null) {
            Attendance.Result changeBean = mAttendance.results.get(uid);
            if (changeBean != null) {
                User user = mUserMap.get(uid);
                if (user != null) {
                    // A result whose user is missing from the map still sets the check-in icon,
                    // but skips the status binding and leaves the status view hidden.
                    dailyStateChildView.setVisibility(View.VISIBLE);
                    dailyStateChildView.bindUser(user, changeBean.status);
                }
                if (changeBean.is_parent_checkin) {
                    parentCheckInView.setVisibility(View.VISIBLE);
                } else {
                    parentCheckInView.setVisibility(View.GONE);
                }
            }
        }
    }
}
