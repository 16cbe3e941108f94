// Stand-in for ExoMedia: play/pause, time and seek controls of a VideoView that hide after a delay while playing.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

import java.util.Locale;

public abstract class VideoControls extends RelativeLayout {
    protected TextView currentTimeTextView;
    protected TextView endTimeTextView;
    protected SeekBar seekBar;
    protected ImageButton playPauseButton;
    protected ViewGroup controlsContainer;
    protected VideoView videoView;
    protected VideoControlsVisibilityListener visibilityListener;
    protected Handler visibilityHandler = new Handler(Looper.getMainLooper());
    protected long hideDelay = 2000;
    protected boolean isVisible = true;
    private boolean mPlaying;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPlaying) visibilityHandler.postDelayed(this, 500);
        }
    };

    public VideoControls(Context context) {
        this(context, null);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutResource() != 0) View.inflate(context, getLayoutResource(), this);
        retrieveViews();
        registerListeners();
    }

    protected abstract int getLayoutResource();

    protected abstract void animateVisibility(boolean toVisible);

    protected View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    protected void retrieveViews() {
        currentTimeTextView = (TextView) findByName("video_controls_current_time");
        endTimeTextView = (TextView) findByName("video_controls_end_time");
        seekBar = (SeekBar) findByName("video_controls_seek");
        playPauseButton = (ImageButton) findByName("video_controls_play_pause");
        controlsContainer = (ViewGroup) findByName("video_controls_container");
    }

    private void registerListeners() {
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView == null) return;
                    if (videoView.isPlaying()) videoView.pause(); else videoView.start();
                }
            });
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Seeks at every drag step while playing; ExoMedia's mobile controls pause
                    // during a drag and seek once it ends.
                    if (fromUser && videoView != null) videoView.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    visibilityHandler.removeCallbacks(mHide);
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    hideDelayed();
                }
            });
        }
    }

    void setVideoView(VideoView view) {
        videoView = view;
    }

    void updatePlaybackState(boolean playing) {
        mPlaying = playing;
        if (playPauseButton != null) {
            playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        visibilityHandler.removeCallbacks(mProgress);
        if (playing) {
            visibilityHandler.post(mProgress);
            hideDelayed();
        } else {
            updateProgress();
            show();
        }
    }

    public void updateProgress() {
        if (videoView == null) return;
        int position = videoView.getCurrentPosition(), duration = Math.max(0, videoView.getDuration());
        if (seekBar != null) {
            seekBar.setMax(duration);
            // No buffered amount is shown as secondary progress here, unlike ExoMedia.
            seekBar.setProgress(position);
        }
        if (currentTimeTextView != null) currentTimeTextView.setText(format(position));
        if (endTimeTextView != null) endTimeTextView.setText(format(duration));
    }

    private static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public void show() {
        visibilityHandler.removeCallbacks(mHide);
        animateVisibility(true);
        hideDelayed();
    }

    public void hide() {
        visibilityHandler.removeCallbacks(mHide);
        animateVisibility(false);
    }

    protected void hideDelayed() {
        visibilityHandler.removeCallbacks(mHide);
        if (hideDelay >= 0 && mPlaying) visibilityHandler.postDelayed(mHide, hideDelay);
    }

    protected void onVisibilityChanged() {
        if (visibilityListener == null) return;
        if (isVisible) visibilityListener.onControlsShown(); else visibilityListener.onControlsHidden();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setHideDelay(long delay) {
        hideDelay = delay;
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        visibilityHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
