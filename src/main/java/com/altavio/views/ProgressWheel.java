/*
 * Draws a 64dp default ring with a translucent full-circle rim and a white arc over it. The arc
 * sweeps mProgress degrees, starting at twelve o'clock. A text is centred inside the ring. Setters
 * store the value and invalidate, so the next onDraw picks up the new state.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top by progress degrees (0–360), with a text in its middle.
 */
public class ProgressWheel extends View {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * Sweep of the arc in degrees, used as given with no clamping: 90 draws a quarter ring from
     * twelve to three o'clock.
     */
    private int mProgress = 0;
    private String mText = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(4 * density);
        mRimPaint.setColor(0x44FFFFFF);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(4 * density);
        mBarPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        // Null is stored as an empty string so drawText always gets a value.
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        // resolveSize keeps 64dp under AT_MOST or UNSPECIFIED when it fits, and takes the parent's
        // size under EXACTLY.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter is shrunk by one stroke width on each side, because a stroke is centred on
        // the arc's path and would otherwise be clipped at the view's edge.
        float inset = mBarPaint.getStrokeWidth();
        float diameter = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        mBounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        // A start of -90 degrees is the top of the circle, and positive sweeps run clockwise.
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // until the glyphs are centred vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, getWidth() / 2f, y, mTextPaint);
    }
}
