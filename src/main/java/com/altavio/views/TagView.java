/*
 * A removable tag chip made of a text label and an icon, inflated from a horizontal layout.
 * Clicking the icon asks an optional listener to delete this tag. setTagText and setUniqueId
 * return the view, so calls can be chained. The unique id is an int that the caller assigns and
 * reads back; the view itself never uses it.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altavio.R;

public class TagView extends FrameLayout {

    @BindView(R.id.tv_tag)
    TextView mTvTag;
    @BindView(R.id.iv_tag)
    ImageView mIvTag;

    OnTagDeleteListener mOnTagDeleteListener;

    public void setOnTagDeleteListener(OnTagDeleteListener onTagDeleteListener) {
        mOnTagDeleteListener = onTagDeleteListener;
    }

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs,
                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated without a parent and then added to this frame, so it gets the
        // frame's default layout params.
        View _view = View.inflate(getContext(), R.layout.tag_view_horizontal_layout, null);
        addView(_view);
        ButterKnife.bind(this, _view);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @OnClick(R.id.iv_tag)
    public void onViewClicked() {
        // The view passes itself, so one listener can handle several tags and know which one to
        // remove.
        if (mOnTagDeleteListener != null) {
            mOnTagDeleteListener.onTagViewDelete(this);
        }
    }

    public String getTagText() {
        return mTvTag.getText().toString();
    }

    public TagView setTagText(String text) {
        mTvTag.setText(text);
        return this;
    }

    private int uniqueId;

    public int getUniqueId() {
        return uniqueId;
    }

    public TagView setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public interface OnTagDeleteListener {
        void onTagViewDelete(TagView tagView);
    }
}
