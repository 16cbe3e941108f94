// Stand-in for BGAQRCode: scanner view keeping the camera/spot/flash state; a decoder (or a test) hands it decoded text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QRCodeView extends RelativeLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Delegate mDelegate;
    protected boolean mCameraStarted;
    protected boolean mSpotAble;
    protected boolean mFlashOpened;
    private boolean mShowScanRect = true;
    private final Runnable mStartSpot = new Runnable() {
        @Override
        public void run() {
            mSpotAble = mCameraStarted;
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Here startCamera only sets a flag; BGAQRCode's real view opens the device camera and starts
     * its preview.
     */
    public void startCamera() {
        mCameraStarted = true;
    }

    public void stopCamera() {
        stopSpot();
        mCameraStarted = false;
        mFlashOpened = false;
    }

    /**
     * This only sets the spot flag after the delay; the library's method starts the preview and
     * frame decoding.
     */
    public void startSpotDelay(int delay) {
        removeCallbacks(mStartSpot);
        postDelayed(mStartSpot, delay);
    }

    public void stopSpot() {
        removeCallbacks(mStartSpot);
        mSpotAble = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public void openFlashlight() {
        if (mCameraStarted) mFlashOpened = true;
    }

    public void closeFlashlight() {
        mFlashOpened = false;
    }

    public void hiddenScanRect() {
        mShowScanRect = false;
        invalidate();
    }

    public boolean onDecoded(String result) {
        if (!mSpotAble || result == null || result.isEmpty()) return false;
        mSpotAble = false;
        if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mShowScanRect) return;
        float size = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        canvas.drawRect(left, top, left + size, top + size, mPaint);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
