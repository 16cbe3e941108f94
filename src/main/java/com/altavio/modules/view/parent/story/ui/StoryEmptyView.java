/*
 * Full-size placeholder for an empty story screen, made of a background image, two hint lines and
 * an add-kid button. Each constructor inflates the layout and binds the fields through
 * ButterKnife's generated StoryEmptyView_ViewBinding. The showEmpty overloads then set texts,
 * image and visibilities for one state, while hide() only makes the whole view gone.
 */
package com.altavio.modules.view.parent.story.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.views.BorderTextView;

public class StoryEmptyView extends FrameLayout {
    /**
     * The container id comes from com.melsadex.santu.R, the same one the binding uses; the other ids
     * come from com.altavio.R.
     */
    @BindView(com.melsadex.santu.R.id.container)
    LinearLayout mContainer;
    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.common_hint_text1)
    TextView mHint1TextView;
    @BindView(R.id.common_hint_text2)
    TextView mHint2TextView;
    @BindView(R.id.btn_add_kid)
    BorderTextView mAddKidBtn;

    public StoryEmptyView(Context context) {
        super(context);
        init();
    }

    public StoryEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoryEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is inflated without a parent, so layout params on its root are ignored and
     * FrameLayout defaults apply when it is added; binding happens after adding, and the view
     * itself is given MATCH_PARENT in both directions.
     */
    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.story_empty_layout, null);
        addView(view);
        ButterKnife.bind(this, view);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Every overload first makes this view visible, so callers need not undo hide(); overloads
     * without a second hint hide it and those without resId hide the background, so no text or
     * image from an earlier state survives.
     */
    public void showEmpty(String hint1) {
        setVisibility(VISIBLE);
        mHint1TextView.setText(hint1);
        mHint1TextView.setVisibility(VISIBLE);
        mHint2TextView.setVisibility(GONE);
        mBackground.setVisibility(GONE);
    }

    public void showEmpty(String hint1, String hint2) {
        setVisibility(VISIBLE);
        mHint1TextView.setText(hint1);
        mHint1TextView.setVisibility(VISIBLE);
        mHint2TextView.setText(hint2);
        mHint2TextView.setVisibility(VISIBLE);
        mBackground.setVisibility(GONE);
    }

    public void showEmpty(String hint1, int resId) {
        setVisibility(VISIBLE);
        mHint1TextView.setText(hint1);
        mHint1TextView.setVisibility(VISIBLE);
        mHint2TextView.setVisibility(GONE);
        mBackground.setImageResource(resId);
        mBackground.setVisibility(VISIBLE);
    }

    public void showEmpty(String hint1, String hint2, int resId) {
        setVisibility(VISIBLE);
        mHint1TextView.setText(hint1);
        mHint1TextView.setVisibility(VISIBLE);
        mHint2TextView.setText(hint2);
        mHint2TextView.setVisibility(VISIBLE);
        mBackground.setImageResource(resId);
        mBackground.setVisibility(VISIBLE);
    }

    /**
     * Image-only state: both hint lines are hidden and only the background shows.
     */
    public void showEmpty(int resId) {
        setVisibility(VISIBLE);
        mHint2TextView.setVisibility(GONE);
        mHint1TextView.setVisibility(GONE);
        mBackground.setVisibility(VISIBLE);
        mBackground.setImageResource(resId);
    }

    /**
     * Only this view's visibility changes; child texts and images stay as they were until the next
     * showEmpty call overwrites them.
     */
    public void hide() {
        setVisibility(GONE);
    }


    /**
     * Redirects the color to the inner container instead of this frame, so it only works once
     * binding has set mContainer.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        mContainer.setBackgroundColor(backgroundColor);
    }

    /**
     * The add-kid button's visibility is independent of the showEmpty overloads, which never touch
     * it.
     */
    public void showAddKidBtn(boolean show) {
        mAddKidBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The listener goes straight to the button; passing null removes its click listener.
     */
    public void setOnAddKidListener(OnClickListener onAddKidListener) {
        mAddKidBtn.setOnClickListener(onAddKidListener);
    }

}
