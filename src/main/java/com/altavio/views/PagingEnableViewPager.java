/*
 * Turns the pager's swiping on or off. While swiping is off, both touch hooks return false without
 * calling ViewPager, so the pager neither steals nor consumes touches and its children receive
 * them.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class PagingEnableViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public PagingEnableViewPager(Context context) {
        super(context);
    }

    public PagingEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits when paging is off, so ViewPager never sees the touch and cannot start a
        // drag.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
