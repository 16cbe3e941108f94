package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Media thumbnail (picture, or video with its icon) of a grid cell; the timeline thumb does the work.
 */
public class MediaThumbView extends TimelineMediaThumbView {

    public MediaThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
