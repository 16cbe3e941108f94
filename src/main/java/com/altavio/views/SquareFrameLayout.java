/*
 * Measures the frame once to learn the width the parent allows. It then measures again with that
 * width and a derived height, both exact, so the children are laid out against the final size.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout whose height follows its width: height = width / ratio (1 by default, a square).
 */
public class SquareFrameLayout extends FrameLayout {

    private float mRatio = 1f;

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatio() {
        return mRatio;
    }

    public void setRatio(float ratio) {
        // Non-positive ratios are ignored, which keeps the division in onMeasure defined. An
        // unchanged ratio skips the relayout.
        if (ratio > 0 && ratio != mRatio) {
            mRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Example with width 300 and ratio 1.5: the height is round(300 / 1.5) = 200.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(width / mRatio), MeasureSpec.EXACTLY));
    }
}
