/*
 * Shows its number on a GradientDrawable background whose large corner radius gives rounded ends.
 * setBadgeCount leaves highlight mode and sets the text. setHighLightMode clears the text, after
 * which onMeasure forces an 8 dp square. Outside highlight mode, the width is raised to at least
 * the height, so one- or two-character counts measure as a square.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Count badge: the number on a round colored background ("99+" above 99), or in highlight mode a
 * small dot without text.
 */
public class MaterialBadgeTextView extends AppCompatTextView {

    private final GradientDrawable mBackground = new GradientDrawable();
    private boolean mHighLightMode;

    public MaterialBadgeTextView(Context context) {
        super(context);
        init();
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        // A radius far larger than the view gives fully rounded ends at any badge size.
        mBackground.setCornerRadius(1000f);
        mBackground.setColor(Color.parseColor("#F44336"));
        setBackground(mBackground);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the shared drawable instead of replacing the background with a flat color, so
        // the rounded shape is kept.
        mBackground.setColor(color);
        setBackground(mBackground);
    }

    public void setHighLightMode() {
        mHighLightMode = true;
        setText("");
        requestLayout();
    }

    public void setBadgeCount(int count) {
        setBadgeCount(count, false);
    }

    public void setBadgeCount(int count, boolean goneWhenZero) {
        mHighLightMode = false;
        // With goneWhenZero, zero and negative counts hide the badge; without it they show as
        // text, such as "0" or "-3".
        if (count <= 0 && goneWhenZero) {
            setVisibility(GONE);
            return;
        }
        // A count of 150 shows "99+"; a count of 42 shows "42".
        setText(count > 99 ? "99+" : String.valueOf(count));
        // Only the goneWhenZero form makes the badge visible again; the one-argument form leaves
        // visibility unchanged.
        if (goneWhenZero) {
            setVisibility(VISIBLE);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHighLightMode) {
            // The dot is always 8 dp square, whatever the specs ask for.
            int dot = Math.round(8 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(dot, dot);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the text measures narrower than it is tall, the view is measured again with both
        // specs exact at the height. For example, 20x30 becomes 30x30.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            int size = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
            super.onMeasure(size, size);
        }
    }
}
