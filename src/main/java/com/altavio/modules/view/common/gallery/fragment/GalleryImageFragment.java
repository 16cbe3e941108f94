/*
 * Shows one item of the gallery held in MediaCache, either as a zoomable photo or, for a video
 * item, as a thumbnail with a play button that swaps in an inline video player. onCreateView picks
 * the item at the "position" argument and treats it as video when its type string contains
 * "video". It then calls display(false) to load a preview. A later "gallery.whole.picture" event
 * calls display(true) to download the full-size image for the visible page. Loaded images record
 * their local file path in a MediaStorage record that getImageUrl checks on later visits. A long
 * press on the photo offers deletion, which posts "gallery.delete_photo" with the position on
 * success.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.media.MediaStorage;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.view.common.gallery.ui.OnBottomLayoutControlListener;
import com.altavio.modules.view.common.media.activity.VideoPlayerNewActivity;
import com.altavio.modules.view.common.media.ui.VideoGestureListener;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UrlUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.progress.CircularProgress;
import com.altavio.utils.progress.ProgressListener;
import com.altavio.utils.progress.ProgressManager;

import java.io.File;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryImageFragment extends BaseSupportFragment implements OnCompletionListener {
    /**
     * Told whether the video controls are showing, so a host can keep its own overlay in step;
     * called from the controls' visibility listener set up in setupVideoView.
     */
    public interface PlayVisibilityListener {
        void onVisible(boolean visible);
    }

    @BindView(R.id.gallery_iv_image)
    ImageView mImageView;
    @BindView(R.id.gallery_iv_play)
    ImageView mPlayImage;
    @BindView(R.id.cp_progress)
    CircularProgress mCircularProgress;
    @BindView(R.id.video_view)
    VideoView emVideoView;

    /**
     * Read from MediaCache in onCreateView; if the cache holds no gallery it stays null and mMedia
     * is never assigned.
     */
    Gallery mGallery;
    Media mMedia;
    /**
     * Per-media record of local file paths. getImageUrl may load it, or an image-load callback
     * creates it keyed by media_id; either way it is saved once a file path is known.
     */
    MediaStorage mMediaStorage;
    PhotoViewAttacher mPhotoViewAttacher;
    MaterialDialog mMaterialDialog;
    int mCurrentPosition;
    /**
     * Set in onCreateView before display(false), because getImageUrl and the preview callback both
     * branch on it.
     */
    boolean mIsVideo = false;
    private PlayVisibilityListener mPlayVisibilityListener;
    private GestureDetector mGestureDetector;
    private OnBottomLayoutControlListener mOnBottomLayoutControlListener;

    ProgressManager mProgressManager;

    /**
     * Stores the position under "position", which onCreateView reads back and uses as an index
     * into the gallery held by MediaCache, so the cache must hold the gallery that index refers
     * to.
     */
    public static GalleryImageFragment getInstance(Gallery gallery, int position) {
        GalleryImageFragment f = new GalleryImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getLayout() {
        return R.layout.gallery_image_layout;
    }

    public void setPlayVisibilityListener(PlayVisibilityListener playVisibilityListener) {
        mPlayVisibilityListener = playVisibilityListener;
    }

    public void setOnBottomLayoutControlListener(OnBottomLayoutControlListener onBottomLayoutControlListener) {
        mOnBottomLayoutControlListener = onBottomLayoutControlListener;
    }

    /**
     * Second confirmation step after the long-press menu; only the positive button leads to
     * deleteItem, and this dialog is dismissed first.
     */
    private void showDeleteItemDialog() {
        EtuDialog.Builder builder = new EtuDialog.Builder(getActivity());
        builder.title(getString(R.string.hint_friendly));
        builder.content(getString(R.string.hint_confirm_delete));
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.delete);
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View v, View contentView) {
                dialog.dismiss();
                deleteItem();
            }
        });
        builder.show();
    }

    /**
     * Picks the endpoint by whether the gallery has a current user. If it has one, the value is
     * parsed with Integer.valueOf, so it must be numeric text. Otherwise the delete is sent for
     * every id in mMedia.users. Both callbacks close the loading dialog, and success posts the
     * page index so the gallery's owner can drop that entry.
     */
    private void deleteItem() {
        showLoadingDialog();
        if (StringUtils.isNotEmpty(mGallery.mCurrentUser)) {
            GalleryService.THIS.deleteGallery(mMedia.id, Integer.valueOf(mGallery.mCurrentUser)).subscribe(new DataCallback<ResponseBody>() {
                @Override
                public void successful(ResponseBody object, Response response) {
                    dismissDialog();
                    showToast(getString(R.string.hint_delete_success));
                    //应该通知更改相册数据
                    EventBus.getDefault().post(new EventMessage<>("gallery.delete_photo", mCurrentPosition));
                }

                @Override
                public void failed(String message, Call<ResponseBody> call) {
                    dismissDialog();
                    showToast(message);
                }
            });
        } else {
            GalleryService.THIS.deleteGalleryByMulitUsers(mMedia.id, mMedia.users).subscribe(new DataCallback<ResponseBody>() {
                @Override
                public void successful(ResponseBody object, Response response) {
                    dismissDialog();
                    showToast(getString(R.string.hint_delete_success));
                    //应该通知更改相册数据
                    EventBus.getDefault().post(new EventMessage<>("gallery.delete_photo", mCurrentPosition));
                }

                @Override
                public void failed(String message, Call<ResponseBody> call) {
                    dismissDialog();
                    showToast(message);
                }
            });
        }
    }

    @Override
    public String tag() {
        return String.valueOf(mCurrentPosition);
    }

    @OnClick(R.id.gallery_iv_image)
    public void imageClick(View v) {
        if (mOnBottomLayoutControlListener != null) {
            mOnBottomLayoutControlListener.onMediaClick();
        }
    }

    /**
     * On API 21 and up, plays inline by hiding the thumbnail and button and starting the video
     * view already loaded in setupVideoView. Older devices hand the media URL to
     * VideoPlayerNewActivity under the "url" extra.
     */
    @OnClick(R.id.gallery_iv_play)
    public void playClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPlayImage.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            emVideoView.setVisibility(View.VISIBLE);
            emVideoView.start();
        } else {
            String mLetuUrl = UrlUtils.getUrl(mMedia.media_id);
            Intent intent = new Intent(getActivity(), VideoPlayerNewActivity.class);
            intent.putExtra("url", mLetuUrl);
            startActivity(intent);
        }

    }

    /**
     * Runs once from onCreateView for video items only. Controls auto-hide 4000 ms after showing,
     * their show/hide state is forwarded to mPlayVisibilityListener, and touches on them feed
     * mGestureDetector, which setGestureListener creates at the end of this same call.
     */
    private void setupVideoView() {
        String mLetuUrl = UrlUtils.getUrl(mMedia.media_id);
        emVideoView.setKeepScreenOn(true);
        emVideoView.setOnCompletionListener(this);
        emVideoView.getVideoControls().setHideDelay(4000);
        emVideoView.getVideoControls().setVisibilityListener(new VideoControlsVisibilityListener() {
            @Override
            public void onControlsShown() {
                if (mPlayVisibilityListener != null)
                    mPlayVisibilityListener.onVisible(true);
            }

            @Override
            public void onControlsHidden() {
                if (mPlayVisibilityListener != null)
                    mPlayVisibilityListener.onVisible(false);
            }
        });
        emVideoView.getVideoControls().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        String playUrl = mLetuUrl;
        // Values starting with "http" are swapped for the URL returned by the application's proxy;
        // any other value is parsed and played unchanged.
        if (mLetuUrl.startsWith("http")) {
            playUrl = MainApplication.getProxy().getProxyUrl(mLetuUrl);
        }
        emVideoView.setVideoURI(Uri.parse(playUrl));
        setGestureListener();
    }

    /**
     * A single tap toggles the controls, and a double tap toggles play/pause. Every callback
     * returns false, so the touch is not reported as consumed.
     */
    private void setGestureListener() {
        mGestureDetector = new GestureDetector(getActivity(), new VideoGestureListener());
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                VideoControls controls = emVideoView.getVideoControls();
                if (controls == null) { return false; }

                if (controls.isVisible()) {
                    controls.hide();
                } else {
                    emVideoView.showControls();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // onDoubleTapEvent fires for the down, move and up events of the second tap;
                // acting only on ACTION_DOWN toggles playback once per double tap rather than
                // several times.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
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

    /**
     * Every page instance is registered on the bus, so the getUserVisibleHint check limits the
     * full-size download to the page the user is looking at.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadWholePicture(EventMessage eventMessage) {
        if ("gallery.whole.picture".equals(eventMessage.action) && getUserVisibleHint()) {
            display(true);
        }
    }

    /**
     * Long-press handler whose return value tells the view whether the press was consumed. It
     * returns true only after showing the one-item menu, and choosing that item opens the
     * confirmation dialog. It returns false when the item has no MediaExtra or the permission
     * checks fail.
     */
    boolean deletePhotoClick() {
        MediaExtra mediaExtra = mGallery.medias.get(mMedia.media_id);
        if (mediaExtra == null)
            return false;
        if (StringUtils.isEmpty(mGallery.mCurrentUser)) {
            // without a current user, only the uploader may delete a bulk upload
            if (mediaExtra.created_by != OrgCache.THIS.getMyProfile().id || StringUtils.isEmpty(mMedia.bulk_id))
                return false;
        } else {
            // otherwise the uploader or a guardian of the current user may delete
            int userId = OrgCache.THIS.getMyProfile().id;
            // Integer.valueOf boxes the parsed user id so contains can compare it with the list's
            // elements by equals.
            if (mediaExtra.created_by != userId &&
                    !OrgCache.THIS.getMyChildrenWithGuardianIds().contains(Integer.valueOf(mGallery.mCurrentUser)))
                return false;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.items(new CharSequence[]{getString(R.string.delete)});
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                dialog.dismiss();
                showDeleteItemDialog();
            }
        });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
        return true;
    }

    /**
     * The isRegistered guard avoids a second registration if onCreateView runs again for an
     * instance still registered, since unregistering happens only in onDestroy.
     */
    @Override
    public void onCreateView(View parentView, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setProgress();

        mGallery = MediaCache.THIS.getGallery();
        mCurrentPosition = getArguments().getInt("position");
        if (mGallery != null) {
            mMedia = mGallery.galleries.get(mCurrentPosition);
            // media_type wins when non-empty, otherwise type is used; for example, a type of
            // "video/mp4" contains "video" and marks the item as a video.
            String mediaType = StringUtils.isEmpty(mMedia.media_type) ? mMedia.type : mMedia.media_type;
            if (!StringUtils.isEmpty(mediaType) && mediaType.contains("video")) {
                mIsVideo = true;
                mPlayImage.setVisibility(View.VISIBLE);
                setupVideoView();
            }
            display(false);
        }
    }

    /**
     * Attaches a listener to the ProgressManager singleton. Each update shows the spinner and then
     * hides it again at once when isDownload is true, so only updates with isDownload false leave
     * it visible.
     */
    private void setProgress() {
        mProgressManager = ProgressManager.getInstance();
        mProgressManager.register(MainApplication.getInstance());
        mProgressManager.setProgressListener(new ProgressListener() {
            @Override
            public void update(long current, long total, boolean isDownload) {
                mCircularProgress.setVisibility(View.VISIBLE);
                if (isDownload) {
                    mCircularProgress.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Undoes the bus registration made in onCreateView and releases the progress manager set up in
     * setProgress.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mProgressManager != null) {
            mProgressManager.release();
        }
        super.onDestroy();
    }

    /**
     * With is_original true, it downloads the file at the full media URL and shows it from its
     * local path. It then records that path as original_path, attaches zoom, and posts
     * "gallery.whole.picture.complete" with the media_id. With false, it loads the URL chosen by
     * getImageUrl and afterwards stores Glide's cache path as original_path. The spinner shown
     * first is hidden on success or failure of the outer load.
     */
    private void display(boolean is_original) {
        mCircularProgress.setVisibility(View.VISIBLE);
        String thumbnailUrl = is_original ? UrlUtils.getUrl(mMedia.media_id) : getImageUrl();
        if (is_original) {
            GlideHelper.downloadImage(getActivity(), thumbnailUrl, new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    mCircularProgress.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(final File file, Transition<? super File> transition) {
                    mCircularProgress.setVisibility(View.GONE);
                    GlideHelper.showPhotoView(getActivity(), file.getPath(), mImageView, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Reuses the record loaded by getImageUrl when there is one; otherwise
                            // creates a new one keyed by media_id so the save has something to
                            // write to.
                            if (mMediaStorage == null) {
                                mMediaStorage = new MediaStorage();
                                mMediaStorage.media_id = mMedia.media_id;
                            }
                            mMediaStorage.original_path = file.getPath();
                            mMediaStorage.save();
                            setPhotoViewAttacher();
                            EventBus.getDefault().post(new EventMessage<>("gallery.whole.picture.complete", mMedia.media_id));
                            return false;
                        }
                    });
                }
            });
        } else {
            GlideHelper.showPhotoView(getActivity(), thumbnailUrl, mMedia.media_id, mImageView, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mCircularProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mCircularProgress.setVisibility(View.GONE);
                    if (mMediaStorage == null) {
                        mMediaStorage = new MediaStorage();
                        mMediaStorage.media_id = mMedia.media_id;
                    }
                    // Looks up the cached file for the full media URL at the loaded drawable's
                    // minimum size, not for whatever URL was displayed.
                    String url = UrlUtils.getUrl(mMedia.media_id);
                    saveOriginalPath(url, resource);
                    // Video thumbnails get no PhotoViewAttacher, so they are not zoomable and have
                    // no long-press delete menu.
                    if (mIsVideo)
                        return false;

                    setPhotoViewAttacher();
                    return false;
                }

            });
        }
    }

    /**
     * Wraps mImageView for zooming. Taps on the image go to the same onMediaClick callback that
     * imageClick uses, and a long press runs deletePhotoClick.
     */
    private void setPhotoViewAttacher() {
        mPhotoViewAttacher = new PhotoViewAttacher(mImageView);
        mPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mOnBottomLayoutControlListener != null) {
                    mOnBottomLayoutControlListener.onMediaClick();
                }
            }
        });
        mPhotoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return deletePhotoClick();
            }
        });
    }

    /**
     * The cache-path callback writes only while mMediaStorage is non-null, and saves the record
     * each time it receives a path.
     */
    private void saveOriginalPath(String url, Drawable resource) {
        GlideHelper.getCachePath(getActivity(), url, resource.getMinimumWidth(), resource.getMinimumHeight(), new GlideHelper.ImageCacheCallback() {
            @Override
            public void cachePath(String glideUrl, String filePath) {
                if (mMediaStorage != null) {
                    mMediaStorage.original_path = filePath;
                    mMediaStorage.save();
                }
            }
        });
    }

    /**
     * Besides returning a URL or path, this sets mMediaStorage from MediaCache for non-video
     * items. Order of preference: an existing download_path file, then the full URL when
     * extra.is_original is false, then an existing original_path file. The last resort is a
     * thumbnail sized to the screen width, for example 1080 on a screen 1080 pixels wide.
     */
    private String getImageUrl() {
        if (mIsVideo) {
            return UrlUtils.getThumbnailUrl(mMedia.media_id);
        } else {
            mMediaStorage = MediaCache.THIS.getMediaStorageByMediaId(mMedia.media_id);
            if (mMediaStorage != null
                    && StringUtils.isNotEmpty(mMediaStorage.download_path)
                    && new File(mMediaStorage.download_path).exists()) {
                return mMediaStorage.download_path;
            }
            if (!mMedia.extra.is_original) {
                return UrlUtils.getUrl(mMedia.media_id);
            } else {
                if (mMediaStorage != null
                        && StringUtils.isNotEmpty(mMediaStorage.original_path)
                        && new File(mMediaStorage.original_path).exists()) {
                    return mMediaStorage.original_path;
                } else {
                    return UrlUtils.getThumbnailUrl(mMedia.media_id, DensityUtil.getScreenMetrics(getActivity()).widthPixels);
                }
            }
        }
    }

    /**
     * Restarting on completion makes an inline video loop until stopped.
     */
    @Override
    public void onCompletion() {
        emVideoView.restart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops playback whenever the fragment leaves the foreground, so a video does not keep playing
     * on a page that is no longer shown.
     */
    @Override
    public void onStop() {
        emVideoView.stopPlayback();
        super.onStop();
    }

    /**
     * Pauses only when playing and otherwise does nothing, so a host can call it on any page,
     * video or not.
     */
    public void playPause() {
        if (emVideoView.isPlaying()) {
            emVideoView.pause();
        }
    }
}
