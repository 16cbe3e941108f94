/*
 * Binds a list of story types to rows that each show a name, a description line and a checkbox,
 * and flips a type's checked flag when its row is tapped. The type with id -1 is handled
 * differently: its name comes from a string resource and is shown with mixed text sizes, and its
 * description flag is set differently from the other rows. When participants exist and the id -1
 * type is already checked, the first tap asks for confirmation before unchecking it. Confirming
 * unchecks it and posts an EventBus message, and cancelling keeps it checked and re-arms the
 * dialog. Checked state lives on each Type, so every bind restores the box from the model.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.Type;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.dialog.EtuDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class TeacherFeedTypeItemAdapter extends BaseMultiItemQuickAdapter<Type, BaseViewHolder> {

    /**
     * Set through setHasParticipants; it is one of the four conditions that must hold before the
     * confirmation dialog opens.
     */
    private boolean mIsHasParticipants;
    /**
     * Cleared when the dialog opens and set back only by Cancel, so once the user confirms, later
     * taps on the id -1 row toggle it with no dialog.
     */
    private boolean mPopUpDialog = true;

    /**
     * Cast to Activity when the dialog is built, so callers must pass an Activity here.
     */
    private final Context mContext;

    public TeacherFeedTypeItemAdapter(Context context, List<Type> data) {
        super(data);
        this.mContext = context;
        // Only item type 0 is mapped to a layout, so every row is expected to report type 0.
        this.addItemType(0, R.layout.teacher_feed_type_item_layout);
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public TeacherFeedTypeItemAdapter setHasParticipants(boolean hasParticipants) {
        this.mIsHasParticipants = hasParticipants;
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, Type item) {
        // Runs for every bind, recycled holders included; each step rewrites its own view, so
        // nothing carries over from the row that held the holder before.
        showTypeName(helper, item);
        initChecked(helper, item);
        showTypeDetail(helper, item);
        setItemClick(helper, item);
    }


    private void setItemClick(final BaseViewHolder helper, final Type type) {
        LinearLayout layout = helper.getView(R.id.types_layout);
        layout.setOnClickListener(v -> {
            // The event name ends with the row position, e.g. a tap on position 2 logs
            // "teaAddRecordStoryType2".
            umengPointStoryType(helper.getAdapterPosition());
            final AppCompatCheckBox cb = helper.getView(R.id.cb_type_checked);
            if (cb != null) {
                // The dialog opens only if all four hold: it is armed, participants exist, the id
                // is -1, and the box is already checked. So the dialog only guards unchecking. In
                // every other case the model flips first and the box copies it.
                if (mPopUpDialog && mIsHasParticipants && type.getId() == -1 && cb.isChecked()) {
                    mPopUpDialog = false;
                    // The box stays checked until the user answers the dialog.
                    showDialog(cb, type);
                } else {
                    type.setChecked(!type.isChecked());
                    cb.setChecked(type.isChecked());
                }
            }
        });
    }

    private void showTypeDetail(BaseViewHolder helper, Type item) {
        // Reset on every bind so a recycled row does not keep the flag set for the id -1 row.
        helper.setGone(R.id.tv_type_desc, false);
        if (item.getId() == -1)
            helper.setGone(R.id.tv_type_desc, true);
    }

    private void initChecked(BaseViewHolder helper, Type item) {
        AppCompatCheckBox checkBox = helper.getView(R.id.cb_type_checked);
        // The box is driven from the model, not from the view, because views are reused across
        // rows.
        checkBox.setChecked(item.isChecked());
    }

    private void showDialog(AppCompatCheckBox cb, Type type) {
        // Not cancelable, so the user has to choose Confirm or Cancel.
        EtuDialog.Builder builder = new EtuDialog.Builder((Activity) mContext)
                .cancelable(false)
                .content(R.string.dialog_switch_type_content)
                .positiveText(R.string.ok)
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                        // Confirm unchecks both model and box, then posts
                        // "participants.student.story.type.checked" for listeners elsewhere.
                        // mPopUpDialog stays false.
                        type.setChecked(false);
                        cb.setChecked(false);
                        EventBus.getDefault().post(new EventMessage<Object>("participants.student.story.type.checked"));
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                        // Cancel re-arms the dialog and puts the model and the box back to
                        // checked.
                        mPopUpDialog = true;
                        type.setChecked(true);
                        cb.setChecked(true);
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void showTypeName(BaseViewHolder helper, Type item) {
        TextView tvName = helper.getView(R.id.tv_type_name);
        if (item.getId() == -1) {
            String text = mContext.getString(R.string.feed_type_student_story);
            SpannableStringBuilder ssb = new SpannableStringBuilder(mContext.getString(R.string.feed_type_student_story));
            // Everything from the first "(" to the end is drawn at 14dp. For example, if "(" is at
            // index 5 of a 12-character text, characters 5 to 11 get the smaller size.
            int start = text.indexOf("(");
            ssb.setSpan(new AbsoluteSizeSpan(TextLayoutUtils.dp2px(mContext, 14)), start, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvName.setText(ssb);

        } else {
            // Every other type shows its own name unchanged.
            tvName.setText(item.getName());
        }
    }

    private void umengPointStoryType(int position) {
        UmengUtils.umengPoint(mContext, "teaAddRecordStoryType"+position);
    }
}
