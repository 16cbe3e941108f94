/*
 * Builds one grid cell per child, with the name and avatar, and hides the check box. Tapping a
 * cell starts StatisticsActivity with that child's id as the "child_id" extra. Cells are reused,
 * so every field and the click listener are set again on each call.
 */
package com.altavio.modules.view.common.statistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.statistics.activity.StatisticsActivity;
import com.altavio.utils.StringUtils;
import com.altavio.views.ViewHolder;
import android.widget.CheckBox;

import java.util.List;

public class StatisticsChildChooseAdapter extends BaseArrayAdapter<User> {
    public StatisticsChildChooseAdapter(Context context, List<User> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new cell is inflated.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.children_choose_item, null);
        }

        final User user = getItem(position);

        TextView tvName = ViewHolder.get(convertView, R.id.child_tv_name);
        ImageView ivAvatar = ViewHolder.get(convertView, R.id.child_iv_avatar);
        CheckBox ivCheck = ViewHolder.get(convertView, R.id.child_cb_check);

        if (StringUtils.isNotEmpty(user.name)) {
            tvName.setText(user.name);
        } else {
            // An empty or missing name is written as "", so a recycled cell does not keep the
            // previous child's name.
            tvName.setText("");
        }

        user.displayUserAvatar(ivAvatar);

        // Hidden because a tap here opens statistics at once instead of selecting.
        ivCheck.setVisibility(View.GONE);

        // Set again on each call, so a reused cell opens the child now at this position and not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), StatisticsActivity.class);
                intent.putExtra("child_id", user.id);
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }
}
