/*
 * Gathers the views of one search-result row for a record into fields, so the adapter can fill
 * them without repeating id lookups. The adapter builds a fresh holder from the row's
 * BaseViewHolder each time it binds that row, then sets text, tags and up to five media thumbnails
 * through these fields.
 */
package com.altavio.modules.view.teacher.search.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cunoraz.tagview.TagView;
import com.altavio.R;
import com.altavio.views.MediaThumbForSearch;
import com.altavio.views.SquareFrameLayout;
import com.altavio.views.hyperlink.UrlLinkTextView;
import com.altavio.views.tagview.TagContainerLayout;

public class SearchRecordTypeHolder {

    ImageView mAvatar;
    TextView mUserName;
    TextView mCreateTime;
    UrlLinkTextView mContent;
    TagView mTags;
    TagContainerLayout mNewTagViewGroup;
    LinearLayout mMediaThumbLayout;
    /**
     * The adapter shows thumbnails one to four for any row with four or more files, and uses the
     * fifth only when there are exactly five; with more, the count layout below takes its place.
     */
    MediaThumbForSearch mMediaThumb1;
    MediaThumbForSearch mMediaThumb2;
    MediaThumbForSearch mMediaThumb3;
    MediaThumbForSearch mMediaThumb4;
    MediaThumbForSearch mMediaThumb5;
    SquareFrameLayout mMediaCountLayout;
    TextView mMediaCountText;

    public SearchRecordTypeHolder(BaseViewHolder baseViewHolder) {
        mAvatar = baseViewHolder.getView(R.id.feed_iv_avatar);
        mUserName = baseViewHolder.getView(R.id.tv_name);
        mCreateTime = baseViewHolder.getView(R.id.tv_time);
        mContent = baseViewHolder.getView(R.id.tv_text);
        mTags = baseViewHolder.getView(R.id.tag_group);
        mNewTagViewGroup = baseViewHolder.getView(R.id.tag_group_new);
        mMediaThumbLayout = baseViewHolder.getView(R.id.media_thumb_layout);
        mMediaThumb1 = baseViewHolder.getView(R.id.media_thumb1);
        mMediaThumb2 = baseViewHolder.getView(R.id.media_thumb2);
        mMediaThumb3 = baseViewHolder.getView(R.id.media_thumb3);
        mMediaThumb4 = baseViewHolder.getView(R.id.media_thumb4);
        mMediaThumb5 = baseViewHolder.getView(R.id.media_thumb5);
        mMediaCountLayout = baseViewHolder.getView(R.id.media_count_layout);
        mMediaCountText = baseViewHolder.getView(R.id.media_count_text);
    }

}
