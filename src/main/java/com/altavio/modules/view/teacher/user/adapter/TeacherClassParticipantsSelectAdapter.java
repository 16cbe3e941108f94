/*
 * Binds class rows in the teacher participant picker, reading and writing the shared selection
 * held in ParticipantsDataControl.INSTANCE and reporting picks over EventBus. Each bind resets the
 * checkbox from the singleton's selected class list and shows the name with its student count and
 * a normal or gray logo depending on whether the class has students. In the two single-select
 * modes a tap posts an OrgClassEvent holding just that class; otherwise a tap toggles the box and
 * posts "participants.checked.class". Selected students and classes exclude each other, so ticking
 * a class while students are chosen first asks, through a dialog, to clear them. Classes with no
 * students only show a toast.
 */
package com.altavio.modules.view.teacher.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.event.record.OrgClassEvent;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.teacher.user.fragment.TeacherStudentSelectFragment;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeacherClassParticipantsSelectAdapter extends BaseMultiItemQuickAdapter<OrgClass, BaseViewHolder> {

    private final Context mContext;

    public TeacherClassParticipantsSelectAdapter(Context context, List<OrgClass> data) {
        super(data);
        mContext = context;
        addItemType(C.MultiAdapterType.CLASS, R.layout.teacher_participants_item_layout);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final OrgClass item) {
        //老师选择页面，具体班的孩子数量，默认是班里的学生数量
        int studentCount = getStudentCount(item);
        // The count is computed once and passed on so the name, avatar and click handling agree.
        showChecked(helper, item);
        initItemChecked(helper, item);
        showAvatar(helper, item, studentCount);
        showName(helper, item, studentCount);
        setItemClick(helper, item, studentCount);
    }

    private void showChecked(BaseViewHolder holder, OrgClass item) {
        // setGone with true shows the box and with false hides it, so checkboxes appear only in
        // multiple-selection mode.
        holder.setGone(R.id.cb_checked,ParticipantsDataControl.INSTANCE.isMultiple());
    }

    private void setItemClick(final BaseViewHolder helper, final OrgClass item, final int studentCount) {
        ((LinearLayout) helper.getView(R.id.layout_participant)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在单独选人页面，直接进入班级内学生页面
                if (ParticipantsDataControl.INSTANCE.getCurrentSelectMode() == ParticipantsDataControl.TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE ||
                        ParticipantsDataControl.INSTANCE.getCurrentSelectMode() == ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE) {
                    // A class with no students cannot be picked, even in single-select mode.
                    if (studentCount > 0) {
                        // The double-brace initializer builds a one-element list with this class.
                        EventBus.getDefault().post(new OrgClassEvent(new ArrayList<OrgClass>() {{
                            add(item);
                        }}));
                    } else {
                        ToastUtils.showToastShort(mContext, mContext.getString(R.string.unable_to_select));
                    }
                } else {//在多选学生和老师页面，则必须在该班里有学生才算有效点击
                    AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
                    if (studentCount > 0) {
                        // The box is ticked only after the dialog's OK, which also clears the
                        // selected students.
                        if (!ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList().isEmpty()) {
                            showClearStudentsDialog(checkBox, item);
                            // Leaves the box unticked while the dialog is open; the OK handler's
                            // toggle then turns it on.
                            checkBox.setChecked(false);
                        } else {
                            CheckedItem(checkBox, item);
                        }
                    } else {
                        ToastUtils.showToastShort(mContext, mContext.getString(R.string.unable_to_select));
                        checkBox.setChecked(false);
                    }
                }
            }
        });
    }


    private void CheckedItem(AppCompatCheckBox checkBox, OrgClass item) {
        // Flips only the view and posts the class; the adapter never adds it to
        // getCurrentSelectClassList itself.
        checkBox.setChecked(!checkBox.isChecked());
        EventBus.getDefault().post(new EventMessage<>("participants.checked.class", item));
    }

    private void showName(BaseViewHolder holder, OrgClass item, int studentCount) {
        if (studentCount > 0) {
            // Example: a class named A with 12 students shows as "A (12)".
            holder.setText(R.id.tv_name, String.format("%1$s (%2$s)", item.name, studentCount));
        } else {
            holder.setText(R.id.tv_name, item.name);
        }
    }

    private int getStudentCount(OrgClass orgClass) {
        // Relies on getStudentUserIds returning a non-null list.
        return orgClass.getStudentUserIds().size();
    }


    private void showAvatar(BaseViewHolder helper, OrgClass item, int studentCount) {
        if (studentCount > 0) {
            item.displayLogo((ImageView) helper.getView(R.id.iv_avatar));
        } else {
            item.displayLogoGray((ImageView) helper.getView(R.id.iv_avatar));
        }
    }


    private void initItemChecked(BaseViewHolder helper, OrgClass item) {
        AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
        // Reset first because the holder may carry a tick from a recycled row.
        checkBox.setChecked(false);

        List<OrgClass> mCheckedList = ParticipantsDataControl.INSTANCE.getCurrentSelectClassList();
        if (!mCheckedList.isEmpty()) {
            for (OrgClass orgClass : mCheckedList) {
                // Classes are matched by id, so a different object for the same class still shows
                // as ticked.
                if (item.id == orgClass.id) {
                    checkBox.setChecked(true);
                    break;
                }
            }
        }
    }

    private void showClearStudentsDialog(final AppCompatCheckBox checkBox, final OrgClass item) {
        // The context must be an Activity, or this cast throws.
        new EtuDialog.Builder((Activity) mContext)
                .content(mContext.getString(R.string.dialog_change_list_and_clear_choosed))
                .cancelable(false)
                .positiveText(mContext.getString(R.string.ok))
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog, View view, View view1) {
                        // On OK, the box flips from unticked to ticked, the selected students are
                        // cleared and a clear event names the student list. Cancel sets no
                        // handler, so the box stays unticked and nothing changes.
                        CheckedItem(checkBox, item);
                        ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList().clear();
                        EventBus.getDefault().post(new EventMessage<>("participants.clear.choosed", TeacherStudentSelectFragment.TYPE_STUDENT_PARTICIPANTS));
                        alertDialog.dismiss();
                    }
                })
                .negativeText(mContext.getString(R.string.cancel))
                .show();
    }

}
