/*
 * Shows classes as rows with a name, a round logo and an optional checkbox, in one of two modes
 * chosen with selectable. In selectable mode a row tap toggles the class id in mCheckedSet,
 * updates the box and reports the new state to the listener; otherwise a tap only reports a pick,
 * with id -1 reported as select-all. Callers can seed or drop ids with addCheckedGroup and
 * removeCheckedGroup and read the live set with getCheckedSet.
 */
package com.altavio.modules.view.teacher.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.teacher.user.listener.OnParticipantSelectedListener;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.views.ViewHolder;
import com.rey.material.widget.CheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassChooseAdapter extends BaseArrayAdapter<OrgClass> {

    private OnParticipantSelectedListener mListener;
    /**
     * Read on every getView, so a change shows on the next redraw of the rows.
     */
    private boolean mSelectable;
    /**
     * Ids of ticked classes; each row's box is rebuilt from this set because recycled views keep
     * the previous row's state. getCheckedSet returns this same set, so caller edits affect the
     * rows.
     */
    private Set<Integer> mCheckedSet = new HashSet<>();
    public ClassChooseAdapter(Context context, List<OrgClass> objects) {
        super(context, objects);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ClassChooseAdapter selectable(boolean selectable) {
        mSelectable = selectable;
        return this;
    }

    public Set<Integer> getCheckedSet() {
        return mCheckedSet;
    }

    public void setListener(OnParticipantSelectedListener listener) {
        mListener = listener;
    }

    public void addCheckedGroup(List<Integer> checked) {
        mCheckedSet.addAll(checked);
    }

    public void removeCheckedGroup(List<Integer> checked) {
        mCheckedSet.removeAll(checked);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = getInflater().inflate(R.layout.common_avatar_name_item, null);
        }
        final OrgClass orgClass = getItem(position);
        TextView nameText = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        ImageView headImage = (ImageView) ViewHolder.get(convertView, R.id.iv_avatar);
        final CheckBox checkBox = (CheckBox) ViewHolder.get(convertView, R.id.cb_check);
        nameText.setText(orgClass.name);
        // Avatar order: the class logo URL if non-empty, else a fixed all-members icon for the id
        // -1 entry, else a default group avatar computed from the class.
        if (StringUtils.isNotEmpty(orgClass.logo)) {
            GlideHelper.displayWithRoundShape(getContext(), orgClass.logo, headImage);
        }else {
            if (orgClass.id == -1){
                GlideHelper.displayWithRoundShape(getContext(),R.mipmap.icon_default_avatar_all,headImage);
            }else {
                GlideHelper.displayWithRoundShape(getContext(), LetuUtils.getDefaultGroupAvatar(orgClass), headImage);
            }
        }
        if(mSelectable) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(mCheckedSet.contains(orgClass.id));
            // The box itself ignores taps so that clicks go to the row listener, which keeps the
            // box and the set in step.
            checkBox.setClickable(false);
            // A new listener is attached on every bind so the captured class and checkbox belong
            // to the row now shown, not to a recycled one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: class 5 not in the set, first tap adds 5, ticks the box and sends
                    // (true, class); a second tap removes 5 and sends (false, class).
                    boolean select = false;
                    if(mCheckedSet.contains(orgClass.id)) {
                        checkBox.setChecked(false);
                        mCheckedSet.remove(orgClass.id);
                    } else {
                        checkBox.setChecked(true);
                        mCheckedSet.add(orgClass.id);
                        select = true;
                    }
                    if(mListener != null) {
                        mListener.onGroupSelect(select, orgClass);
                    }
                    // Redraws all rows so any other row showing the same id also reflects the
                    // change.
                    notifyDataSetChanged();
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) {
                        // Id -1 marks the all entry, routed to onAllSelect instead of
                        // onGroupSelect.
                        if(orgClass.id == -1) {
                            mListener.onAllSelect();
                        } else {
                            mListener.onGroupSelect(true, orgClass);
                        }
                    }
                }
            });
        }
        return convertView;
    }

}
