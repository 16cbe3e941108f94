/*
 * Shows one gallery video as a page. getInstance packs the media and page position into the
 * arguments, and onCreateView reads them back and wires an ExoMedia VideoView to the proxied media
 * URL with a thumbnail preview. A play image drives playback: it appears after the first prepared
 * callback, a tap starts or restarts the video, and completion brings it back as a replay icon.
 * Two flags carry state between these callbacks and the tap handler.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.gallery.ui.OnBottomLayoutControlListener;
import com.altavio.utils.UrlUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class GalleryVideoFragment extends BaseSupportFragment implements OnPreparedListener, OnCompletionListener {
    /**
     * Set by the first onPrepared, so the play image is revealed only then and not on any later
     * prepared callback.
     */
    private boolean mOnPrepared = false;
    /**
     * Set by onCompletion and cleared by playClick; while true, a tap restarts instead of
     * resuming.
     */
    private boolean mHasPlayed = false;
    private boolean mBottomLayoutShown = true;
    @BindView(R.id.video_view)
    VideoView emVideoView;
    @BindView(R.id.gallery_iv_play)
    ImageView mPlayImage;

    @BindView(R.id.gallery_pb_progress)
    MaterialProgressBar mProgressBar;
    Media mMedia;
    int mCurrentPosition;
    CustomerVideoControl mVideoControl;

    @Override
    public int getLayout() {
        return R.layout.gallery_video_layout;
    }

    private OnBottomLayoutControlListener mOnBottomLayoutControlListener;

    public GalleryVideoFragment setOnBottomLayoutControlListener(OnBottomLayoutControlListener onBottomLayoutControlListener) {
        mOnBottomLayoutControlListener = onBottomLayoutControlListener;
        return this;
    }

    /**
     * The keys must match those read in onCreateView, which is where mMedia and mCurrentPosition
     * get their values.
     */
    public static GalleryVideoFragment getInstance(Media media, int position) {
        GalleryVideoFragment mGalleryVideoFragment = new GalleryVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("media", media);
        args.putInt("position", position);
        mGalleryVideoFragment.setArguments(args);
        return mGalleryVideoFragment;
    }

    @Override
    public String tag() {
        // Gives the page position as text, e.g. position 3 gives "3"; it stays 0 until
        // onCreateView has run.
        return String.valueOf(mCurrentPosition);
    }

    @Override
    public boolean getUserVisibleHint() {
        // Pause playback once the page is no longer visible to the user
        if (!super.getUserVisibleHint()) {
            if (emVideoView.isPlaying()) {
                emVideoView.pause();
                mPlayImage.setVisibility(View.VISIBLE);
                mPlayImage.setImageResource(R.mipmap.icon_video_play);
            }
        }
        return super.getUserVisibleHint();
    }

    private void setupVideoView() {
        emVideoView.setOnPreparedListener(this);
        emVideoView.setOnCompletionListener(this);
        mVideoControl = new CustomerVideoControl(getActivity());
        emVideoView.setControls(mVideoControl);
        emVideoView.setPreviewImage(Uri.parse(UrlUtils.getThumbnailUrl(mMedia.media_id)));
        // Playback goes through the application proxy URL, while the preview uses the direct
        // thumbnail URL.
        String videoUrl = MainApplication.getProxy().getProxyUrl(UrlUtils.getUrl(mMedia.media_id));
        emVideoView.setVideoURI(Uri.parse(videoUrl));
        emVideoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mMedia = getArguments().getParcelable("media");
        mCurrentPosition = getArguments().getInt("position");
        // The progress bar shows and the play image hides until onPrepared reports that the video
        // is ready.
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayImage.setVisibility(View.GONE);
        setupVideoView();
    }

    @Override
    public void onCompletion() {
        // Swaps in the replay icon and hides the control container; the flag set here makes the
        // next playClick call restart.
        mHasPlayed = true;
        mPlayImage.setVisibility(View.VISIBLE);
        mPlayImage.setImageResource(R.mipmap.icon_video_replay);
        mVideoControl.hide();
    }

    @Override
    public void onPrepared() {
        mProgressBar.setVisibility(View.GONE);
        if (!mOnPrepared) {
            mPlayImage.setVisibility(View.VISIBLE);
        }
        mOnPrepared = true;
    }

    @OnClick(R.id.gallery_iv_play)
    public void playClick(View v) {
        mPlayImage.setVisibility(View.GONE);
        // After completion, restart plays from the beginning; otherwise start resumes from where a
        // pause left off.
        if (mHasPlayed) {
            emVideoView.restart();
            mHasPlayed = false;
        } else {
            emVideoView.start();
        }
        // The bottom-layout state is recorded only when a listener was attached.
        if (mOnBottomLayoutControlListener != null) {
            mBottomLayoutShown = false;
        }
    }

    class CustomerVideoControl extends VideoControlsMobile {

        public CustomerVideoControl(Context context) {
            super(context);
        }

        public CustomerVideoControl(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.video_play_control_layout;
        }

        @Override
        protected void retrieveViews() {
            super.retrieveViews();
        }

        @Override
        protected void animateVisibility(boolean visible) {
        }

        @Override
        public void updateProgress() {
            super.updateProgress();
        }

        /**
         * Exposes the base class extra-views container, which is the only part hide and show
         * toggle.
         */
        public LinearLayout getControlLayout() {
            return extraViewsContainer;
        }

        @Override
        public void hide() {
            getControlLayout().setVisibility(View.GONE);
        }

        @Override
        public void show() {
            getControlLayout().setVisibility(View.VISIBLE);
        }
    }
}
