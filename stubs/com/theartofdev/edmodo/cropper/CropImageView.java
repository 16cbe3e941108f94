// Stand-in for Android-Image-Cropper: shows the image with a movable crop window of a fixed aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted and centred in the view, with a crop window at 90% of the image size,
 * narrowed to the aspect ratio. Unlike the library's view, where the user can also resize the
 * window by dragging its corners and edges, this window can only be dragged, and only inside the
 * image. Its Guidelines enum offers only ON, whereas the library also has OFF and ON_TOUCH.
 */
public class CropImageView extends View {
    public enum Guidelines {
        ON
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImageRect = new RectF();
    private final RectF mWindow = new RectF();
    private Bitmap mBitmap;
    private int mAspectX, mAspectY;
    private Guidelines mGuidelines;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setImage(Bitmap bitmap, int aspectX, int aspectY, Guidelines guidelines) {
        mBitmap = bitmap;
        mAspectX = aspectX;
        mAspectY = aspectY;
        mGuidelines = guidelines;
        mWindow.setEmpty();
        invalidate();
    }

    private void layoutRects() {
        if (mBitmap == null || getWidth() == 0 || !mWindow.isEmpty()) return;
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale, h = mBitmap.getHeight() * scale;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float ww = w * 0.9f, wh = h * 0.9f;
        if (mAspectX > 0 && mAspectY > 0) {
            if (ww / wh > (float) mAspectX / mAspectY) ww = wh * mAspectX / mAspectY;
            else wh = ww * mAspectY / mAspectX;
        }
        mWindow.set(mImageRect.centerX() - ww / 2, mImageRect.centerY() - wh / 2, mImageRect.centerX() + ww / 2, mImageRect.centerY() + wh / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWindow.setEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !mWindow.isEmpty()) {
            float dx = Math.max(mImageRect.left - mWindow.left, Math.min(mImageRect.right - mWindow.right, event.getX() - mLastX));
            float dy = Math.max(mImageRect.top - mWindow.top, Math.min(mImageRect.bottom - mWindow.bottom, event.getY() - mLastY));
            mWindow.offset(dx, dy);
            invalidate();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutRects();
        if (mBitmap == null || mWindow.isEmpty()) return;
        canvas.drawBitmap(mBitmap, null, mImageRect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mWindow.top, mPaint);
        canvas.drawRect(mImageRect.left, mWindow.bottom, mImageRect.right, mImageRect.bottom, mPaint);
        canvas.drawRect(mImageRect.left, mWindow.top, mWindow.left, mWindow.bottom, mPaint);
        canvas.drawRect(mWindow.right, mWindow.top, mImageRect.right, mWindow.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xAAFFFFFF);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        canvas.drawRect(mWindow, mPaint);
        if (mGuidelines == Guidelines.ON) {
            mPaint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = mWindow.left + mWindow.width() * i / 3, y = mWindow.top + mWindow.height() * i / 3;
                canvas.drawLine(x, mWindow.top, x, mWindow.bottom, mPaint);
                canvas.drawLine(mWindow.left, y, mWindow.right, y, mPaint);
            }
        }
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) return null;
        layoutRects();
        if (mWindow.isEmpty()) return mBitmap;
        float scale = mBitmap.getWidth() / mImageRect.width();
        int x = Math.max(0, Math.round((mWindow.left - mImageRect.left) * scale));
        int y = Math.max(0, Math.round((mWindow.top - mImageRect.top) * scale));
        int w = Math.min(mBitmap.getWidth() - x, Math.round(mWindow.width() * scale));
        int h = Math.min(mBitmap.getHeight() - y, Math.round(mWindow.height() * scale));
        return Bitmap.createBitmap(mBitmap, x, y, Math.max(1, w), Math.max(1, h));
    }
}
