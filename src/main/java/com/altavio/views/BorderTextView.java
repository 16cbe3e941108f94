/*
 * Draws a rounded outline, one dp wide and with a 4 dp corner radius, inside the view bounds, then
 * draws the normal text over it. The border color is picked on every draw, so a border that
 * follows the text color also follows later text color changes.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view with a rounded border line; the border takes the text color until setBorderColor.
 */
public class BorderTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Stays null until setBorderColor is called; while it is null, onDraw uses
     * getCurrentTextColor.
     */
    private Integer mBorderColor;

    public BorderTextView(Context context) {
        super(context);
        init();
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        // Sets the stroke width to one dp converted to pixels.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centered on the edge of the rect, so the rect is inset by half the stroke;
        // without the inset, half the line would be clipped at the view bounds.
        float half = mPaint.getStrokeWidth() / 2;
        float radius = 4 * getResources().getDisplayMetrics().density;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(mBorderColor != null ? mBorderColor : getCurrentTextColor());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The text is drawn after the border so it stays on top.
        super.onDraw(canvas);
    }
}
