/*
 * A scroll view whose height grows with its content up to a cap, and which takes vertical drags
 * away from its ancestors. The cap comes from the first attribute of its styleable, or 200 pixels
 * without attributes, and onMeasure passes it down as an at-most height. onInterceptTouchEvent
 * remembers where a touch began, asks the grandparent not to intercept once the finger moves, and
 * claims the gesture once the vertical travel passes the touch slop.
 */
package com.altavio.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.altavio.R;

public class SearchTagContainerScrollView extends ScrollView {

    /**
     * Used as pixels, since it is the default for getDimensionPixelSize.
     */
    private final int defaultHeight = 200;

    private int maxHeight;

    private int mTouchSlop;

    public SearchTagContainerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs);
        }
        // The touch slop is the device-scaled distance a finger must move before the motion counts
        // as a drag.
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchTagContainerScrollView(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            init(context, attrs);
        }
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    public SearchTagContainerScrollView(Context context) {
        this(context, null);

    }

    public SearchTagContainerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable
                    .SearchTagContainerScrollView);
            // Index 0 is the first attribute declared in the SearchTagContainerScrollView
            // styleable.
            maxHeight = a.getDimensionPixelSize(0, defaultHeight);
            a.recycle();
        } else {
            maxHeight = defaultHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced. With a 200 px cap, content 500 px tall is measured
        // at 200 px and scrolls, while content 120 px tall stays at 120 px.
        int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }


    private int downX, downY;

    // Takes over vertical drags beyond the touch slop so the scroll view handles them
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int moveY = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();


                break;

            case MotionEvent.ACTION_MOVE:
                moveY = (int) event.getRawY();

                // The grandparent, not the direct parent, is told to stop intercepting this
                // gesture.
                getParent().getParent().
                        requestDisallowInterceptTouchEvent(true);
                int distanceY = Math.abs(moveY - downY);
                // For example, with a slop of 8 px, a move 12 px from the down point returns true
                // and the scroll view takes over.
                if (distanceY > mTouchSlop) {

                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onInterceptTouchEvent(event);

    }


}
