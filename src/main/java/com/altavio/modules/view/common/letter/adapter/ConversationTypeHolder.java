/*
 * Looks up the views of one conversation row so ConversationListAdapter can fill them through
 * named fields. A new instance is built on every bind, and each cast requires the id to resolve to
 * a view of the matching class in the row layout.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.views.MaterialBadgeTextView;

public class ConversationTypeHolder {
	TextView mLastLetter;
	TextView mCreateTime;
	MaterialBadgeTextView mUnReadCount;
	TextView mName;
	ImageView mAvatar;

	public ConversationTypeHolder(BaseViewHolder holder) {
		mLastLetter = (TextView) holder.getView(R.id.tv_text);
		mCreateTime = (TextView) holder.getView(R.id.tv_datetime);
		mUnReadCount = (MaterialBadgeTextView) holder.getView(R.id.tv_count);
		mName = (TextView) holder.getView(R.id.tv_name);
		mAvatar = (ImageView) holder.getView(R.id.iv_avatar);
	}
}
