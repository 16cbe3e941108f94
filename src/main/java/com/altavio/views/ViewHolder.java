/*
 * Caches findViewById results of a row view in a SparseArray stored as that view's tag, so later
 * calls on a reused convertView skip the tree search.
 */
package com.altavio.views;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child lookups of an adapter's convertView in the view's tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The view's tag must be unused or already hold this cache.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A null lookup result is stored, but it reads back as null, so a missing id is searched
        // again on every call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
