/*
 * Fills its frame with an inflated empty-state layout: two hint lines, a background image, a
 * container and an add-kid button. Each showEmpty overload makes this view visible and shows only
 * the hints and image it is given, hiding the rest, while hide() removes the whole view from
 * layout. Every constructor calls init(), so the bound views can be used as soon as construction
 * ends.
 */
package com.altavio.modules.view.common.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.views.BorderTextView;

/**
 * 家长端底部时间轴空界面
 */

public class TimelineParentEmptyView extends FrameLayout {

    /**
     * This id comes from com.melsadex.santu.R, not com.altavio.R. Binding fails if the inflated layout
     * lacks it.
     */
    @BindView(com.melsadex.santu.R.id.container)
    LinearLayout mContainer;
    @BindView(R.id.common_hint_text1)
    TextView mHint1TextView;
    @BindView(R.id.common_hint_text2)
    TextView mHint2TextView;
    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.btn_add_kid)
    BorderTextView mAddKidBtn;

    public TimelineParentEmptyView(Context context) {
        super(context);
        init();
    }

    public TimelineParentEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineParentEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied. addView then gives the root this FrameLayout's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.timeline_parent_empty_layout, null);
        addView(view);
        // Binding has to follow inflation because it searches the inflated tree.
        ButterKnife.bind(this, view);
        // This view's own params are replaced with MATCH_PARENT in both directions, whatever
        // params it had before.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showEmpty(String text1){
        setVisibility(View.VISIBLE);

        mHint1TextView.setText(text1);
        mHint1TextView.setVisibility(View.VISIBLE);
        // Text from an earlier call stays in the hidden TextView and is not cleared.
        mHint2TextView.setVisibility(View.GONE);

        mBackground.setVisibility(View.GONE);
    }

    public void showEmpty(String text1, String text2){
        setVisibility(View.VISIBLE);

        mHint1TextView.setText(text1);
        mHint1TextView.setVisibility(View.VISIBLE);

        mHint2TextView.setText(text2);
        mHint2TextView.setVisibility(View.VISIBLE);

        mBackground.setVisibility(View.GONE);
    }

    public void showEmpty(String text1, int resId){
        setVisibility(View.VISIBLE);

        mHint1TextView.setText(text1);
        mHint1TextView.setVisibility(View.VISIBLE);
        mHint2TextView.setVisibility(View.GONE);

        mBackground.setImageResource(resId);
        mBackground.setVisibility(View.VISIBLE);
    }

    public void showEmpty(String text1, String text2, int resId){
        setVisibility(View.VISIBLE);

        mHint1TextView.setText(text1);
        mHint1TextView.setVisibility(View.VISIBLE);

        mHint2TextView.setText(text2);
        mHint2TextView.setVisibility(View.VISIBLE);

        mBackground.setImageResource(resId);
        mBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Image only: both hints are hidden and the background image is shown.
     */
    public void showEmpty(int resId){
        setVisibility(View.VISIBLE);

        mHint2TextView.setVisibility(View.GONE);
        mHint1TextView.setVisibility(View.GONE);

        mBackground.setVisibility(View.VISIBLE);
        mBackground.setImageResource(resId);
    }

    public void hide(){
        setVisibility(View.GONE);
    }

    /**
     * The color goes to the inner container, not to this frame.
     */
    @Override
    public void setBackgroundColor(int color){
        mContainer.setBackgroundColor(color);
    }

    public void showAddKidBtn(boolean show){
        // GONE removes the button from layout, so it also frees its space.
        mAddKidBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnAddKidListener(OnClickListener listener){
        mAddKidBtn.setOnClickListener(listener);
    }
}
