/*
 * Fills the user grid in UserChooseActivity. Each cell shows an avatar, a name, and an age or
 * count line, and its background shows whether the user's id is in the selected set. The
 * setChecked, addChecked and checked methods change that set, and the activity reads it through
 * getSelectedUserSet.
 */
package com.altavio.modules.view.parent.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.views.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserChooseAdapter extends BaseArrayAdapter<User> {

    private Set<Integer> mSelectedUserSet = new HashSet<>();
    /**
     * A copy of the list taken at construction, used only to count the users covered by the "all"
     * entry.
     */
    private List<User> mUsers = new ArrayList<>();

    public UserChooseAdapter(Context context, List<User> childArr) {
        super(context, childArr);
        mUsers.clear();
        mUsers.addAll(childArr);
    }

    public Set<Integer> getSelectedUserSet() {
        return mSelectedUserSet;
    }

    /**
     * Replaces the whole selection, unlike addChecked, which adds to it.
     */
    public void setChecked(List<Integer> selectedUserIds) {
        mSelectedUserSet.clear();
        for (int id : selectedUserIds) {
            mSelectedUserSet.add(id);
        }
    }

    public void addChecked(List<Integer> selectedUserIds) {
        for (int id : selectedUserIds ) {
            mSelectedUserSet.add(id);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = getInflater().inflate(R.layout.user_choose_item_layout, null);
        }

        ViewGroup convertView = (ViewGroup) view;
        LinearLayout layout = (LinearLayout) convertView.getChildAt(0);

        User user = getItem(position);

        ImageView portrait = ViewHolder.get(view, R.id.user_iv_avatar);
        TextView name = ViewHolder.get(view, R.id.user_tv_name);
        TextView old = ViewHolder.get(view, R.id.user_tv_old);

        // A null item or the "all" entry (id -1) gets the "all" default avatar; real users load
        // their own.
        if (user == null || -1 == user.id) {
            int defaultAvatarRes = (user == null || -1 == user.id) ? R.mipmap.icon_default_avatar_all : LetuUtils.getDefaultChildAvatar(user);
            GlideHelper.displayWithRoundShape(getContext(), defaultAvatarRes, portrait);
        } else {
            user.displayUserAvatar(portrait);
        }

        // A null item gets blank text and the unselected background, and is returned early.
        if (user == null) {
            name.setText("");
            old.setText("");
            layout.setBackgroundResource(R.drawable.bg_child_item_gray);
            return view;
        }

        name.setText(user.getName());
        // The "all" option shows how many users it covers
        if (-1 == user.id) {
            String format = getContext().getString(R.string.hint_choose_user_count);
            // The "all" entry shows the number of other entries: with three children plus "all",
            // the list holds 4 entries, so the count shown is 3.
            old.setText(String.format(format, mUsers.size() - 1));
        } else {
            old.setText(user.is_born ? DateTimeUtils.getAge(user.birthday) : getContext().getString(R.string.unborn));
        }

        if (mSelectedUserSet.contains(user.id)) {
            layout.setBackgroundResource(R.drawable.bg_child_item_base_color);
        } else {
            layout.setBackgroundResource(R.drawable.bg_child_item_gray);
        }
        return view;
    }

    /**
     * Toggles the id in or out of the selection, then redraws the grid so the backgrounds update.
     */
    public void checked(User user) {
        if (mSelectedUserSet.contains(user.id)) {
            mSelectedUserSet.remove(user.id);
        } else {
            mSelectedUserSet.add(user.id);
        }
        notifyDataSetChanged();
    }
}
