/*
 * Each call to bindAvatars rebuilds the row from scratch. It shows up to four 36 dp images loaded
 * through GlideHelper in a round shape, and each image after the first is pulled 8 dp left over
 * its neighbour. When more than four URLs are given, three images are shown and a filled circle
 * with "+N" counts the rest. A null list leaves the row empty.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.utils.GlideHelper;

import java.util.List;

/**
 * Row of overlapping round avatars of a feed record's children or classes; past four, the last
 * circle shows "+N" for the rest.
 */
public class FeedSimpleChildAvatarView extends LinearLayout {

    private static final int MAX_SHOWN = 4;

    public FeedSimpleChildAvatarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FeedSimpleChildAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void bindAvatars(List<String> avatars) {
        // Old children are removed first, so binding a reused row again does not append to it.
        removeAllViews();
        if (avatars == null) return;
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(36 * density);
        // Four avatars give four images; seven give three images plus a counter.
        int count = avatars.size() > MAX_SHOWN ? MAX_SHOWN - 1 : avatars.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, params(size, i, density));
            GlideHelper.displayWithRoundShape(getContext(), avatars.get(i), imageView);
        }
        if (avatars.size() > MAX_SHOWN) {
            TextView more = new TextView(getContext());
            more.setGravity(Gravity.CENTER);
            more.setTextColor(Color.WHITE);
            // The counter shows the avatars not displayed; for seven avatars that is 7 - 3 = "+4".
            more.setText("+" + (avatars.size() - count));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#BDBDBD"));
            more.setBackground(circle);
            // The counter uses index count, so it overlaps the last image just as the images
            // overlap each other.
            addView(more, params(size, count, density));
        }
    }

    private LayoutParams params(int size, int index, float density) {
        LayoutParams lp = new LayoutParams(size, size);
        if (index > 0) {
            // A negative left margin on every child but the first creates the overlap.
            lp.leftMargin = -Math.round(8 * density);
        }
        return lp;
    }
}
