/*
 * Adds mOffset pixels to the top inset of whichever child is bound to adapter position 0, and
 * leaves every other child's offsets unchanged.
 */
package com.altavio.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space above the first item of a vertical list.
 */
public class StartOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public StartOffsetItemDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The position is read per call, so the offset follows whichever view currently holds item
        // 0.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mOffset;
        }
    }
}
