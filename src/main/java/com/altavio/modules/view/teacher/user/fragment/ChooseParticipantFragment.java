/*
 * Shows a grid of classes and a grid of students for choosing recipients, built from a
 * ChooseParticipantDTO passed in the fragment arguments. It keeps the two grids consistent.
 * Checking or unchecking a class does the same for that class's members among the listed students,
 * and unchecking a student unchecks the checked classes that contain them. Each event is then
 * forwarded to an outer listener. The fragment must be created with getInstance so its arguments
 * exist when the view is built. notifyView reloads data later, and the getSelected methods read
 * the current ids.
 */
package com.altavio.modules.view.teacher.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.user.adapter.ClassChooseAdapter;
import com.altavio.modules.view.teacher.user.adapter.UserChooseAdapter;
import com.altavio.modules.view.teacher.user.bean.ChooseParticipantDTO;
import com.altavio.modules.view.teacher.user.listener.OnParticipantSelectedListener;
import com.altavio.views.CommonEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 来帖 - 选择发送人时，UI
 */

public class ChooseParticipantFragment extends BaseSupportFragment implements OnParticipantSelectedListener {

    @BindView(R.id.empty_view)
    CommonEmptyView mEmptyView;
    @BindView(R.id.ll_container)
    LinearLayout mContainerLayout;
    @BindView(R.id.gv_student_group)
    GridView mStudentGroupGridView;
    @BindView(R.id.gv_student)
    GridView mStudentGridView;

    // 是否可以选择：不可选择时点击Item直接回调当前Item，可选择时切换选中状态
    boolean mSelectable;
    boolean mShowGroup;
    ClassChooseAdapter mChooseGroupAdapter;
    UserChooseAdapter mChooseStudentAdapter;

    List<User> mStudents = new ArrayList<>();
    List<Integer> mStudentIds = new ArrayList<>();
    List<OrgClass> mGroups = new ArrayList<>();
    List<Integer> mGroupIds = new ArrayList<>();
    List<Integer> mSelectStudents = new ArrayList<>();
    List<Integer> mSelectGroups = new ArrayList<>();

    // 显示标记，传给学生列表的 UserChooseAdapter
    boolean isDisplayStudent;

    OnParticipantSelectedListener mListener;

    /**
     * Stores the input in the arguments Bundle rather than in fields, so it is still available
     * when the system recreates the fragment.
     */
    public static ChooseParticipantFragment getInstance(ChooseParticipantDTO choosed,boolean isDisplayStudent) {
        ChooseParticipantFragment instance = new ChooseParticipantFragment();

        Bundle args = new Bundle();
        args.putParcelable("choosed_data", choosed);
        args.putBoolean("is_display_student",isDisplayStudent);

        instance.setArguments(args);
        return instance;
    }

    public void setSelectListener(OnParticipantSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayout() {
        return R.layout.participant_choose_fragment;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // getArguments must be non-null here, which getInstance guarantees.
        ChooseParticipantDTO data = getArguments().getParcelable("choosed_data");
        isDisplayStudent=getArguments().getBoolean("is_display_student");
        initData(data);
        initView();
    }

    /**
     * Copies the DTO into the fragment's lists. Each non-null list replaces the previous contents;
     * a null list, or null data, leaves them as they were. mGroupIds and mStudentIds hold the ids
     * of the listed classes and students, and the select callbacks use them to ignore ids that are
     * not on screen.
     */
    private void initData(ChooseParticipantDTO data) {

        if (data != null) {
            //初始化是否可以选择
            mSelectable = data.selectable;
            mShowGroup = data.showGroup;

            if (data.groups != null) {
                mGroups.clear();
                mGroupIds.clear();
                mGroups.addAll(data.groups);
                for (OrgClass oc : mGroups) {
                    mGroupIds.add(oc.id);
                }
            }

            if (data.users != null) {
                mStudents.clear();
                mStudentIds.clear();
                mStudents.addAll(data.users);
                for (User user : mStudents) {
                    mStudentIds.add(user.id);
                }
            }

            if (data.selectedGroups != null) {
                mSelectGroups.clear();
                mSelectGroups.addAll(data.selectedGroups);
            }

            if (data.selectedUsers != null) {
                mSelectStudents.clear();
                mSelectStudents.addAll(data.selectedUsers);
            }
        }
    }

    /**
     * Reloads data after creation. An adapter that already exists is only notified, and a missing
     * one is built now.
     */
    public void notifyView(ChooseParticipantDTO data) {
        initData(data);
        
        // Hides the empty view once either list has entries. It is not shown again here if both
        // lists become empty.
        if (mGroups.size() != 0 || mStudents.size() != 0) {
            if (mEmptyView != null) {
                mEmptyView.hide();
            }
        }

        if (mChooseGroupAdapter != null) {
            mChooseGroupAdapter.notifyDataSetChanged();
        } else {
            initStudentGroupGridView();
        }

        if (mChooseStudentAdapter != null) {
            mChooseStudentAdapter.notifyDataSetChanged();
        } else {
            initStudentGridView();
        }
    }

    private void initView() {
        // Both grids are built when either list has entries, so the student grid appears even if
        // only classes were given.
        if (mGroups.size() != 0 || mStudents.size() != 0) {
            // 学生
            initStudentGridView();
            // 学生班级
            initStudentGroupGridView();
        } else {
            showEmptyView();
        }

    }

    private void initStudentGroupGridView() {
        // When groups are hidden no class adapter is created, so mChooseGroupAdapter stays null.
        if (mShowGroup) {
            // 班级
            mStudentGroupGridView.setVisibility(View.VISIBLE);
            mChooseGroupAdapter = new ClassChooseAdapter(this.getActivity(), mGroups);
            mChooseGroupAdapter.selectable(mSelectable);
            mChooseGroupAdapter.setListener(this);
            mChooseGroupAdapter.addCheckedGroup(mSelectGroups);
            mStudentGroupGridView.setAdapter(mChooseGroupAdapter);
        } else {
            mStudentGroupGridView.setVisibility(View.GONE);
        }
    }

    private void initStudentGridView() {
        // 学生
        mStudentGridView.setVisibility(View.VISIBLE);
        // A new adapter is created each time this runs, so checks made in a previous student
        // adapter are not carried over.
        mChooseStudentAdapter = new UserChooseAdapter(this.getActivity(), mStudents);
        mChooseStudentAdapter.selectable(mSelectable).isDisplayStudent(isDisplayStudent);
        mChooseStudentAdapter.addCheckedUser(mSelectStudents);
        mChooseStudentAdapter.setListener(this);
        mStudentGridView.setAdapter(mChooseStudentAdapter);
    }

    /**
     * Unchecking a student also unchecks every class containing that student, looked up in
     * OrgCache, that is currently checked and listed. For example, student 5 in classes 10 and 11,
     * with {10} checked, unchecks class 10. Checking a student never checks a class.
     */
    @Override
    public void onUserSelect(boolean selected, User u) {

        //取消选中，删除对应 选中班级
        if (!selected) {
            List<OrgClass> ocs = OrgCache.THIS.getClassesByUserId(u.id);
            List<Integer> oldCheckedGroups = getSelectedParticipantGroupIds();
            List<Integer> newCheckedGroups = new ArrayList<>();
            for (OrgClass oc : ocs) {
                //必须是之前选中的班级，及是还在合法班级列表中的
                if (oldCheckedGroups.contains(oc.id) && mGroupIds.contains(oc.id)) {
                    newCheckedGroups.add(oc.id);
                }
            }
            // The list can only be non-empty when the class adapter exists, because the
            // checked-group list is empty without it. This keeps the call below from reaching a
            // null adapter.
            if (!newCheckedGroups.isEmpty()) {
                mChooseGroupAdapter.removeCheckedGroup(newCheckedGroups);
                mChooseGroupAdapter.notifyDataSetChanged();
            }
        }

        if (mListener != null) {
            mListener.onUserSelect(selected, u);
        }
    }

    /**
     * Checking or unchecking a class applies the same change to its members that appear in the
     * student grid. For example, members {3, 4, 9} with listed students {3, 9} change only 3 and
     * 9.
     */
    @Override
    public void onGroupSelect(boolean selected, OrgClass oc) {
        List<OrgClass.ClassUser> users = oc.getMembers();
        List<Integer> list = new ArrayList<>();
        // A class whose member list is null is treated as having no members.
        for (int i = 0; users != null && i < users.size(); i++) {
            OrgClass.ClassUser cu = users.get(i);

            //只选择合法的 需要添加的人员
            if (mStudentIds.contains(cu.user)) {
                list.add(cu.user);
            }
        }

        if (!list.isEmpty()) {
            if (selected) {
                mChooseStudentAdapter.addCheckedUser(list);
            } else {
                mChooseStudentAdapter.removeCheckedUser(list);
            }
            // The adapter is refreshed only when some listed student was affected.
            mChooseStudentAdapter.notifyDataSetChanged();
        }

        if (mListener != null) {
            mListener.onGroupSelect(selected, oc);
        }
    }

    @Override
    public void onAllSelect() {
        if (mListener != null) {
            mListener.onAllSelect();
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's set. The list is empty if the student
     * grid was never built.
     */
    public List<Integer> getSelectedParticipantIds() {
        if (mChooseStudentAdapter != null) {
            return new ArrayList<>(mChooseStudentAdapter.getCheckedSet());
        }
        return new ArrayList<>();
    }

    public List<Integer> getSelectedParticipantGroupIds() {
        if (mChooseGroupAdapter != null) {
            return new ArrayList<>(mChooseGroupAdapter.getCheckedSet());
        }
        return new ArrayList<>();
    }

    /**
     * Hides both grids and shows the shared empty placeholder in their place.
     */
    void showEmptyView() {
        mStudentGroupGridView.setVisibility(View.GONE);
        mStudentGridView.setVisibility(View.GONE);
        if (mEmptyView != null) {
            mEmptyView.showEmpty(getString(R.string.hint_common_empty_data),
                    R.mipmap.bg_empty_student_story);
        }
    }

}
