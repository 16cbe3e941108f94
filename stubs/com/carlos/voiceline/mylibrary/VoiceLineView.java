// Stand-in for VoiceLineView: a wave line whose height follows the last volume set.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mVolume;
    private float mPhase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes only reach View here, and colour and stroke width are fixed, whereas the
     * library reads its own styled attributes for the line.
     */
    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF333333);
    }

    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(100, volume));
        mPhase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        float amplitude = (getHeight() / 2f - mPaint.getStrokeWidth()) * Math.max(0.05f, mVolume / 100f);
        mPath.reset();
        mPath.moveTo(0, mid);
        for (int x = 0; x <= getWidth(); x += 4) {
            double t = (double) x / Math.max(1, getWidth());
            float envelope = (float) Math.sin(Math.PI * t);
            mPath.lineTo(x, mid + amplitude * envelope * (float) Math.sin(t * 6 * Math.PI + mPhase));
        }
        canvas.drawPath(mPath, mPaint);
    }
}
