package com.altavio.modules.view.common.media.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Claims every touch down on the video so the detector goes on to report taps and double taps to
 * its double-tap listener.
 */
public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
