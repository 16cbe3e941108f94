/*
 * Binds conversation summaries to list rows; only one row type is registered. convert hands each
 * row to handleConversationItem, which wraps the view holder in a ConversationTypeHolder. It then
 * fills the avatar, the student and class label, the last-letter time and summary, and an unread
 * badge. The student and class are looked up in OrgCache by id on every bind. setUnReadCount
 * changes a row's stored count and asks for a rebind, and getStudentName builds a similar label
 * for callers outside the list.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;

import java.text.ParseException;
import java.util.List;

public class ConversationListAdapter extends BaseMultiItemQuickAdapter<Conversation.ConversationData, BaseViewHolder> {
	public static final int TYPE_CONVERSATION = 1;
	Context mContext;

	public ConversationListAdapter(Context context, List<Conversation.ConversationData> data) {
		super(data);
		this.mContext = context;

		initItemType();
	}

	/**
	 * Ties TYPE_CONVERSATION to its layout; the constructor calls this right after super so rows
	 * of that type can be inflated.
	 */
	void initItemType() {
		addItemType(TYPE_CONVERSATION, R.layout.conversation_list_item);
	}

	@Override
	protected void convert(BaseViewHolder holder, Conversation.ConversationData item) {
		// Only TYPE_CONVERSATION is registered, so any other view type falls through and the row
		// stays unbound.
		switch (holder.getItemViewType()) {
			case TYPE_CONVERSATION:
				handleConversationItem(new ConversationTypeHolder(holder), item);
				break;
		}
	}

	void handleConversationItem(ConversationTypeHolder holder, Conversation.ConversationData data) {
		User user = OrgCache.THIS.getUserCacheById(data.student_id);
		OrgClass clazz = OrgCache.THIS.getClassById(data.class_id);

		if (user != null) {
			user.displayUserAvatar(holder.mAvatar);
			// When the class is not cached the second argument becomes an empty string, so the
			// format string still receives two values.
			holder.mName.setText(String.format(mContext.getString(R.string.conversation_student_name_format), user.getChildName(), clazz == null ? "" : clazz.name));
		} else {
			// In this branch user is null, so the default child avatar is chosen for a null user
			// and the name is blanked.
			GlideHelper.displayWithRoundShape(mContext
				, LetuUtils.getDefaultChildAvatar(user)
				, holder.mAvatar);
			holder.mName.setText("");
		}

		//显示信件及未读信件数
		if (data.last_letter_id != 0) {
			// A last_letter_id of 0 marks a conversation without letters; both branches set the
			// time and summary because row views are recycled and would otherwise keep old text.
			try {
				// If last_letter_at cannot be parsed, the time view is left blank instead of
				// failing the bind.
				holder.mCreateTime.setText(DateTimeUtils.getNotificationDateDuration(data.last_letter_at, 5));
			} catch (ParseException e) {
				holder.mCreateTime.setText("");
				e.printStackTrace();
			}
			holder.mLastLetter.setText(data.last_letter_summary);
		} else {
			holder.mCreateTime.setText("");
			holder.mLastLetter.setText("");
		}

		// The badge is set on every bind, so a count changed through setUnReadCount shows up on
		// the next rebind.
		holder.mUnReadCount.setBadgeCount(data.unread_letter_count, true);
	}

	/**
	 * Changes the stored item in place, then notifyItemChanged rebinds that row so the badge
	 * reflects the new count.
	 */
	public void setUnReadCount(int position, int count) {
		Conversation.ConversationData data = getItem(position);
		data.unread_letter_count = count;
		notifyItemChanged(position);
	}

	public String getStudentName(int position) {
		Conversation.ConversationData data = getItem(position);
		User user = OrgCache.THIS.getUserCacheById(data.student_id);
		OrgClass clazz = OrgCache.THIS.getClassById(data.class_id);

		// Unlike the row label, this returns just the child name when the class is unknown,
		// instead of formatting it with an empty class.
		if (user == null) {
			return "";
		} else if (clazz == null) {
			return user.getChildName();
		} else {
			return String.format(mContext.getString(R.string.conversation_student_name_format)
				, user.getChildName()
				, clazz.name);
		}
	}
}
