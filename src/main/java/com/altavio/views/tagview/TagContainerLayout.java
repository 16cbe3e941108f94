/*
 * Lays out TagViews created from strings and forwards their taps to a single OnTagClickListener.
 * Each tag receives the container's current colours and cross setting when it is created. The
 * colour setters also repaint the tags already present. Reported positions come from indexOfChild
 * at tap time, so they stay correct after tags are inserted or removed.
 */
package com.altavio.views.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.altavio.views.AutoNewLineLayout;

import java.util.List;

/**
 * Wrapping rows of TagViews built from strings; taps are reported with the tag's position. The
 * layout attribute enableCross="true" (no namespace) gives every tag a delete cross.
 */
public class TagContainerLayout extends AutoNewLineLayout {

    private TagView.OnTagClickListener mOnTagClickListener;
    /**
     * When false, tag taps and long presses are not reported, but taps on the cross still are.
     */
    private boolean mIsTagViewClickable = true;
    private boolean mEnableCross;
    private int mTagBackgroundColor = Color.parseColor("#F5F5F5");
    private int mTagTextColor = Color.parseColor("#757575");

    public TagContainerLayout(Context context) {
        super(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read with a null namespace, so it must be written without a prefix in
        // the layout.
        mEnableCross = attrs != null && attrs.getAttributeBooleanValue(null, "enableCross", false);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setIsTagViewClickable(boolean clickable) {
        mIsTagViewClickable = clickable;
    }

    public int getTagBackgroundColor() {
        return mTagBackgroundColor;
    }

    public void setTagBackgroundColor(int color) {
        mTagBackgroundColor = color;
        // Every child is cast to TagView, so the container must hold only tags.
        for (int i = 0; i < getChildCount(); i++) getTagView(i).setTagBackgroundColor(color);
    }

    public int getTagTextColor() {
        return mTagTextColor;
    }

    public void setTagTextColor(int color) {
        mTagTextColor = color;
        for (int i = 0; i < getChildCount(); i++) getTagView(i).setTagTextColor(color);
    }

    public void setTags(List<String> tags) {
        // Existing tags are cleared first, so the list replaces them. A null list just empties the
        // container.
        removeAllTags();
        if (tags != null) {
            for (String tag : tags) addTag(tag);
        }
    }

    public void addTag(String text) {
        addTag(text, getChildCount());
    }

    public void addTag(String text, int position) {
        final TagView tagView = new TagView(getContext(), text);
        tagView.setTagBackgroundColor(mTagBackgroundColor);
        tagView.setTagTextColor(mTagTextColor);
        tagView.setEnableCross(mEnableCross);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTagClickListener == null) return;
                // The index is looked up at tap time rather than captured when the tag is added,
                // so it stays right after other tags are added or removed.
                int index = indexOfChild(tagView);
                // isCrossTouched reads the x of the tag's last touch, which TagView records before
                // the click fires.
                if (tagView.isCrossTouched()) {
                    mOnTagClickListener.onTagCrossClick(index);
                } else if (mIsTagViewClickable) {
                    mOnTagClickListener.onTagClick(index, tagView.getText());
                }
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when nothing handles the long press lets the touch go on as a
                // normal click.
                if (mOnTagClickListener == null || !mIsTagViewClickable) return false;
                mOnTagClickListener.onTagLongClick(indexOfChild(tagView), tagView.getText());
                return true;
            }
        });
        // 6dp on the right and bottom spaces tags apart within and between rows: 12px at density
        // 2.
        int margin = Math.round(6 * getResources().getDisplayMetrics().density);
        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        // The position is clamped to 0..childCount, so -1 inserts at the front and any larger
        // value appends.
        addView(tagView, Math.max(0, Math.min(position, getChildCount())), lp);
    }

    /**
     * Out-of-range positions are ignored rather than throwing.
     */
    public void removeTag(int position) {
        if (position >= 0 && position < getChildCount()) {
            removeViewAt(position);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }
}
