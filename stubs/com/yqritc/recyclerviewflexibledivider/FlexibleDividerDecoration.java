// Stand-in for RecyclerView-FlexibleDivider: shared divider drawing of the two decorations.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reserves mSize pixels after every item except the last, and paints that gap as a plain coloured
 * rectangle. The library, when given no colour or drawable, draws the theme's list divider
 * drawable. This stub instead defaults to a fixed light grey, about one pixel scaled by the screen
 * density.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize, mStart, mEnd;
    private final boolean mVertical;

    FlexibleDividerDecoration(Builder<?> builder, boolean vertical) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mStart = builder.mStart;
        mEnd = builder.mEnd;
        mVertical = vertical;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mVertical) {
            outRect.set(0, 0, mSize, 0);
        } else {
            outRect.set(0, 0, 0, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mVertical) {
                float left = child.getRight() + lp.rightMargin + child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop() + mStart, left + mSize,
                        parent.getHeight() - parent.getPaddingBottom() - mEnd, mPaint);
            } else {
                float top = child.getBottom() + lp.bottomMargin + child.getTranslationY();
                c.drawRect(parent.getPaddingLeft() + mStart, top,
                        parent.getWidth() - parent.getPaddingRight() - mEnd, top + mSize, mPaint);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        int mColor = 0xFFDDDDDD;
        int mSize;
        int mStart, mEnd;

        Builder(Context context) {
            mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public T color(int color) {
            mColor = color;
            return (T) this;
        }

        public T size(int size) {
            mSize = size;
            return (T) this;
        }

        public T margin(int margin) {
            return margin(margin, margin);
        }

        public T margin(int start, int end) {
            mStart = start;
            mEnd = end;
            return (T) this;
        }
    }
}
