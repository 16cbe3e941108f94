/*
 * Computes the full content height of a ListView or GridView by inflating and measuring every
 * adapter item. A null view or a missing adapter yields 0.
 */
package com.altavio.utils;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

public class ViewUtils {

    public static int getHeightOfListView(ListView listView) {
        if (listView == null) {
            return 0;
        }
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView inflates a fresh view for each item. measure(0, 0) is
            // UNSPECIFIED in both directions, so each item reports its natural height.
            View childView = listAdapter.getView(i, null, listView);
            childView.measure(0, 0);
            totalHeight += childView.getMeasuredHeight();
        }
        // Adds one divider per item, so count items contribute count dividers.
        totalHeight += listView.getDividerHeight() * listAdapter.getCount();
        return totalHeight;
    }

    public static int getHeightOfGridView(GridView gridView) {
        if (gridView == null) {
            return 0;
        }
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        // Heights are summed for every item, not per row, and grid spacing is not added.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View childView = listAdapter.getView(i, null, gridView);
            childView.measure(0, 0);
            totalHeight += childView.getMeasuredHeight();
        }
        return totalHeight;
    }
}
