/*
 * Shows student search results as rows with an avatar and a name followed by the class in
 * parentheses. The row layout is assigned through mLayoutResId after super(data), because that
 * constructor receives no layout id.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.pojo.letter.StudentSearchResponse;

import java.util.List;

public class StudentSearchAdapter extends BaseQuickAdapter<StudentSearchResponse, BaseViewHolder> {

	public StudentSearchAdapter(List<StudentSearchResponse> data) {
		super(data);

		this.mLayoutResId = R.layout.letter_student_search_item_layout;
	}

	@Override
	protected void convert(BaseViewHolder helper, StudentSearchResponse item) {
		ImageView avatar = helper.getView(R.id.letter_iv_avatar);
		TextView name = helper.getView(R.id.letter_tv_name);

		item.user.displayUserAvatar(avatar);
		// For example, a child in class K1 appears as the child's name followed by "(K1)"; with no
		// class, the not_in_a_class string fills the parentheses. item.user must be non-null,
		// since it is used without a check.
		name.setText(String.format("%s (%s)",
			item.user.getChildNameWithLanguage(),
			item.orgClass != null ? item.orgClass.name : MainApplication.getInstance().getString(R.string.not_in_a_class)
		));
	}
}
