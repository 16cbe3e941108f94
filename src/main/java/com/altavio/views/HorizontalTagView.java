/*
 * setTags replaces all children with one single-line TextView per string. Each tag has its own
 * rounded, outlined background and a right margin equal to its horizontal padding. Tags are laid
 * out in a single LinearLayout row that does not wrap. A null list leaves the row empty.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of small outlined tags.
 */
public class HorizontalTagView extends LinearLayout {

    public HorizontalTagView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags == null) return;
        float density = getResources().getDisplayMetrics().density;
        // Converts 6 dp and 2 dp to pixels by rounding.
        int padH = Math.round(6 * density), padV = Math.round(2 * density);
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(Color.parseColor("#757575"));
            tv.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(2 * density);
            // The stroke is half a dp rounded to pixels, but never less than one: density 1.0
            // gives round(0.5) = 1, and density 3.0 gives round(1.5) = 2.
            bg.setStroke(Math.max(1, Math.round(density / 2)), Color.parseColor("#BDBDBD"));
            tv.setBackground(bg);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = padH;
            addView(tv, lp);
        }
    }
}
