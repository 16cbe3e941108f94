/*
 * Binds a sectioned list whose rows hold either a class or a user, each with a checkbox, and
 * tracks selected user ids and selected class ids. Ticking a class adds all its student user ids
 * to the user selection and unticking removes them. User ids given to setEnableUsers get a
 * disabled box and no click handler. getSelectedUsers returns a copy of the selected user ids in
 * the order they were first added.
 */
package com.altavio.modules.view.teacher.user.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MemberAdapter extends BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> {

    /**
     * LinkedHashSet keeps insertion order, which getSelectedUsers passes on to callers.
     */
    private Set<Integer> mSelectedUser = new LinkedHashSet<>();
    private Set<Integer> mSelectedClasses = new LinkedHashSet<>();
    /**
     * Users in this set are drawn disabled and cannot be toggled; class rows are never checked
     * against it.
     */
    private Set<Integer> mEnableUsers = new HashSet<>();

    public MemberAdapter(int layoutResId, int sectionHeadResId, List<SectionEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    /**
     * Adds to the current selection without clearing it, then redraws.
     */
    public void setChecked(List<Integer> checked) {
        mSelectedUser.addAll(checked);
        notifyDataSetChanged();
    }

    /**
     * Only affects rows bound afterwards; returns this for chaining.
     */
    public MemberAdapter setEnableUsers(List<Integer> userIds) {
        mEnableUsers.addAll(userIds);
        return this;
    }

    public List<Integer> getSelectedUsers() {
        return new ArrayList<>(mSelectedUser);
    }

    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, SectionEntity sectionEntity) {
        baseViewHolder.setText(R.id.tv_header_text, sectionEntity.header);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SectionEntity item) {
        CheckBox checkBox = (CheckBox) helper.getView(R.id.cb_check);
        ImageView avatarImage = (ImageView) helper.getView(R.id.iv_avatar);
        TextView nameText = (TextView) helper.getView(R.id.tv_name);
        // Stays true for class rows, so class rows can always be tapped.
        boolean enable = true;

        if (item.t instanceof OrgClass) {
            OrgClass orgClass = (OrgClass) item.t;
            checkBox.setChecked(mSelectedClasses.contains(orgClass.id));
            nameText.setText(orgClass.name);
            orgClass.displayLogo(avatarImage);
        } else if (item.t instanceof User) {
            User user = (User) item.t;
            checkBox.setChecked(mSelectedUser.contains(user.id));
            user.displayUserAvatar(avatarImage);
            nameText.setText(user.getChildName());
            enable = !mEnableUsers.contains(user.id);
            checkBox.setEnabled(enable);
        }
        checkBox.setClickable(false);
        // Clearing the listener matters because the item view is recycled and may still carry a
        // handler from an enabled row.
        if (!enable) {
            helper.itemView.setOnClickListener(null);
            return;
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.t instanceof OrgClass) {
                    OrgClass orgClass = (OrgClass) item.t;
                    if (mSelectedClasses.contains(orgClass.id)) {
                        mSelectedClasses.remove(orgClass.id);
                        // Removes every student of the class, including ones also selected on
                        // their own or through another class; e.g. A has {1,2}, B has {2,3}:
                        // ticking both gives {1,2,3}, unticking A leaves {3}.
                        mSelectedUser.removeAll(orgClass.getStudentUserIds());
                    } else {
                        mSelectedClasses.add(orgClass.id);
                        mSelectedUser.addAll(orgClass.getStudentUserIds());
                    }
                    // A full redraw because many user rows may have changed.
                    notifyDataSetChanged();
                } else if (item.t instanceof User) {
                    User user = (User) item.t;
                    if (mSelectedUser.contains(user.id)) {
                        mSelectedUser.remove(user.id);
                    } else {
                        mSelectedUser.add(user.id);
                    }
                    // Only this row changes, so only its position is redrawn.
                    notifyItemChanged(helper.getAdapterPosition());
                }
            }
        });
    }
}
