/*
 * Array adapter built with item layout resource 0 that keeps a LayoutInflater from its context, so
 * subclasses inflate their own row views.
 */
package com.altavio.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    private LayoutInflater mInflater = LayoutInflater.from(getContext());

    public BaseArrayAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }
}
