/*
 * Binds users to participant rows showing an avatar, a name with an optional class suffix, and a
 * checkbox. The checkbox's visibility and state come from the shared ParticipantsDataControl
 * singleton. When source is 3, a row tap posts the user as the chosen student. Otherwise the tap
 * toggles the box and posts "participants.checked.user", and the adapter never edits the student
 * list itself. If classes are already selected, the tap first asks to clear them. Confirming
 * toggles the user, empties the class selection and posts "participants.clear.choosed" with
 * TYPE_CLASS_PARTICIPANTS so the class screen drops its tags.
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
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.feed.fragment.TeacherFeedClassSelectFragment;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class TeacherStudentParticipantsSelectAdapter extends BaseMultiItemQuickAdapter<User, BaseViewHolder> {

    /**
     * Cast to Activity when the clear-classes dialog is built.
     */
    private final Context mContext;

    public TeacherStudentParticipantsSelectAdapter(Context context, List<User> data) {
        super(data);
        this.mContext = context;
        // Only the USER item type has a layout.
        this.addItemType(C.MultiAdapterType.USER, R.layout.teacher_participants_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, final User item) {
        showChecked(helper, item);
        initItemChecked(helper, item);
        showAvatar(helper, item);
        showName(helper, item);
        setItemClick(helper, item);
    }

    private void showChecked(BaseViewHolder helper, final User item) {
        // The checkbox visibility flag follows ParticipantsDataControl.isShowChecked on every
        // bind.
        helper.setGone(R.id.cb_checked, ParticipantsDataControl.INSTANCE.isShowChecked());
    }

    private void setItemClick(BaseViewHolder helper, final User item) {
        final LinearLayout layout = helper.getView(R.id.layout_participant);
        layout.setOnClickListener(v -> {
            // source 3: a single student is picked for a story
            if (ParticipantsDataControl.INSTANCE.getSource() == 3) {
                // The checkbox is not touched in this mode; the receiver of "story.choose.student"
                // handles the pick.
                EventBus.getDefault().post(new EventMessage<User>("story.choose.student", item));
            } else {
                AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
                if (!ParticipantsDataControl.INSTANCE.getClassSelectedList().isEmpty()) {
                    // The dialog returns at once and the box is forced off right after. Confirming
                    // later calls CheckedItem, which flips that false to true.
                    showClearClassesDialog(checkBox, item);
                    checkBox.setChecked(false);
                } else {
                    CheckedItem(checkBox, item);
                }
            }

        });
    }

    /**
     * Flips the box from whatever it shows now and posts the user. The event does not carry the
     * new checked state.
     */
    private void CheckedItem(AppCompatCheckBox checkBox, User item) {
        checkBox.setChecked(!checkBox.isChecked());
        EventBus.getDefault().post(new EventMessage<>("participants.checked.user", item));
    }

    private void showName(BaseViewHolder helper, User item) {
        List<OrgClass> classes = OrgCache.THIS.getClassesByUserId(item.id);
        // The suffix is added only when the user has cached classes and the flag is set. The
        // result reads "name (list)", with the list built by classesToString using ",".
        if (classes != null && !classes.isEmpty() && ParticipantsDataControl.INSTANCE.isShowStudentClassName()) {
            helper.setText(R.id.tv_name, String.format("%1$s (%2$s)", item.getChildNameWithLanguage(), OrgClass.classesToString(classes, ",")));
        } else {
            helper.setText(R.id.tv_name, item.getChildNameWithLanguage());
        }

    }

    private void showAvatar(BaseViewHolder helper, User item) {
        item.displayUserAvatar(helper.<ImageView>getView(R.id.iv_avatar));
    }

    private void initItemChecked(BaseViewHolder helper, User item) {
        AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
        // Cleared first so a recycled holder does not keep the previous user's tick. Users are
        // then matched by id, not by object identity, with a linear scan per bind.
        checkBox.setChecked(false);
        List<User> mChoosedUsers = ParticipantsDataControl.INSTANCE.getStudentSelectedList();
        if (!mChoosedUsers.isEmpty()) {
            for (User user : mChoosedUsers) {
                if (item.id == user.id) {
                    checkBox.setChecked(true);
                }
            }
        }
    }

    private void showClearClassesDialog(final AppCompatCheckBox checkBox, final User item) {
        // Not cancelable. The negative button has no listener, so Cancel only dismisses, leaving
        // the box unchecked and the class selection intact.
        new EtuDialog.Builder((Activity) mContext)
                .content(mContext.getString(
                        R.string.dialog_change_list_and_clear_choosed))
                .cancelable(false)
                .positiveText(mContext.getString(R.string.ok))
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                        // Order: toggle the user, empty the class selection, then tell the class
                        // screen to clear its tags.
                        CheckedItem(checkBox, item);
                        ParticipantsDataControl.INSTANCE.getClassSelectedList().clear();
                        EventBus.getDefault().post(
                                new EventMessage<Object>("participants.clear.choosed", TeacherFeedClassSelectFragment.TYPE_CLASS_PARTICIPANTS));
                        dialog.dismiss();
                    }
                }).negativeText(mContext.getString(R.string.cancel)).show();
    }
}
