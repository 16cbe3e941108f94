// Stand-in for ExoMedia: the phone control bar (play/pause, times, seek bar, extra views) along the bottom.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class VideoControlsMobile extends VideoControls {
    protected LinearLayout extraViewsContainer;

    public VideoControlsMobile(Context context) {
        super(context);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        // Returns 0, so the bar is built in code; ExoMedia's mobile controls return their bundled
        // layout resource.
        return 0;
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        extraViewsContainer = (LinearLayout) findByName("video_controls_extra_container");
        if (getLayoutResource() == 0) {
            buildDefaultViews();
        } else if (extraViewsContainer == null) {
            extraViewsContainer = new LinearLayout(getContext());
            addView(extraViewsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void buildDefaultViews() {
        Context context = getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x88000000);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackground(null);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        currentTimeTextView = new TextView(context);
        currentTimeTextView.setTextColor(0xFFFFFFFF);
        seekBar = new SeekBar(context);
        endTimeTextView = new TextView(context);
        endTimeTextView.setTextColor(0xFFFFFFFF);
        extraViewsContainer = new LinearLayout(context);
        bar.addView(playPauseButton);
        bar.addView(currentTimeTextView);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(endTimeTextView);
        bar.addView(extraViewsContainer);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, lp);
        controlsContainer = bar;
    }

    @Override
    protected void animateVisibility(boolean toVisible) {
        if (isVisible == toVisible) return;
        // Switches visibility at once, where ExoMedia animates the controls in and out.
        if (controlsContainer != null) controlsContainer.setVisibility(toVisible ? VISIBLE : GONE);
        isVisible = toVisible;
        onVisibilityChanged();
    }
}
