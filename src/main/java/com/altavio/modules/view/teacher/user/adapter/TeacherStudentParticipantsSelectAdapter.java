/*
 * Binds user rows in the teacher participant picker, the counterpart of the class adapter, sharing
 * selection state through ParticipantsDataControl.INSTANCE and reporting over EventBus. Each bind
 * resets the checkbox from the singleton's selected student list, shows the avatar and the name,
 * and attaches a tap handler. In the two single-select modes a tap posts a StudentEvent holding
 * just that user; otherwise it toggles the box and posts "participants.checked.user", asking first
 * through a dialog to clear any selected classes, since classes and students exclude each other.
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
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.event.record.StudentEvent;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.user.fragment.TeacherClassSelectFragment;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeacherStudentParticipantsSelectAdapter extends BaseMultiItemQuickAdapter<User, BaseViewHolder> {

    private final Context mContext;

    public TeacherStudentParticipantsSelectAdapter(Context context, List<User> data) {
        super(data);
        mContext = context;
        addItemType(C.MultiAdapterType.USER, R.layout.teacher_participants_item_layout);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final User item) {

        // Shows the checkbox only in multiple-selection mode; setGone with false hides it.
        showChecked(helper, item);

        initItemChecked(helper, item);

        showAvatar(helper, item);

        showName(helper, item);

        setItemClick(helper, item);
    }

    private void showChecked(BaseViewHolder holder, User item) {
        holder.setGone(R.id.cb_checked,ParticipantsDataControl.INSTANCE.isMultiple());
    }

    private void setItemClick(final BaseViewHolder helper, final User item) {
        ((LinearLayout) helper.getView(R.id.layout_participant)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParticipantsDataControl.INSTANCE.getCurrentSelectMode() == ParticipantsDataControl.TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE ||
                        ParticipantsDataControl.INSTANCE.getCurrentSelectMode() == ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE) {
                    // Unlike class rows, users need no count check, so every user can be picked
                    // here.
                    EventBus.getDefault().post(new StudentEvent(new ArrayList<User>() {{
                        add(item);
                    }}));
                } else { //多选学生和老师场景
                    AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
                    // A class selection must be cleared before any student is ticked; the dialog's
                    // OK does both.
                    if (!ParticipantsDataControl.INSTANCE.getCurrentSelectClassList().isEmpty()) {
                        showClearClassesDialog(checkBox, item);
                        // Keeps the box unticked while the dialog is open, so the OK handler's
                        // toggle turns it on.
                        checkBox.setChecked(false);
                    } else {
                        CheckedItem(checkBox, item);
                    }
                }
            }
        });
    }


    private void CheckedItem(AppCompatCheckBox checkBox, User item) {
        checkBox.setChecked(!checkBox.isChecked());
        // Flips only the view and posts the user; the adapter never adds the user to
        // getCurrentSelectStudentList itself.
        EventBus.getDefault().post(new EventMessage<>("participants.checked.user", item));
    }


    private void showName(BaseViewHolder helper, User item) {
        // Classes come from OrgCache by user id; a null or empty result shows just the name.
        List<OrgClass> orgClassList = OrgCache.THIS.getClassesByUserId(item.id);
        if (orgClassList != null && !orgClassList.isEmpty() && ParticipantsDataControl.INSTANCE.isShowStudentClassName()) {
            // With class names enabled, a user in two classes shows as the name followed by both
            // classes in parentheses, joined by OrgClass.classesToString with "," as separator.
            helper.setText(R.id.tv_name, String.format("%1$s (%2$s)", item.getChildNameWithLanguage(), OrgClass.classesToString(orgClassList, ",")));
        } else {
            helper.setText(R.id.tv_name, item.getChildNameWithLanguage());
        }
    }

    private void showAvatar(BaseViewHolder helper, User item) {
        item.displayUserAvatar((ImageView) helper.getView(R.id.iv_avatar));
    }



    private void initItemChecked(BaseViewHolder helper, User item) {
        AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
        // Reset first because the holder may carry a tick from a recycled row.
        checkBox.setChecked(false);

        List<User> mCheckedList = ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList();
        if (!mCheckedList.isEmpty()) {
            for (User user : mCheckedList) {
                // Users are matched by id, not by object identity.
                if (item.id == user.id) {
                    checkBox.setChecked(true);
                    break;
                }
            }
        }
    }

    private void showClearClassesDialog(final AppCompatCheckBox checkBox, final User item) {
        // The context must be an Activity, or this cast throws.
        new EtuDialog.Builder((Activity) mContext)
                .content(mContext.getString(R.string.dialog_change_list_and_clear_choosed))
                .cancelable(false)
                .positiveText(mContext.getString(R.string.ok))
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog, View view, View view1) {
                        // On OK, the box turns ticked, the selected classes are cleared and a
                        // clear event names the class list; cancel has no handler and leaves
                        // everything as it was.
                        CheckedItem(checkBox, item);
                        ParticipantsDataControl.INSTANCE.getCurrentSelectClassList().clear();
                        EventBus.getDefault().post(new EventMessage<>("participants.clear.choosed", TeacherClassSelectFragment.TYPE_CLASS_PARTICIPANTS));
                        alertDialog.dismiss();
                    }
                })
                .negativeText(mContext.getString(R.string.cancel))
                .show();
    }


}
