/*
 * Binds a list of users into sign_student_item rows, each showing the user's avatar, drawn by
 * User.displayUserAvatar, and the user's name.
 */
package com.altavio.modules.view.teacher.attendance.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.org.User;

import java.util.List;

public class SignStudentItemAdapter extends BaseQuickAdapter<User, BaseViewHolder> {
    public SignStudentItemAdapter(List<User> data) {
        super(data);
        // The base constructor used here takes only data, so the row layout is set on the
        // inherited field.
        mLayoutResId = R.layout.sign_student_item;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final User item) {
        item.displayUserAvatar(helper.<ImageView>getView(R.id.sign_item_iv_avatar));
        helper.setText(R.id.sign_item_tv_name, item.name);
    }
}
