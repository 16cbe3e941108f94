// Stand-in for NewbieGuide: shows a guide's pages one at a time as a dimmed layer over the anchor view.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.List;

public class Controller {
    private final Activity mActivity;
    private final List<GuidePage> mPages;
    private final String mLabel;
    private final boolean mAlwaysShow;
    private final ViewGroup mAnchor;
    private final SharedPreferences mPrefs;
    private GuideLayout mCurrent;
    private int mIndex;

    Controller(Builder builder) {
        mActivity = builder.activity;
        mPages = builder.pages;
        mLabel = builder.label;
        mAlwaysShow = builder.alwaysShow;
        View anchor = builder.anchor != null ? builder.anchor : mActivity.getWindow().getDecorView();
        if (!(anchor instanceof ViewGroup)) {
            throw new IllegalArgumentException("the anchor view must be a ViewGroup");
        }
        mAnchor = (ViewGroup) anchor;
        mPrefs = mActivity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    public void show() {
        // This stub shows each label at most once unless alwaysShow is set, unlike NewbieGuide,
        // which compares the stored count with a configurable showCounts.
        if (!mAlwaysShow && mPrefs.getInt(mLabel, 0) > 0) return;
        mAnchor.post(new Runnable() {
            @Override
            public void run() {
                if (mPages.isEmpty() || mActivity.isFinishing()) return;
                showPage(0);
                mPrefs.edit().putInt(mLabel, mPrefs.getInt(mLabel, 0) + 1).apply();
            }
        });
    }

    public void showPage(int position) {
        if (position < 0 || position >= mPages.size()) {
            throw new IllegalArgumentException("The Guide page position is out of range. current:" + position + ", range: [ 0, " + mPages.size() + " )");
        }
        if (mCurrent != null) mAnchor.removeView(mCurrent);
        mIndex = position;
        mCurrent = new GuideLayout(mActivity, mPages.get(position));
        mAnchor.addView(mCurrent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (mCurrent != null && mCurrent.getParent() != null) {
            ((ViewGroup) mCurrent.getParent()).removeView(mCurrent);
        }
        mCurrent = null;
    }

    private void next() {
        if (mIndex < mPages.size() - 1) showPage(mIndex + 1); else remove();
    }

    private class GuideLayout extends FrameLayout {
        private final GuidePage mPage;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final View.OnClickListener mDismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        };

        GuideLayout(Context context, GuidePage page) {
            super(context);
            mPage = page;
            setWillNotDraw(false);
            setClickable(true);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            int width = mAnchor.getWidth(), height = mAnchor.getHeight();
            if (page.getLayoutResId() != 0) {
                View view = LayoutInflater.from(context).inflate(page.getLayoutResId(), this, false);
                addView(view);
                for (int id : page.getClickToDismissIds()) {
                    View dismiss = view.findViewById(id);
                    if (dismiss != null) dismiss.setOnClickListener(mDismiss);
                }
                if (page.getOnLayoutInflatedListener() != null) {
                    page.getOnLayoutInflatedListener().onLayoutInflated(view, Controller.this);
                }
            }
            for (HighLight highLight : page.getHighLights()) {
                if (highLight.getOptions() != null && highLight.getOptions().relativeGuide != null) {
                    addView(highLight.getOptions().relativeGuide.getGuideLayout(this, width, height, Controller.this));
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            // The dim colour is fixed in this stub, unlike NewbieGuide, which takes it from the
            // page's background colour.
            canvas.drawColor(0xB2000000);
            for (HighLight highLight : mPage.getHighLights()) {
                RectF rect = highLight.getRectF(this);
                switch (highLight.getShape()) {
                    case CIRCLE:
                        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, mPaint);
                        break;
                    case ROUND_RECTANGLE:
                        canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), mPaint);
                        break;
                }
            }
            canvas.restoreToCount(save);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (HighLight highLight : mPage.getHighLights()) {
                    if (highLight.getRectF(this).contains(event.getX(), event.getY())) {
                        if (highLight.getOptions() != null && highLight.getOptions().onClickListener != null) {
                            highLight.getOptions().onClickListener.onClick(this);
                        }
                        return true;
                    }
                }
                if (mPage.isEverywhereCancelable()) next();
            }
            return true;
        }
    }
}
