/*
 * Lets a teacher pick one student, one class or everyone from the school lists in OrgCache, and
 * reports the choice through EventBus rather than an activity result. With no cached students it
 * shows a styled empty view and adds no fragment. Otherwise it prepends an ALL group to the
 * classes and embeds ChooseParticipantFragment, which calls back into the listener methods here.
 * Each callback posts one event and closes the screen with a slide-down animation.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.blankj.utilcode.utils.SizeUtils;
import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.user.bean.ChooseParticipantDTO;
import com.altavio.modules.view.teacher.user.fragment.ChooseParticipantFragment;
import com.altavio.modules.view.teacher.user.listener.OnParticipantSelectedListener;
import com.altavio.views.CommonEmptyView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseStudentActivity extends BaseHeadActivity implements OnParticipantSelectedListener {

    @BindView(com.altavio.R.id.common_empty_view)
    CommonEmptyView mEmptyView;
    @BindView(R.id.content)
    FrameLayout mContent;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void finish() {
        super.finish();
        // The animation override runs after super.finish, so the closing screen slides out at the
        // bottom with no enter animation for the screen below.
        overridePendingTransition(0, com.altavio.R.anim.slide_bottom_out);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        getToolbar().setNavigationIcon(com.altavio.R.mipmap.icon_close);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ChooseParticipantDTO dto = new ChooseParticipantDTO();
        List<User> students = OrgCache.THIS.getSchoolStudents();
        List<OrgClass> classes = OrgCache.THIS.getSchoolClasses();
        dto.users = students;
        dto.groups = classes;
        // A null or empty student list shows the empty state even when classes exist, and the
        // early return skips adding the fragment.
        if (students == null || students.isEmpty()) {
            mContent.setVisibility(View.GONE);
            mEmptyView.setTextSize(17);
            mEmptyView.setTextMarginTop(SizeUtils.dp2px(this, 28));
            mEmptyView.setTextColor(Color.parseColor("#53a833"));
            mEmptyView.setBackgroundColor(Color.WHITE);
            mEmptyView.showEmpty(getString(com.altavio.R.string.hint_empty_student_for_choose), com.altavio.R.mipmap.bg_empty_student);
            return;
        }
        // "ALL" entry at the top of the group list
        OrgClass orgClass = new OrgClass();
        // The entry uses id -1 and is inserted into the same list object that OrgCache returned,
        // not into a copy made here.
        orgClass.id = -1;
        orgClass.name = "ALL";
        dto.groups.add(0, orgClass);
        dto.showGroup = true;
        ChooseParticipantFragment fragment = ChooseParticipantFragment.getInstance(dto, true);
        fragment.setSelectListener(this);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_choose_student;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.student_choose_layout;
    }


    @Override
    public void onUserSelect(boolean isSelect, User user) {
        // The isSelect flag is ignored: every user callback posts the student under the
        // story.choose.student key and closes the screen, so only one pick is delivered.
        EventBus.getDefault().post(new EventMessage("story.choose.student", user));
        finish();
    }

    @Override
    public void onGroupSelect(boolean isSelect, OrgClass group) {
        EventBus.getDefault().post(new EventMessage("story.choose.class", group));
        finish();
    }

    @Override
    public void onAllSelect() {
        // The all choice carries no payload, only its key.
        EventBus.getDefault().post(new EventMessage("story.choose.all"));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
