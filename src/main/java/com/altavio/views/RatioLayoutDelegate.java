/*
 * Turns a view's incoming measure specs into exact ones whose sides keep a width:height ratio. One
 * side is the datum taken from the parent, and the other is derived from it. The owning view calls
 * onMeasure with its specs and then reads the two getters. Before the first onMeasure call, both
 * getters return 0.
 */
package com.altavio.views;

import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Rewrites a view's measure specs so its sides keep the ratio set through setRatio (see
 * RatioMeasureDelegate); without a ratio the specs pass through unchanged.
 */
public class RatioLayoutDelegate {

    private RatioDatumMode mMode;
    private float mWidthRatio;
    private float mHeightRatio;
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;

    public static <T extends View & RatioMeasureDelegate> RatioLayoutDelegate obtain(T view, AttributeSet attrs) {
        return new RatioLayoutDelegate();
    }

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mMode = mode;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        // With no mode, or with both ratios non-positive, the incoming specs are kept as they are.
        if (mMode == null || (mWidthRatio <= 0 && mHeightRatio <= 0)) {
            return;
        }
        int width, height;
        if (mMode == RatioDatumMode.DATUM_WIDTH) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Example with width 300 and ratio 4:3: the height is 300 * 3 / 4 = 225. If the width
            // ratio is not positive, the height ratio acts as a plain multiplier of the width.
            height = Math.round(mWidthRatio > 0 ? width * mHeightRatio / mWidthRatio : width * mHeightRatio);
        } else {
            // Every non-null mode other than DATUM_WIDTH takes the height as the datum.
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = Math.round(mHeightRatio > 0 ? height * mWidthRatio / mHeightRatio : height * mWidthRatio);
        }
        // Both sides become EXACTLY, so the view must take exactly these sizes.
        mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }

    public int getWidthMeasureSpec() {
        return mWidthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return mHeightMeasureSpec;
    }
}
