package com.altavio.modules.view.teacher.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.teacher.attendance.fragment.DailyStateChildFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The daily state of one class, titled with the class name.
 */
public class ClassAttendanceActivity extends BaseHeadActivity {

    private int mClassId;

    public static Intent getClassAttendanceActivityIntent(Context context, OrgClass orgClass) {
        Intent intent = new Intent(context, ClassAttendanceActivity.class);
        intent.putExtra("class_id", orgClass.id);
        intent.putExtra("class_name", orgClass.name);
        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void statusUpdate(EventMessage message) {
        if ("attendance_status_update".equals(message.action)) {
            EventBus.getDefault().post(new EventMessage<>("attendance_status_refresh", mClassId));
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        mClassId = getIntent().getIntExtra("class_id", 0);
        String name = getIntent().getStringExtra("class_name");
        if (name != null) {
            getToolbar().setTitle(name);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.melsadex.santu.R.id.content, DailyStateChildFragment.getInstance(mClassId))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public int getHeadTitle() {
        return R.string.attendance_title;
    }

    @Override
    public int getLayout() {
        return R.layout.campus_common_fragment_content_layout;
    }
}
