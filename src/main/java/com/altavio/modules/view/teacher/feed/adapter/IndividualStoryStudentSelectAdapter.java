/*
 * Adapter for picking students for an individual story: each row shows an avatar, the name with
 * the student's classes, and a checkbox. The checked state at bind time comes from the list passed
 * to setChooseUsers, while a row tap flips the checkbox and posts the user on the EventBus under
 * individual_story_student_select_user. The adapter never edits the chosen list itself; it only
 * reads it when binding.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import android.content.Context;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IndividualStoryStudentSelectAdapter extends BaseMultiItemQuickAdapter<User, BaseViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, not copied; a null or empty list leaves every row unchecked.
     */
    private List<User> mChoosedUsers;


    public IndividualStoryStudentSelectAdapter(Context context, List<User> data) {
        super(data);
        mContext = context;
        addItemType(C.MultiAdapterType.USER, R.layout.individual_record_student_select_item_layout);
    }

    public void setChooseUsers(List<User> users) {
        mChoosedUsers = users;
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        initItemChecked(helper, item);
        showAvatar(helper, item);
        showName(helper, item);
        setItemClick(helper, item);
    }

    private void setItemClick(final BaseViewHolder helper, final User item) {
        LinearLayout layout = helper.getView(R.id.layout_participant);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
                checkedItem(checkBox, item);
            }
        });
    }

    private void checkedItem(AppCompatCheckBox checkBox, User item) {
        // Only the checkbox is flipped here; on the next bind the row's state is redrawn from
        // mChoosedUsers, whatever the click did.
        checkBox.setChecked(!checkBox.isChecked());
        EventBus.getDefault().post(new EventMessage<>("individual_story_student_select_user", item));
    }

    private void showName(BaseViewHolder helper, User item) {
        // The name becomes "name (classA,classB)" when the cache returns classes for the user, and
        // the bare name otherwise.
        List<OrgClass> classes = OrgCache.THIS.getClassesByUserId(item.id);
        if (classes != null && !classes.isEmpty()) {
            helper.setText(R.id.tv_name, String.format("%1$s (%2$s)", item.getChildNameWithLanguage(), OrgClass.classesToString(classes, ",")));
        } else {
            helper.setText(R.id.tv_name, item.getChildNameWithLanguage());
        }
    }

    private void showAvatar(BaseViewHolder helper, User item) {
        item.displayUserAvatar((ImageView) helper.getView(R.id.iv_avatar));
    }

    private void initItemChecked(BaseViewHolder helper, User item) {
        AppCompatCheckBox checkBox = helper.getView(R.id.cb_checked);
        // Reset first because holders are recycled; the loop then sets it true if any chosen user
        // has the same id.
        checkBox.setChecked(false);
        if (null != mChoosedUsers && !mChoosedUsers.isEmpty()) {
            for (User user : mChoosedUsers) {
                if (item.id == user.id) {
                    checkBox.setChecked(true);
                }
            }
        }
    }

}
