// Stand-in for ExoMedia: a video view over the framework VideoView/MediaPlayer, with a preview image and controls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView mVideoView;
    private final ImageView mPreviewImage;
    private VideoControls mControls;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new android.widget.VideoView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(mVideoView, lp);
        mPreviewImage = new ImageView(context);
        mPreviewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mPreviewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mControls != null) mControls.updateProgress();
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mControls != null) mControls.updatePlaybackState(false);
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mControls != null) mControls.updatePlaybackState(false);
                return true;
            }
        });
        // Controls are always attached here; ExoMedia adds its default controls only when the
        // useDefaultControls attribute is set.
        setControls(new VideoControlsMobile(context));
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
        if (mControls != null) mControls.updatePlaybackState(false);
    }

    public void setPreviewImage(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        boolean local = scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
        mPreviewImage.setImageURI(uri != null && local ? uri : null);
    }

    public void start() {
        mVideoView.start();
        mPreviewImage.setVisibility(GONE);
        if (mControls != null) mControls.updatePlaybackState(true);
    }

    public void pause() {
        mVideoView.pause();
        if (mControls != null) mControls.updatePlaybackState(false);
    }

    public boolean restart() {
        mVideoView.seekTo(0);
        start();
        // Always true here, even with no uri set; ExoMedia's restart returns false without a video
        // uri or when restarting fails.
        return true;
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
        if (mControls != null) mControls.updatePlaybackState(false);
    }

    int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    int getDuration() {
        return mVideoView.getDuration();
    }

    void seekTo(int position) {
        mVideoView.seekTo(position);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setControls(VideoControls controls) {
        if (mControls != null) {
            removeView(mControls);
            mControls.setVideoView(null);
        }
        mControls = controls;
        if (controls != null) {
            controls.setVideoView(this);
            addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public VideoControls getVideoControls() {
        return mControls;
    }

    public void showControls() {
        if (mControls != null) mControls.show();
    }
}
