/*
 * Draws a 270-degree arc with a round-capped 3dp white stroke inside the padding. Each draw
 * advances the start angle by 6 degrees and schedules the next frame 16ms later, which is about
 * one full turn per second.
 */
package com.altavio.utils.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress ring: an arc turning while the view is shown.
 */
public class CircularProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mAngle;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by half the stroke width, because a stroke is centred on its path
        // and would otherwise be cut off at the padding edge.
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
        // The angle advances only while the view itself is VISIBLE. Otherwise no new frame is
        // requested, and the loop starts again the next time onDraw runs.
        if (getVisibility() == VISIBLE) {
            mAngle = (mAngle + 6) % 360;
            postInvalidateDelayed(16);
        }
    }
}
