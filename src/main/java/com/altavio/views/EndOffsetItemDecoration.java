/*
 * Gives the last adapter item a bottom offset of mOffset pixels and leaves every other item
 * untouched.
 */
package com.altavio.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space below the last item of a vertical list.
 */
public class EndOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public EndOffsetItemDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position are skipped. With an item count of 10, only position 9
        // gets the offset.
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = mOffset;
        }
    }
}
