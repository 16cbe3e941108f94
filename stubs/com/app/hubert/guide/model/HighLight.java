// Stand-in for NewbieGuide: a highlighted view, its cut-out shape and options.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    /**
     * This stub has only two shapes, unlike NewbieGuide's HighLight.Shape, which also has
     * RECTANGLE and OVAL.
     */
    public enum Shape {
        CIRCLE, ROUND_RECTANGLE
    }

    private final View mView;
    private final Shape mShape;
    private final int mRound, mPadding;
    private final HighlightOptions mOptions;

    HighLight(View view, Shape shape, int round, int padding, HighlightOptions options) {
        mView = view;
        mShape = shape;
        mRound = round;
        mPadding = padding;
        mOptions = options;
        if (options != null && options.relativeGuide != null) options.relativeGuide.highLight = this;
    }

    public RectF getRectF(View target) {
        int[] view = new int[2], origin = new int[2];
        mView.getLocationInWindow(view);
        target.getLocationInWindow(origin);
        float left = view[0] - origin[0], top = view[1] - origin[1];
        return new RectF(left - mPadding, top - mPadding, left + mView.getWidth() + mPadding, top + mView.getHeight() + mPadding);
    }

    public Shape getShape() {
        return mShape;
    }

    public int getRound() {
        return mRound;
    }

    public HighlightOptions getOptions() {
        return mOptions;
    }
}
