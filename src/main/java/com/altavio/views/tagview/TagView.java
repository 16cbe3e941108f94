/*
 * Draws a pill-shaped tag: a filled and bordered rounded rectangle with its text, plus an optional
 * "x" at the right end. The measured width covers the text, the padding and the cross area, and is
 * capped by the parent's limit. Text that still doesn't fit is ellipsized when drawn. The x of the
 * last touch is recorded so the container can tell a tap on the cross from a tap on the tag.
 */
package com.altavio.views.tagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * One rounded tag of a TagContainerLayout: its text and, when the cross is enabled, an "x" at the
 * right end whose taps are reported apart from taps on the tag.
 */
public class TagView extends View {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final String mText;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    /**
     * The default fill and text colours match TagContainerLayout's defaults, which it normally
     * sets again on every tag it creates.
     */
    private int mBackgroundColor = Color.parseColor("#F5F5F5");
    private int mBorderColor = Color.parseColor("#E0E0E0");
    private boolean mEnableCross;
    private float mCrossLineWidth;
    /**
     * X of the latest touch event in view coordinates, read by isCrossTouched when the click is
     * handled.
     */
    private float mTouchX;

    public TagView(Context context, String text) {
        super(context);
        mText = text == null ? "" : text;
        mDensity = getResources().getDisplayMetrics().density;
        // The cross stroke defaults to 1dp.
        mCrossLineWidth = mDensity;
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        mTextPaint.setColor(Color.parseColor("#757575"));
    }

    public String getText() {
        return mText;
    }

    public void setTagBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setTagBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setTagTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public boolean getEnableCross() {
        return mEnableCross;
    }

    public void setEnableCross(boolean enableCross) {
        mEnableCross = enableCross;
        // The cross changes the measured width, so a relayout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setCrossLineWidth(float width) {
        mCrossLineWidth = width;
        invalidate();
    }

    /**
     * Horizontal padding of 10dp: 20px at density 2.
     */
    private float padH() {
        return 10 * mDensity;
    }

    /**
     * The cross is 70% of the text size: 13sp at density 2 and font scale 1 gives 26px, so the
     * cross is 18.2px.
     */
    private float crossSize() {
        return mTextPaint.getTextSize() * 0.7f;
    }

    boolean isCrossTouched() {
        // The hit zone starts half a padding to the left of the cross. At density 2 it covers the
        // rightmost 20 + 18.2 + 10 = 48.2px.
        return mEnableCross && mTouchX >= getWidth() - padH() - crossSize() - padH() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The position is recorded on every event before super runs the click handling, so the
        // click sees the last touch.
        mTouchX = event.getX();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // At density 2 with the cross on, the width is 40 + text width + 38.2.
        float width = 2 * padH() + mTextPaint.measureText(mText) + (mEnableCross ? crossSize() + padH() : 0);
        float height = fm.descent - fm.ascent + 10 * mDensity;
        int w = (int) Math.ceil(width);
        // The width is capped by the parent's limit under AT_MOST or EXACTLY, and onDraw then
        // ellipsizes the text to fit. Under UNSPECIFIED the tag keeps its natural width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(w, resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is at least 1px, and the rectangle is inset by half of it, so the centred
        // stroke is not clipped at the view's edge.
        float border = Math.max(1f, mDensity / 2);
        // A corner radius of half the height makes the ends fully round.
        float radius = getHeight() / 2f;
        mRect.set(border / 2, border / 2, getWidth() - border / 2, getHeight() - border / 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(border);
        mPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float cross = mEnableCross ? crossSize() + padH() : 0;
        // The text is shortened with an ellipsis to the width left after the padding on both sides
        // and the cross area.
        CharSequence text = TextUtils.ellipsize(mText, mTextPaint, getWidth() - 2 * padH() - cross, TextUtils.TruncateAt.END);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this baseline centres the glyphs between the top and bottom of
        // the view.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, 0, text.length(), padH(), baseline, mTextPaint);

        if (mEnableCross) {
            float size = crossSize();
            // The cross is right-aligned inside the padding and centred vertically, then drawn as
            // two diagonals in the text colour.
            float left = getWidth() - padH() - size, top = (getHeight() - size) / 2;
            mPaint.setStrokeWidth(mCrossLineWidth);
            mPaint.setColor(mTextPaint.getColor());
            canvas.drawLine(left, top, left + size, top + size, mPaint);
            canvas.drawLine(left, top + size, left + size, top, mPaint);
        }
    }
}
