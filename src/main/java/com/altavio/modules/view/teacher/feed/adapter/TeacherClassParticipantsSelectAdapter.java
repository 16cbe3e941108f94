/*
 * Adapter for picking whole classes as story participants, reading selection state from the shared
 * ParticipantsDataControl singleton instead of its own fields. Each bind computes the class's
 * student count once and uses it for the avatar (gray logo at zero), the name suffix and the click
 * rule. A tap posts the class under story.choose.class when the source is 3; otherwise it refuses
 * classes without students, asks through a dialog to clear already chosen students, or toggles the
 * class and posts participants.checked.class. The adapter only reads the shared class list; it
 * never adds to it.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.teacher.feed.fragment.TeacherFeedStudentSelectFragment;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class TeacherClassParticipantsSelectAdapter extends BaseMultiItemQuickAdapter<OrgClass, BaseViewHolder> {

    /**
     * Must be an Activity, since the clear dialog casts it to one.
     */
    private final Context mContext;

    public TeacherClassParticipantsSelectAdapter(Context context, List<OrgClass> data) {
        super(data);
        mContext = context;
        addItemType(C.MultiAdapterType.CLASS, R.layout.teacher_participants_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrgClass item) {
        // Computed once per bind and captured by the click listener, so a change to the class's
        // students is not seen until the row is bound again.
        final int studentCount = getStudentCount(item);
        showChecked(helper, item);
        initItemChecked(helper, item);
        showAvatar(helper, item, studentCount);
        showName(helper, item, studentCount);
        setItemClick(helper, item, studentCount);
    }

    private void showChecked(BaseViewHolder helper, OrgClass item) {
        // The checkbox is shown when isShowChecked() is true and set to gone otherwise.
        helper.setGone(R.id.cb_checked, ParticipantsDataControl.INSTANCE.isShowChecked());
    }

    private void setItemClick(final BaseViewHolder helper, final OrgClass item, final int studentCount) {
        LinearLayout layout = helper.getView(R.id.layout_participant);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With source 3 a tap selects the class through the event alone and never touches
                // the checkbox.
                if (ParticipantsDataControl.INSTANCE.getSource() == 3) {
                    EventBus.getDefault().post(new EventMessage<>("story.choose.class", item));
                } else {
                    AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
                    // A class with no students cannot be picked; the checkbox is forced off so it
                    // never appears selected.
                    if (studentCount <= 0) {
                        ToastUtils.showToastShort(mContext, mContext.getString(R.string.unable_to_select));
                        checkBox.setChecked(false);
                    } else if(!ParticipantsDataControl.INSTANCE.getStudentSelectedList().isEmpty()){
                        showClearStudentsDialog(checkBox, item);
                        checkBox.setChecked(false); //用户只有点击了对话框的确认按钮才能改变选择状态
                    }else{
                        CheckedItem(checkBox, item);
                    }
                }
            }
        });
    }

    private void CheckedItem(AppCompatCheckBox checkBox, OrgClass item) {
        // The event carries only the class, not the new checked state, so listeners must decide
        // themselves whether to add or remove it.
        checkBox.setChecked(!checkBox.isChecked());
        EventBus.getDefault().post(new EventMessage<>("participants.checked.class", item));
    }

    private void showName(BaseViewHolder helper, OrgClass item, int studentCount) {
        if (studentCount > 0) {
            // For a class named Grade 1 with 25 students this shows "Grade 1 (25)"; with none,
            // just the name.
            helper.setText(R.id.tv_name, String.format("%1$s (%2$s)", item.name, studentCount));
        } else {
            helper.setText(R.id.tv_name, item.name);
        }
    }

    private int getStudentCount(OrgClass item) {
        // Counts the ids from getStudentUserIds; a class with an empty list counts 0 and is shown
        // gray, without a count, and cannot be selected.
        return item.getStudentUserIds().size();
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
        // Cleared first because holders are recycled; the loop stops at the first chosen class
        // whose id matches.
        checkBox.setChecked(false);
        List<OrgClass> mChoosedClasses = ParticipantsDataControl.INSTANCE.getClassSelectedList();
        if (!mChoosedClasses.isEmpty()) {
            for (OrgClass mChoosedClass : mChoosedClasses) {
                if (item.id == mChoosedClass.id) {
                    checkBox.setChecked(true);
                    break;
                }
            }
        }
    }

    private void showClearStudentsDialog(final AppCompatCheckBox checkBox, final OrgClass item) {
        // Not cancelable, so the dialog closes only through its buttons; no handler is set for
        // Cancel here, so it neither checks the class nor clears students.
        new EtuDialog.Builder((Activity) mContext)
                .content(mContext.getString(R.string.dialog_change_list_and_clear_choosed))
                .cancelable(false)
                .positiveText(mContext.getString(R.string.ok))
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                        // The checkbox was forced off just before the dialog opened, so this
                        // toggle turns it on and posts the class.
                        CheckedItem(checkBox, item);

                        // The shared student selection is emptied, then participants.clear.choosed
                        // is posted with TYPE_STUDENT_PARTICIPANTS so listeners for that student
                        // list can react.
                        ParticipantsDataControl.INSTANCE.getStudentSelectedList().clear();
                        EventBus.getDefault().post(new EventMessage<>("participants.clear.choosed", Integer.valueOf(TeacherFeedStudentSelectFragment.TYPE_STUDENT_PARTICIPANTS)));
                        dialog.dismiss();
                    }
                })
                .negativeText(mContext.getString(R.string.cancel))
                .show();
    }
}
