package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that takes the full height of its rows, for use inside a scrolling parent.
 */
public class ScrollerListView extends ListView {

    public ScrollerListView(Context context) {
        super(context);
    }

    public ScrollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
