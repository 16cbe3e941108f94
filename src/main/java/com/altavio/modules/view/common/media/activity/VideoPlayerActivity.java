/*
 * Plays one video full screen with ExoMedia's VideoView. onCreate picks the source from intent
 * extras in the order "media", "video_url", "url", and closes with a toast if none is usable.
 * setupVideoView wires the control listeners, routes http addresses through the application proxy,
 * sets the video URI and then builds the gesture detector. Playback follows the lifecycle:
 * onResume starts it, onStop pauses it and onDestroy stops it. mFirstStart decides whether
 * onPrepared plays or pauses, and onCompletion clears it.
 */
package com.altavio.modules.view.common.media.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.melsadex.android.log.MELog;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.media.ui.VideoGestureListener;
import com.altavio.utils.AppUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.UrlUtils;
import com.orhanobut.logger.Logger;

public class VideoPlayerActivity extends AppCompatActivity implements
        OnPreparedListener, OnCompletionListener, View.OnClickListener {

    /**
     * Stays null when onCreate returns early with no source, which is why onDestroy checks it.
     */
    protected VideoView emVideoView;

    protected ImageView mReturnView;

    private String mUrl;

    /**
     * True until the first completion. After that, any later onPrepared pauses instead of
     * auto-playing.
     */
    private boolean mFirstStart;

    /**
     * Built at the end of setupVideoView. The touch listener only reads it when a touch event
     * arrives, and it is set by then.
     */
    private GestureDetector mGestureDetector;
    /**
     * Filled in at construction from this instance and used only to tag log lines.
     */
    private String packageName = MELog.getObjectPackageName(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MELog.i(">>> " + packageName + " onCreate <<<");

        setContentView(R.layout.activity_video_player);

        // The full-screen window flag is applied only on API 21 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        AppUtils.setActivityOrientation(this);

        // Sources are tried in order: media first, then "video_url", then "url". If both media and
        // url are present, the media id wins.
        Media media = getIntent().getParcelableExtra("media");
        String videoUrl = getIntent().getStringExtra("video_url");
        String url = getIntent().getStringExtra("url");

        if (media != null) {

            mUrl = UrlUtils.getUrl(media.media_id);

        } else if (StringUtils.isNotEmpty(videoUrl)) {

            mUrl = videoUrl;

        } else if (StringUtils.isNotEmpty(url)) {

            mUrl = url;

        } else {

            // The early return skips setupVideoView, so emVideoView is never assigned in this
            // case.
            ToastUtils.showToast(this, getString(R.string.hint_get_data_failure));
            finish();
            return;
        }

        setupVideoView();
        // Set after setup so the first onPrepared starts playback.
        mFirstStart = true;
    }

    @Override
    protected void onStop() {

        MELog.i(">>> " + packageName + " onStop <<<");
        // Only pauses, so onResume can pick up from the same point.
        emVideoView.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // onStop only pauses, so the player is released here.
        if (emVideoView != null) {
            emVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        MELog.i(">>> " + packageName + " onResume <<<");
        // Starts whenever playback is not running, which also resumes a video paused by onStop.
        if (!emVideoView.isPlaying()) {

            emVideoView.start();
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        MELog.i(">>> " + packageName + " onConfigurationChanged <<<");
        Logger.v("onConfigurationChanged");
    }

    private void setupVideoView() {

        mReturnView = findViewById(R.id.media_iv_return);
        mReturnView.setOnClickListener(this);

        emVideoView = findViewById(R.id.video_view);
        emVideoView.setKeepScreenOn(true);
        emVideoView.setOnPreparedListener(this);
        emVideoView.setOnCompletionListener(this);

        // 设置预览图片
        emVideoView.setPreviewImage(Uri.parse(mUrl));
        // Controls hide 4000 ms after being shown.
        emVideoView.getVideoControls().setHideDelay(4000); // 4s
        // 控制栏可以显示或者隐藏的时候设置隐藏或者显示返回按钮

        emVideoView.getVideoControls().setVisibilityListener(new VideoControlsVisibilityListener() {

            @Override
            public void onControlsShown() {

                mReturnView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onControlsHidden() {

                mReturnView.setVisibility(View.INVISIBLE);
            }
        });
        // Touches on the control overlay go to the gesture detector, and its return value decides
        // whether the touch is consumed.
        emVideoView.getVideoControls().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Any address starting with "http", including "https", is rewritten to the proxy URL;
        // local paths are left unchanged.
        if (mUrl.startsWith("http")) {
            mUrl = MainApplication.getProxy().getProxyUrl(mUrl);
        }

        emVideoView.setVideoURI(Uri.parse(mUrl));
        setGestureListener();
    }

    private void setGestureListener() {

        mGestureDetector = new GestureDetector(this, new VideoGestureListener());
        // Taps are handled through the double-tap listener, so a single tap is confirmed only once
        // a double tap has been ruled out.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // 控制栏的隐藏或者显示

                if (mReturnView.getVisibility() == View.VISIBLE) {

                    mReturnView.setVisibility(View.INVISIBLE);
                    emVideoView.getVideoControls().hide();
                } else {

                    mReturnView.setVisibility(View.VISIBLE);
                    emVideoView.getVideoControls().show();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                // 暂停或者继续播放视频
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if (emVideoView.isPlaying()) {
                        emVideoView.pause();
                    } else {
                        emVideoView.start();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPrepared() {

        MELog.i(">>> " + packageName + " onPrepared <<<");
        // Auto-plays only before the first completion and pauses otherwise.
        if (mFirstStart) {

            emVideoView.start();
        } else {

            emVideoView.pause();
        }
    }

    @Override
    public void onClick(View view) {

        MELog.i(">>> " + packageName + " onClick <<<");
        if (view.getId() == R.id.media_iv_return) {
            finish();
        }
    }

    @Override
    public void onCompletion() {

        MELog.i(">>> " + packageName + " onCompletion <<<");
        // The flag is cleared before restart so that a later prepare does not auto-play.
        mFirstStart = false;
        emVideoView.restart();
    }

}
