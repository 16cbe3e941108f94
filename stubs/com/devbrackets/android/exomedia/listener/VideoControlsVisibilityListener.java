// Stand-in for ExoMedia: called when the video controls are shown or hidden.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsVisibilityListener {
    void onControlsShown();

    void onControlsHidden();
}
