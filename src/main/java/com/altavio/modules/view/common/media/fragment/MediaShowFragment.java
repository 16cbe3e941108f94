/*
 * Shows one media item's thumbnail with pinch zoom and, for videos, a play button that opens a
 * player activity. The item and a delete flag come from the arguments built by getInstance and are
 * read in onCreateView, which also starts the Glide load. When the bitmap arrives, a
 * PhotoViewAttacher is attached with a starting scale that fits the bitmap's width to the screen.
 * Off Wi-Fi, playback waits until the user confirms a mobile-data dialog, which onDestroy
 * dismisses if it is still showing.
 */
package com.altavio.modules.view.common.media.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.view.common.media.activity.VideoPlayerActivity;
import com.altavio.modules.view.common.media.activity.VideoPlayerNewActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.dialog.EtuDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaShowFragment extends BaseSupportFragment implements View.OnClickListener {

    private static final String EXTRA_MEDIA = "media";
    /**
     * Public so code that builds a preview intent, such as MediaItemFragment, uses the same key.
     */
    public static final String EXTRA_SHOW_DELETE = "show_delete";
    @BindView(R.id.media_show_iv_photo)
    ImageView mImageView;
    @BindView(R.id.media_show_iv_play)
    ImageView mPlayView;

    private MediaBean mMediaBean;
    /**
     * Created only once the thumbnail finishes loading, so it stays null while loading or after a
     * failed load.
     */
    private PhotoViewAttacher mAttacher;
    /**
     * Kept so onDestroy can close the mobile-data dialog if the fragment is destroyed while it is
     * open.
     */
    private AlertDialog mDialog;
    private boolean mShowDelete;

    public static MediaShowFragment getInstance(MediaBean media,boolean isShowDeleteButton) {
        MediaShowFragment fragment = new MediaShowFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MEDIA, media);
        args.putBoolean(EXTRA_SHOW_DELETE,isShowDeleteButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.media_show_fragment;
    }

    private void playVideo(){
        // API 21 and up uses VideoPlayerActivity with the "video_url" extra; older devices use
        // VideoPlayerNewActivity with "url".
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent(getContext().getApplicationContext(), VideoPlayerActivity.class);
            intent.putExtra("video_url",mMediaBean.url);
            startActivity(intent);
        }else {
            String url = mMediaBean.url;
            Intent intent = new Intent(getActivity(), VideoPlayerNewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only mPlayView has this listener. When not on Wi-Fi, playback waits for the dialog's
        // positive button.
        if (!NetworkUtils.isWifiConnected(getActivity())){
            EtuDialog.Builder builder = new EtuDialog.Builder(getActivity());
            builder.title(R.string.warm_hint);
            builder.content(R.string.hint_watch_will_use_mobile_traffic);
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.goon);
            builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                @Override
                public void onClick(AlertDialog dialog, View whichButton, View ignored) {
                    playVideo();
                    dialog.dismiss();
                }
            });
            mDialog = builder.build();
            mDialog.show();
        }else {
            playVideo();
        }

    }

    @Override
    public void onDestroy() {
        if (mImageView!=null) {
            mImageView.destroyDrawingCache();
        }
        if (mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateView(View view, @Nullable Bundle savedInstanceState) {

        // Arguments must be present and hold the media, since both are dereferenced without null
        // checks.
        mMediaBean = getArguments().getParcelable(EXTRA_MEDIA);
        mShowDelete  = getArguments().getBoolean(EXTRA_SHOW_DELETE);
        // Made visible only for type "video"; other types keep whatever visibility the layout
        // gives the play button.
        if ("video".equals(mMediaBean.type)){
            mPlayView.setVisibility(View.VISIBLE);
        }
        mPlayView.setOnClickListener(this);
        Glide.with(this)
                .asBitmap()
                .load(mMediaBean.thumbnailUrl)
                .apply(new RequestOptions().fitCenter())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling, and no
                        // attacher is created.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        int width = resource.getWidth();
                        // Fits the bitmap's width to the screen: a thumbnail 540 px wide on a 1080
                        // px screen gives scaleX 2.0.
                        float scaleX = DensityUtil.getScreenMetrics(getActivity()).widthPixels*1.0f/width;
                        if (scaleX==0){
                            scaleX = 1.0f;
                        }
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setScale(scaleX);
                        mAttacher.update();
                        // Returning false lets Glide still put the bitmap into mImageView.
                        return false;
                    }
                })
                .into(mImageView);
    }
}
