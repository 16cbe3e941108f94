/*
 * Builds and starts Glide image loads for ImageViews, and keeps a static map from caller keys to
 * downloaded local file paths. Nearly every loader first gets a RequestManager from glideWith,
 * which returns null for a finishing or destroyed activity; the loader then does nothing or
 * returns null. The keyed loaders download the original file with downloadOnly into a
 * DownloadImageTarget. That target stores the file path in the shared map under the key and then
 * starts a second load of the path into the view. showPhotoView with a key reads the map to use
 * that file as a thumbnail, and getCachePath resolves a file path on an io thread and reports it
 * on the main thread.
 */
package com.altavio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

public class GlideHelper {

    public static final int PX_200 = 200;
    public static final int PX_270 = 270;
    public static final int PX_184 = 184;
    public static final int PX_900 = 900;
    public static final int PX_60 = 60;
    public static final int PX_240 = 240;
    public static final int PX_540 = 540;

    /**
     * default loading
     */
    public static RequestBuilder<Drawable> display(Context context, String url) {
        // Returns an unstarted builder, so the caller must still call into(...); null means no
        // manager was available and must be checked before chaining.
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager.load(url).apply(new RequestOptions().placeholder(R.drawable.gallery_place_gray));
    }

    /**
     * No default placeholder is added here; the load shows only what the given options configure.
     */
    public static RequestBuilder<Drawable> displayWithOptions(Context context, String url, RequestOptions options) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager.load(url).apply(options);
    }

    /**
     * default loading
     */
    private static RequestBuilder<Drawable> display(Context context, int resId) {
        // Same as the URL variant, but the model is a drawable resource id.
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager.load(resId).apply(new RequestOptions().placeholder(R.drawable.gallery_place_gray));
    }

    /**
     * The branch order matters: FragmentActivity is tested before Activity because it is an
     * Activity subclass, and View is tested before Context. A null argument matches no instanceof
     * test and falls through to the application instance.
     */
    private static RequestManager glideWith(Object mContext) {
        if (mContext instanceof Fragment) {
                  return Glide.with(((Fragment) mContext));
        } else if (mContext instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) mContext;
            // Glide.with throws for a destroyed activity, so finishing or destroyed activities
            // yield null instead, and every caller treats null as "skip the load".
            if(fragmentActivity.isFinishing() || ((Activity) mContext).isDestroyed()) {
                    return null;
            } else {
                    return Glide.with(fragmentActivity);
            }
        } else if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if(activity.isFinishing() || activity.isDestroyed()) {
                    return null;
            } else {
                    return Glide.with(activity);
            }
        } else if (mContext instanceof View) {
            return Glide.with(((View) mContext));
        } else if (mContext instanceof Context) {
            return Glide.with((Context) mContext);
        } else {
            // Requests made through the application instance are not tied to any screen's
            // lifecycle, so they are not paused or cleared with it.
            return Glide.with(MainApplication.getInstance());
        }
    }

    /**
     * 先下载网络图片到本地,再显示本地图片
     *
     * @param url        网络加载的url
     * @param size       圆角半径
     * @param mImageView 负责显示图片的imageview
     */
    public static void displayWithRoundCornerShape(final Context context, String url, final int size, String key, final ImageView mImageView) {
        // The key is stored in the drawable map only after the download succeeds. A later
        // showPhotoView call with the same key can then use the local file as a thumbnail.
        final RequestManager manager = glideWith(context);
        if (manager == null) return;
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bounds that
        // the view shows. DiskCacheStrategy.ALL keeps both the source and the transformed result
        // of the second load.
        manager
                .downloadOnly()
                .load(url)
                .into(new DownloadImageTarget()
                        .with(context)
                        .setKey(key)
                        .into(mImageView)
                        .setRequestOption(RequestOptions
                                .bitmapTransform(new MultiTransformation<>
                                        (new CenterCrop(), new RoundedCorners(size)))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)));


    }

    /**
     * Single-stage load with no placeholder and no entry in the drawable map; size is the corner
     * radius passed to RoundedCorners.
     */
    public static void displayWithRoundCornerShape(final Context context, String url, final int size, final ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager.load(url).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(size))))
                .into(mImageView);
    }

    /**
     * Resource variant of the rounded load; it uses the same crop-then-round order.
     */
    public static void displayWithRoundCornerShape(Context context, int resId, final int size, final ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager.load(resId).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(size))))
                .into(mImageView);
    }

    /**
     * Same rounded load, with the caller's placeholder instead of none.
     */
    public static void displayWithRoundCornerShape(Context context, String url, final int size, final int placeholderRes, final ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager
                .load(url)
                .apply
                (RequestOptions
                        .bitmapTransform(new MultiTransformation<>
                                (new CenterCrop(), new RoundedCorners(size)))
                        .placeholder(placeholderRes)).into(mImageView);
    }

    /**
     * The returned target can be used to clear the load; null when no manager was available.
     */
    public static Target<Drawable> displayWithUrl(Context context, String url, ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.gallery_place_gray))
                .into(mImageView);
    }

    /**
     * 先下载网络图片到本地,再显示本地图片
     *
     * @param url        网络加载的url
     * @param mImageView 负责显示图片的imageview
     */
    public static void displayWithUrlToFile(Context context, String url, String key, ImageView mImageView) {
        // Two-stage load like the rounded keyed variant, but the second load of the file path has
        // no transformation.
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager
                .downloadOnly()
                .load(url)
                .into(new DownloadImageTarget()
                        .with(context)
                        .setKey(key)
                        .into(mImageView)
                        .setRequestOption(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)));
    }

    /**
     * The caller's target receives the downloaded File; nothing is displayed here and nothing is
     * recorded in the drawable map.
     */
    public static void downloadImage(Context context, String url, SimpleTarget<File> target) {
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager
                .downloadOnly()
                .load(url)
                .into(target);
    }

    /**
     * display圆形图片
     */
    public static Target<Drawable> displayWithRoundShape(Context context, String url, ImageView mImageView) {
        // Circle crop with a round placeholder and a cross-fade from placeholder to image.
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.shape_round_placeholder)
                        .circleCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(mImageView);
    }

    /**
     * The View overload ties the request to the view's host lifecycle through glideWith's View
     * branch.
     */
    public static Target<Drawable> displayWithRoundShape(View view, String url, ImageView mImageView) {
        RequestManager manager = glideWith(view);
        if (manager == null) return null;
        return manager
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.shape_round_placeholder)
                        .circleCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(mImageView);
    }

    /**
     * The resource-id and Drawable variants use the rectangular gray placeholder and have no
     * cross-fade.
     */
    public static Target<Drawable> displayWithRoundShape(Context context, int resId, ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager
                .load(resId)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.gallery_place_gray)
                        .circleCrop())
                .into(mImageView);
    }

    public static Target<Drawable> displayWithRoundShape(View view, int resId, ImageView mImageView) {
        RequestManager manager = glideWith(view);
        if (manager == null) return null;
        return manager
                .load(resId)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.gallery_place_gray)
                        .circleCrop())
                .into(mImageView);
    }

    /**
     * The given Drawable is the model itself, so the circle crop is applied to it directly.
     */
    public static Target<Drawable> displayWithRoundShape(Context context, Drawable drawable, ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager
                .load(drawable)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.gallery_place_gray)
                        .circleCrop())
                .into(mImageView);
    }

    /**
     * CircleCrop runs before GrayscaleTransformation, so the gray image is already circular; no
     * placeholder is set.
     */
    public static Target<Drawable> displayWithRoundShapeGray(Context context, String url, ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager
                .load(url)
                .apply(RequestOptions.bitmapTransform
                        (new MultiTransformation<>(new CircleCrop(), new GrayscaleTransformation()))).into(mImageView);
    }

    /**
     * Resource-id counterpart of the gray circular load.
     */
    public static Target<Drawable> displayWithRoundShapeGray(Context context, int resId, ImageView mImageView) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        return manager
                .load(resId)
                .apply(RequestOptions.bitmapTransform
                        (new MultiTransformation<>(new CircleCrop(), new GrayscaleTransformation()))).into(mImageView);
    }

    /**
     * 展示大图
     */
    public static void showPhotoView(Context context, String url, final ImageView mImageView, RequestListener<Drawable> listener) {
        // The listener sees load success and failure; there is no placeholder or transformation,
        // so the full image is shown as decoded.
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager.load(url).listener(listener)
                .into(mImageView);
    }

    /**
     * 先加载本地图片,再显示网络图片
     *
     * @param url        网络加载的url
     * @param mImageView 负责显示图片的imageview
     */
    public static void showPhotoView(final Context context, final String url, final String key, final ImageView mImageView, final RequestListener<Drawable> listener) {
        // The thumbnail model is the local path stored under key by an earlier DownloadImageTarget
        // load. It shows first and cross-fades to the network image. When the map has no entry for
        // key, the thumbnail model is null.
        RequestManager manager = glideWith(context);
        if (manager == null) return;
        manager
                .load(url)
                .thumbnail
                        (glideWith(context).load(getDrawableMap().get(key)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(listener).into(mImageView);

    }

    /**
     * Target for downloadOnly() that receives the cached file and starts a second load of its path
     * into imageView. All the fluent setters must run before the request starts, because the
     * callbacks read context, key, imageView and requestOptions. The request is kept as a tag of
     * imageView, so a later download into the same view clears the earlier one.
     */
    private static class DownloadImageTarget implements Target<File> {

        /**
         * Used only to get a RequestManager for the second load in onResourceReady.
         */
        Context context;

        /**
         * Key under which the downloaded file path is stored in the shared drawable map.
         */
        String key;

        /**
         * Receives the placeholder, the final image and the request tag.
         */
        ImageView imageView;

        /**
         * Options applied to the second load of the local file, for example the rounded-corner
         * transform.
         */
        RequestOptions requestOptions;

        /**
         * Always the same object as this; every fluent setter returns it so the calls can be
         * chained.
         */
        DownloadImageTarget instance = this;

        public DownloadImageTarget() {

        }

        /**
         * Each setter assigns one field and returns the same target; none of them validates its
         * argument.
         */
        public DownloadImageTarget with(Context context) {

            this.context = context;

            return instance;

        }

        public DownloadImageTarget setKey(String key) {

            this.key = key;

            return instance;

        }

        public DownloadImageTarget into(ImageView imageView) {

            this.imageView = imageView;

            return instance;

        }

        public DownloadImageTarget setRequestOption(RequestOptions requestOptions) {

            this.requestOptions = requestOptions;

            return instance;

        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {

            // The placeholder passed in by Glide is ignored, and the fixed gray resource is shown
            // instead.
            imageView.setImageResource(R.drawable.gallery_place_gray);

        }

        /**
         * Nothing is done here, so after a failed download the view keeps the gray image set in
         * onLoadStarted.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {

        }

        @Override
        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {

            // The map entry is written before the display load starts, even when the manager check
            // below then skips that load.
            getDrawableMap().put(key, resource.getPath());

            RequestManager manager = glideWith(context);

            if (manager == null) return;

            // This is a separate request whose model is the local file path, so requestOptions
            // transformations and caching apply to the file rather than to the URL download.
            manager.load(resource.getPath())
                    .apply(requestOptions).into(imageView);

        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {

            // SIZE_ORIGINAL makes the download keep the full source file, independent of the
            // view's measured size.
            cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);

        }

        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {

        }

        @Override
        public void setRequest(@Nullable Request request) {

            // A dedicated tag id keeps this request apart from the view's plain tag. Glide reads
            // it back through getRequest to find and clear an earlier download aimed at the same
            // view.
            imageView.setTag(R.id.glide_download_target, request);

        }

        @Nullable
        @Override
        public Request getRequest() {

            return (Request) imageView.getTag(R.id.glide_download_target);

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

    }

    /**
     * The original uri is passed back with the path, so one callback shared by several requests
     * can match results. The path is empty when the download failed.
     */
    public interface ImageCacheCallback {
        void cachePath(String uri, String cachePath);
    }

    /**
     * 通过回调返回cache path
     */
    public static void getCachePath(final Context context, final String uri, final int width, final int height, final ImageCacheCallback cacheCallback) {
        // target.get() blocks until the file is ready, so the work is subscribed on Schedulers.io
        // and results are observed on the main thread.
        Observable<String> observable = Observable.create(
                new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> observableEmitter) throws Exception {
                        RequestManager manager = glideWith(context);
                        if (manager == null) return;
                        // With no manager or an empty uri, the source returns without emitting or
                        // completing, so the callback is never called.
                        if (StringUtils.isEmpty(uri)) return;
                        // width and height are passed to downloadOnly for this request, unlike
                        // DownloadImageTarget, which asks for the original size.
                        FutureTarget<File> target = manager.load(uri).downloadOnly(width, height); // 需要调用clear
                        try {
                            final String path = target.get().getAbsolutePath();
                            // The path is emitted from a main-thread Handler post, so the finally
                            // block below may clear the target before this runs; the path string
                            // was already read.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.v(path);
                                    observableEmitter.onNext(path);
                                    observableEmitter.onComplete();
                                }
                            });

                        } catch (InterruptedException | ExecutionException e) {
                            // On interruption or a failed download, an empty string is emitted, so
                            // the callback still runs once, with "".
                            observableEmitter.onNext("");
                            observableEmitter.onComplete();
                        } finally {
                            // Clearing the FutureTarget releases the request once the blocking get
                            // has returned or thrown.
                            manager.clear(target);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // For a BaseActivity, bindToLifecycle ends the subscription with the activity, so the
        // callback is not delivered after that.
        if (context instanceof BaseActivity) {
            observable = observable.compose(((BaseActivity) context).<String>bindToLifecycle());
        }
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String cachePath) throws Exception {
                if (cacheCallback != null) {
                    cacheCallback.cachePath(uri, cachePath);
                }
            }
        });
    }

    public static Target<Drawable> displayAvatar(Context context, String url, ImageView mImageView, boolean isLocal) {
        RequestManager manager = glideWith(context);
        if (manager == null) return null;
        // Local paths keep Glide's default memory and disk caching.
        if (isLocal) {
            return manager
                    .load(url)
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.gallery_place_circle_gray)
                                    .circleCrop()
                    )
                    .into(mImageView);
        } else {
            // With both caches disabled, every call fetches the URL again, so a changed image
            // behind the same URL is shown instead of a cached copy.
            return manager
                    .load(url)
                    .apply
                            (new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.gallery_place_circle_gray)
                                    .circleCrop())
                    .into(mImageView);

        }

    }

    public static void pauseLoad(Context context) {
        RequestManager manager = glideWith(context);
        // Only acts on the main thread and with a non-null context; a null context would otherwise
        // resolve to the application manager and pause its requests instead.
        if (Util.isOnMainThread() && context != null && manager != null) {
            manager.pauseRequests();
        }
    }

    public static void resumeLoad(Context context) {
        RequestManager manager = glideWith(context);
        // Mirrors pauseLoad, so it resumes the same manager that pauseLoad paused for the same
        // context.
        if (Util.isOnMainThread() && context != null && manager != null) {
            manager.resumeRequests();
        }
    }

    /**
     * Maps a caller key to the local path of a file downloaded through DownloadImageTarget; it is
     * shared by all calls in the process.
     */
    private static HashMap<String, String> drawableMap;

    /**
     * Created lazily, so the first reader or writer gets an empty map instead of null.
     */
    public static HashMap<String, String> getDrawableMap() {

        if (drawableMap == null) {

            drawableMap = new HashMap<>();

        }

        return drawableMap;

    }

    public static void clearDrawableMap() {

        if (drawableMap != null) {

            drawableMap.clear();

            // After nulling, the next getDrawableMap call creates a new empty map, so earlier keys
            // no longer give thumbnails.
            drawableMap = null;

        }

    }

}
