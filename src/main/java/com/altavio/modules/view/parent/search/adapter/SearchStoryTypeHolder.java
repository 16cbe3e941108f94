/*
 * Holds typed references to every view of one story search row, looked up once by id from a
 * BaseViewHolder in the constructor. The adapter in the same package builds one per bind and reads
 * the package-private fields directly to set visibility and content.
 */
package com.altavio.modules.view.parent.search.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cunoraz.tagview.TagView;
import com.altavio.R;
import com.altavio.views.ChildImageOverlayView;
import com.altavio.views.ClassImageOverlayView;
import com.altavio.views.MediaThumbForSearch;
import com.altavio.views.SquareFrameLayout;
import com.altavio.views.hyperlink.UrlLinkTextView;
import com.altavio.views.tagview.TagContainerLayout;

public class SearchStoryTypeHolder {
    ChildImageOverlayView mUserAvatarGroup;
    ClassImageOverlayView mClassAvatarGroup;
    ImageView mSingleAvatar;
    TextView mUserName;
    TextView mCreateTime;
    UrlLinkTextView mContent;

    /**
     * This TagView comes from the external tagview library; the adapter always hides it and shows
     * the container below instead.
     */
    TagView mTags;

    com.altavio.views.tagview.TagContainerLayout mNewTagViewGroup;

    LinearLayout mMediaThumbLayout;
    MediaThumbForSearch mMediaThumb1;
    MediaThumbForSearch mMediaThumb2;
    MediaThumbForSearch mMediaThumb3;
    MediaThumbForSearch mMediaThumb4;
    /**
     * The five thumbnail slots match file positions 0 to 4; slot 5's parent shares its space with
     * the count overlay.
     */
    MediaThumbForSearch mMediaThumb5;

    SquareFrameLayout mMediaCountLayout;
    TextView mMediaCountText;

    /**
     * Each cast assumes the view at that id has the declared class; a mismatch throws
     * ClassCastException when the row is bound.
     */
    public SearchStoryTypeHolder(BaseViewHolder holder){
        mUserAvatarGroup = (ChildImageOverlayView) holder.getView(R.id.story_iov_avatars);
        mClassAvatarGroup = (ClassImageOverlayView) holder.getView(R.id.story_iov_classes);
        mSingleAvatar = (ImageView) holder.getView(R.id.single_avatar);
        mUserName = (TextView) holder.getView(R.id.tv_name);
        mCreateTime = (TextView) holder.getView(R.id.tv_time);
        mContent = (UrlLinkTextView) holder.getView(R.id.tv_text);
        mTags = (TagView) holder.getView(R.id.tag_group);
        mNewTagViewGroup = (TagContainerLayout) holder.getView(R.id.tag_group_new);

        mMediaThumbLayout = (LinearLayout) holder.getView(R.id.media_thumb_layout);
        mMediaThumb1 = (MediaThumbForSearch) holder.getView(R.id.media_thumb1);
        mMediaThumb2 = (MediaThumbForSearch) holder.getView(R.id.media_thumb2);
        mMediaThumb3 = (MediaThumbForSearch) holder.getView(R.id.media_thumb3);
        mMediaThumb4 = (MediaThumbForSearch) holder.getView(R.id.media_thumb4);
        mMediaThumb5 = (MediaThumbForSearch) holder.getView(R.id.media_thumb5);
        mMediaCountLayout = (SquareFrameLayout) holder.getView(R.id.media_count_layout);
        mMediaCountText = (TextView) holder.getView(R.id.media_count_text);
    }
}
