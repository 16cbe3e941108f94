/*
 * Renders each user as a row with name, avatar and a checkbox, and tracks the checked users as a
 * set of user ids that all rows share. When selectable, tapping a row toggles that user's id in
 * the set, reports the new state to the listener and redraws. Otherwise the checkbox is hidden and
 * a tap reports the user as selected. Callers configure it with the chained setters before
 * attaching it, and may add or remove ids in bulk, then call notifyDataSetChanged themselves.
 */
package com.altavio.modules.view.teacher.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.user.listener.OnParticipantSelectedListener;
import com.altavio.views.ViewHolder;
import com.rey.material.widget.CheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User 选择器
 */
public class UserChooseAdapter extends BaseArrayAdapter<User> {
    /**
     * Checked state is keyed by user id, not row position, so it follows the user rather than the
     * row. Adding an id already present changes nothing. getCheckedSet hands out this same set.
     */
    private Set<Integer> mCheckedSet = new HashSet<>();
    private OnParticipantSelectedListener mListener;
    private boolean mSelectable;
    private boolean isDisplayChild=false;

    public UserChooseAdapter(Context context, List<User> data) {
        super(context, data);
    }

    /**
     * Returns this so that configuration calls can be chained.
     */
    public UserChooseAdapter selectable(boolean isSelectable) {
        mSelectable = isSelectable;
        return this;
    }

    public UserChooseAdapter isDisplayStudent(boolean displayStudent) {
        isDisplayChild=displayStudent;
        return this;
    }

    public void setListener(OnParticipantSelectedListener listener) {
        mListener = listener;
    }

    public Set<Integer> getCheckedSet() {
        return mCheckedSet;
    }

    /**
     * Only changes the set; rows keep their old checkbox state until the caller notifies the
     * adapter.
     */
    public void addCheckedUser(List<Integer> userIds) {
        mCheckedSet.addAll(userIds);
    }

    public void removeCheckedUser(List<Integer> userIds) {
        mCheckedSet.removeAll(userIds);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every row field below is set again on each bind.
        if (convertView == null) {
            convertView = this.getInflater().inflate(R.layout.common_avatar_name_item, null);
        }

        final User user = getItem(i);
        final TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
        final ImageView ivAvatar = ViewHolder.get(convertView, R.id.iv_avatar);
        final CheckBox checkBox = ViewHolder.get(convertView, R.id.cb_check);
        tvName.setText(user.getChildName());
        user.displayUserAvatar(ivAvatar);
        if (mSelectable) {
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox state is re-derived from the set on each bind, because a recycled view
            // still shows the previous user's state.
            checkBox.setChecked(mCheckedSet.contains(user.id));
            // Non-clickable so a tap reaches the row's listener; otherwise the checkbox could
            // toggle on its own without updating the set.
            checkBox.setClickable(false);
            // A fresh listener is set on each bind, replacing the one tied to the row's previous
            // user.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select;
                    // Toggle: if id 7 is in the set it is removed and false is reported; if absent
                    // it is added and true is reported.
                    if (mCheckedSet.contains(user.id)) {
                        checkBox.setChecked(false);
                        select=false;
                        mCheckedSet.remove(user.id);
                    } else {
                        checkBox.setChecked(true);
                        select=true;
                        mCheckedSet.add(user.id);
                    }

                    if (mListener != null) {
                        mListener.onUserSelect(select, user);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);

            // In non-selectable mode nothing is stored, and every tap reports the user as
            // selected.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onUserSelect(true, user);
                    }
                }
            });
        }

        return convertView;
    }

}
