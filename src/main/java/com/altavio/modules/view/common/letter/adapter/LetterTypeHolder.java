/*
 * Resolves the views of one letter row and casts them to their custom types, so LetterListAdapter
 * can set the avatar, name, tag, read text, time, original and translated text, and media grid
 * through fields. A new instance is built on every bind, so it keeps no state between binds.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.views.BorderTextView;
import com.altavio.views.ScrollerGridView;
import com.altavio.views.hyperlink.UrlLinkTextView;

public class LetterTypeHolder {
	BorderTextView mTitle;
	TextView mCreateTime;
	TextView mName;
	ImageView mAvatar;
	TextView mReadText;
	UrlLinkTextView mContent;
	UrlLinkTextView mTranslateContent;
	ScrollerGridView mMedias;

	public LetterTypeHolder(BaseViewHolder holder) {
		mTitle = (BorderTextView) holder.getView(R.id.tv_title);
		mCreateTime = (TextView) holder.getView(R.id.tv_datetime);
		mName = (TextView) holder.getView(R.id.tv_name);
		mAvatar = (ImageView) holder.getView(R.id.iv_avatar);
		mReadText = (TextView) holder.getView(R.id.tv_unread_text);
		mContent = (UrlLinkTextView) holder.getView(R.id.tv_text);
		mTranslateContent = (UrlLinkTextView) holder.getView(R.id.tv_translate_text);
		mMedias = (ScrollerGridView) holder.getView(R.id.gv_medias);
	}
}
