/*
 * Callback receiving a decoded code's text and its points.
 */
package com.altavio.views.scan;

import android.graphics.PointF;

public interface OnDecodeListener {
    void onCodeRead(String text, PointF[] points);
}
