/*
 * getItemOffsets reserves gaps between cells, and onDraw fills those gaps with the paint, giving
 * lines between columns and between rows. Each column gap of mSize is split between the two
 * neighbouring cells so that every cell gives up the same total width. The span count comes from a
 * GridLayoutManager; any other layout manager counts as one column. The column is taken as
 * position % spanCount, which matches the grid only when each item spans a single column.
 */
package com.altavio.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of the given width and color between the cells of a grid (none on the outer edge).
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSize;
    private final Paint mPaint = new Paint();

    public GridDividerItemDecoration(int size, int color) {
        mSize = size;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Also returns 1 when no layout manager is set, which keeps the modulo below from dividing
        // by zero.
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = spanCount(parent);
        int column = position % spanCount;
        // With mSize 6 and 3 columns, column 0 gets left 0 and right 4, column 1 gets left 2 and
        // right 2, and column 2 gets left 4 and right 0. Each touching pair sums to 6, and the
        // outer edges get 0.
        outRect.left = column * mSize / spanCount;
        outRect.right = mSize - (column + 1) * mSize / spanCount;
        // The first row gets no top gap, so no line is drawn above the grid.
        if (position >= spanCount) {
            outRect.top = mSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = lm.getDecoratedLeft(child), top = lm.getDecoratedTop(child);
            int right = lm.getDecoratedRight(child), bottom = lm.getDecoratedBottom(child);
            // Fills the strip between the decorated top and the child's top, which is the row gap
            // above it.
            c.drawRect(left, top, right, child.getTop(), mPaint);
            // These two rects fill the column gaps beside the child. No bottom strip is drawn,
            // because the next row's top gap holds that line.
            c.drawRect(left, child.getTop(), child.getLeft(), bottom, mPaint);
            c.drawRect(child.getRight(), child.getTop(), right, bottom, mPaint);
        }
    }
}
