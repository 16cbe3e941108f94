/*
 * Reads the url extra and finishes with a toast when it is empty. Otherwise it sends web addresses
 * through the application's proxy and plays the result in a VideoView that is the whole content
 * view.
 */
package com.altavio.modules.view.common.media.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;

/**
 * Plain video player for systems below Lollipop: plays the "url" extra with the platform VideoView
 * and its media controller.
 */
public class VideoPlayerNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            ToastUtils.showToast(this, getString(R.string.hint_get_data_failure));
            finish();
            return;
        }
        // The prefix matches both http and https; any other address goes to the player unchanged.
        if (url.startsWith("http")) {
            url = MainApplication.getProxy().getProxyUrl(url);
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The screen stays on only while this view is shown.
        videoView.setKeepScreenOn(true);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        // Calling start before the video is prepared is allowed; VideoView starts playback once
        // preparation finishes.
        videoView.start();
    }
}
