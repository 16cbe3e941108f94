/*
 * Lets the image view measure its width normally, then replaces its measured height with the width
 * divided by the ratio.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width: height = width / ratio (1 by default, a square).
 */
public class SquareImageView extends AppCompatImageView {

    private float mRatio = 1f;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatio() {
        return mRatio;
    }

    public void setRatio(float ratio) {
        // Non-positive ratios are ignored so that width / mRatio stays finite. An equal ratio
        // skips requestLayout.
        if (ratio > 0 && ratio != mRatio) {
            mRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Only the measured size is overridden. An image view has no children, so no second
        // measure pass is needed: width 240 with ratio 2 gives height 120.
        setMeasuredDimension(width, Math.round(width / mRatio));
    }
}
