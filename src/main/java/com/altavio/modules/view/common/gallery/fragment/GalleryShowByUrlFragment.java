/*
 * Shows one media item from a URL full screen. It reads the URL, list position, list size and type
 * from its arguments, shows an "n / total" header for lists longer than one, and shows a play
 * button for any type other than "picture". The image is loaded with Glide while CircularProgress
 * is visible. Once the image is ready, the file path of the cached image is recorded and a
 * PhotoViewAttacher is set up so that a tap closes the activity. Download copies that cached file
 * into a new image file and asks the media scanner to index it. The attacher and the
 * ProgressManager are released in onDestroy.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.FileUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.view.common.media.activity.VideoPlayerActivity;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.ImageUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.progress.CircularProgress;
import com.altavio.utils.progress.ProgressListener;
import com.altavio.utils.progress.ProgressManager;
import com.nispok.snackbar.Snackbar;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryShowByUrlFragment extends BaseSupportFragment {
    /**
     * Lists at or below this size hide the position header.
     */
    private static final int SINGLE_IMAGE = 1;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_position_title)
    TextView mTvPosition;
    @BindView(R.id.gallery_iv_image)
    ImageView mImageView;
    @BindView(R.id.cp_progress)
    CircularProgress mCircularProgress;
    @BindView(R.id.gallery_iv_play)
    ImageView mIvPlay;
    @BindView(R.id.gallery_iv_download)
    ImageView mDownloadImage;

    /**
     * Set later by the cache-path callback; downloadImage does nothing while it is empty.
     */
    String mDownloadImagePath;
    PhotoViewAttacher mPhotoViewAttacher;
    ProgressManager mProgressManager;
    String mUrl;
    int mCurrentPosition;
    int mImageListSize;
    String mType;

    public static GalleryShowByUrlFragment getInstanceByType(String imageUrl, int currentPosition, int listSize, String type) {
        GalleryShowByUrlFragment fragment = new GalleryShowByUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putInt("listSize", listSize);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.article_gallery_image_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mUrl = getArguments().getString("imageUrl");
        mCurrentPosition = getArguments().getInt("currentPosition");
        mImageListSize = getArguments().getInt("listSize");
        // Bundle.getString with a default returns "picture" when the type is missing or null.
        mType = getArguments().getString("type", "picture");

        handleTextViewPosition();
        handleVideoPlayer();

        // With an empty URL, no load or progress listener is started.
        if (StringUtils.isNotEmpty(mUrl)) {
            setProgress();
            disPlay(mUrl);
        }
    }

    private void handleVideoPlayer() {
        if ("picture".equals(mType)) {
            mIvPlay.setVisibility(View.GONE);
        } else {
            mIvPlay.setVisibility(View.VISIBLE);
        }
    }

    private void handleTextViewPosition() {
        // The int addition happens before string concatenation: position 2 in a list of 5 gives 2
        // + 1 = 3, then "3 / 5".
        if (mImageListSize <= SINGLE_IMAGE) {
            mTvPosition.setText("");
            mTvPosition.setVisibility(View.GONE);
        } else {
            mTvPosition.setText(String.valueOf(mCurrentPosition + 1 + " / " + mImageListSize));
            mTvPosition.setVisibility(View.VISIBLE);
        }
    }

    private void disPlay(final String imageUrl) {
        mCircularProgress.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> requestBuilder = GlideHelper.displayWithOptions(getActivity(), imageUrl, new RequestOptions());
        if (requestBuilder == null) {
            return;
        }
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                mCircularProgress.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its normal handling of the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mCircularProgress.setVisibility(View.GONE);
                saveImagePath(imageUrl, resource);
                // The attacher exists only after a successful load; its tap listener routes to
                // imageClick.
                setPhotoViewAttacher();
                return false;
            }
        }).into(mImageView);
    }

    private void setProgress() {
        // A shared instance is registered with the application context, and its listener keeps the
        // progress visible until an update reports done.
        mProgressManager = ProgressManager.getInstance();
        mProgressManager.register(MainApplication.getInstance());
        mProgressManager.setProgressListener(new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                mCircularProgress.setVisibility(View.VISIBLE);
                if (done) {
                    mCircularProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void saveImagePath(String imageUrl, Drawable resource) {
        // The drawable's minimum width and height are passed as the size; the path arrives through
        // the callback rather than as a return value.
        GlideHelper.getCachePath(getActivity(), imageUrl, resource.getMinimumWidth(), resource.getMinimumHeight(), new GlideHelper.ImageCacheCallback() {
            @Override
            public void cachePath(String url, String realPath) {
                mDownloadImagePath = realPath;
            }
        });
    }

    private void setPhotoViewAttacher() {
        mPhotoViewAttacher = new PhotoViewAttacher(mImageView);
        mPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                imageClick();
            }
        });
    }

    @OnClick(R.id.iv_close)
    void close() {
        getActivity().finish();
    }

    @OnClick(R.id.gallery_iv_image)
    void imageClick() {
        getActivity().finish();
    }

    @OnClick(R.id.gallery_iv_play)
    void videoPlay() {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("url", mUrl);
        startActivity(intent);
    }

    @OnClick(R.id.gallery_iv_download)
    void downloadImage() {
        // The file is copied only when permission is granted, the cache path is known and both
        // files exist. A false append flag means the target is overwritten rather than extended.
        PermissionHelper.INSTANCE.requestPermission(getActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                if (StringUtils.isNotEmpty(mDownloadImagePath)) {
                    File sourceFile = new File(mDownloadImagePath);
                    File targetFile = ImageUtils.createImageFile("Etu");
                    if (sourceFile.exists() && targetFile.exists()) {
                        try {
                            FileUtils.writeFileFromIS(targetFile, new FileInputStream(sourceFile), false);
                            Logger.v(targetFile.getAbsolutePath());
                            MediaScannerConnection.scanFile(getActivity(), new String[]{targetFile.getAbsolutePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(final String path, Uri uri) {
                                            // The scan-completed callback can arrive off the main
                                            // thread, so the toast is posted to the main looper.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(MainApplication.getInstance().getString(R.string.hint_has_save_to) + path);
                                                }
                                            });
                                        }
                                    });
                        } catch (FileNotFoundException e) {
                        }

                    }
                }
            }

            @Override
            public void refused() {
                // A refusal shows a snackbar asking for the permission instead of copying
                // anything.
                Snackbar.with(getActivity())
                        .text(R.string.hint_allow_relate_permission)
                        .show(getActivity());
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onDestroy() {
        // Both objects are created lazily, so each may be null if loading never started or never
        // succeeded.
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.cleanup();
        }

        if (mProgressManager != null) {
            mProgressManager.release();
        }
        super.onDestroy();
    }
}
