/*
 * Lists conversation members in sections, where header entries carry a title and item entries hold
 * either a ConversationMember or a MemberHandlerBean. For a member, the avatar and name come from
 * the user map passed to the constructor, keyed by member.user_id, and the member's title is shown
 * as a relation label. A MemberHandlerBean row instead shows an add-member icon and text, with the
 * relation label hidden.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.modules.pojo.letter.ConversationMember;
import com.altavio.modules.pojo.org.User;

import java.util.List;
import java.util.Map;

public class ConversationMemberAdapter extends BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> {
	Map<Integer, User> mUserMap;

	/**
	 * 同时传递 Section 的布局文件id和Item 的布局文件id
	 *
	 * @param layoutResId      item layout id
	 * @param sectionHeadResId section head layout id
	 * @param data             section entries
	 * @param userMap          users by id
	 */
	public ConversationMemberAdapter(int layoutResId, int sectionHeadResId, List<SectionEntity> data, Map<Integer, User> userMap) {
		super(layoutResId, sectionHeadResId, data);

		this.mUserMap = userMap;
	}

	@Override
	protected void convertHead(BaseViewHolder helper, SectionEntity item) {
		helper.setText(R.id.address_tv_header_text, item.header);
	}

	@Override
	protected void convert(BaseViewHolder helper, SectionEntity item) {
		Object o = item.t;
		ImageView avatar = helper.getView(R.id.letter_iv_avatar);
		TextView name = helper.getView(R.id.letter_tv_name);
		if (o instanceof ConversationMember) {
			ConversationMember member = (ConversationMember) o;
			// Every member's user_id must be a key in mUserMap, because the looked-up user is used
			// without a null check.
			User user = mUserMap.get(member.user_id);
			user.displayUserAvatar(avatar);
			name.setText(user.getName());

			helper.setText(R.id.letter_tv_relation_name, member.title);
			// Label visibility is set in both branches because item views are reused between
			// member rows and add-member rows.
			helper.setVisible(R.id.letter_tv_relation_name, true);
		} else if (o instanceof MemberHandlerBean) {
			avatar.setImageResource(R.mipmap.icon_add_member);
			name.setText(mContext.getString(R.string.conversation_member_add_member));
			helper.setVisible(R.id.letter_tv_relation_name, false);
		}
	}

	/**
	 * Item payload for the add-member row; type holds one of the two constants below.
	 */
	public static class MemberHandlerBean {
		public int type;
		public static final int MEMBER_HANDLER_TYPE_PARENT = 1;
		public static final int MEMBER_HANDLER_TYPE_TEACHER = 2;

		public MemberHandlerBean(int type) {
			this.type = type;
		}
	}
}
