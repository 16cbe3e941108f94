// Stand-in for SimpleRatingBar: five drawn stars; a touch sets the rating unless it is an indicator.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final float mStarSize, mSpacing;
    private float mRating;
    private boolean mIndicator;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Only the density-based defaults are set here: star count, size, spacing, colours and step
     * size are never read from attrs, while the real SimpleRatingBar takes them from its srb_ XML
     * attributes.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mStarSize = 24 * density;
        mSpacing = 4 * density;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        mIndicator = indicator;
    }

    private float starSize() {
        float fit = (getWidth() - getPaddingLeft() - getPaddingRight() - (STARS - 1) * mSpacing) / STARS;
        return getWidth() == 0 ? mStarSize : Math.min(fit, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (STARS * mStarSize + (STARS - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndicator || !isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            float step = starSize() + mSpacing;
            setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / step));
            if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float top = getPaddingTop();
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (size + mSpacing);
            mStar.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 2 + p * Math.PI / 5;
                float r = (p % 2 == 0 ? 0.5f : 0.2f) * size;
                float x = (float) (left + size / 2 + r * Math.cos(angle));
                float y = (float) (top + size / 2 - r * Math.sin(angle));
                if (p == 0) mStar.moveTo(x, y); else mStar.lineTo(x, y);
            }
            mStar.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFE0E0E0);
            canvas.drawPath(mStar, mPaint);
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                mPaint.setColor(0xFFFBC02D);
                canvas.drawPath(mStar, mPaint);
                canvas.restore();
            }
        }
    }
}
