/*
 * onMeasure measures the visible non-image children and takes the largest of them, margins
 * included, as the content size. That size plus padding is resolved against the specs. Then every
 * visible ImageView is measured EXACTLY to fill that box, minus padding and its own margins.
 * Images therefore never make the frame larger. Layout itself is left to FrameLayout.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame whose size comes from its non-image children (the text); image children are stretched
 * behind them to that size.
 */
public class ImageBehindTextLayout extends FrameLayout {

    public ImageBehindTextLayout(Context context) {
        super(context);
    }

    public ImageBehindTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Images are skipped here, so they cannot affect the frame's size.
            if (child instanceof ImageView || child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // resolveSize applies the parent's EXACTLY or AT_MOST limits to the content size.
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView) || child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // With a width of 100, padding of 8 on each side and no margins, the image gets
            // exactly 84. Math.max(0, …) keeps the spec from going negative when padding and
            // margins exceed the size.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
        }
    }
}
