/*
 * Wraps the WeChat Open SDK for login and sharing. A lazily built singleton creates and registers
 * one IWXAPI, and each share method checks that WeChat is installed, builds a WXMediaMessage
 * holding a media object and a size-limited thumbnail, then sends a SendMessageToWX request.
 * Thumbnails come either from a local bitmap, shrunk by getWxThumbBitmap or bitmap2Bytes, or from
 * a remote URL cached through GlideHelper, in which case the request is sent from the asynchronous
 * callback. The target scene is shared state on the singleton, and getInstance must run before any
 * instance method that touches the API, since only it creates mApi.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.utils.NetworkUtils;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaStorage;
import com.altavio.modules.pojo.org.User;
import com.altavio.views.ILoadingController;
import com.altavio.views.LoadingController;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

public class WXHelper {
    /**
     * Used twice in getInstance: to create the API object and to register the app with WeChat.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final int IMAGE_THUMB_MAX = 178;
    // 微信公众号Id
    private static final String MINI_PROGRAM_PARENT_ID = "YOUR_MINI_PROGRAM_ID";
    /**
     * Kept false, so shareToWXMiniProgram always takes the release branch of its type check.
     */
    private static final Boolean IS_MINIPROGRAM_PREVIEW = false;
    /**
     * Byte budget used two ways: as the uncompressed pixel size that getWxThumbBitmap scales down
     * to, and as the cap passed to compressByQuality.
     */
    static int MAX_SIZE_THUMBNAIL_BYTE = 32 * 1024;
    /**
     * Larger mini-program thumbnail cap, chosen only when the installed WeChat reports a supported
     * API level above the threshold tested in shareToWXMiniProgram.
     */
    static int MAX_SIZE_THUMBNAIL_BYTE_128 = 128 * 1024;
    static int MAX_SIZE_LARGE_BYTE = 2 * 1024 * 1024;
    /**
     * Volatile so that the double-checked locking in getInstance never exposes a half-built
     * instance to another thread.
     */
    private static volatile WXHelper mWXHelper;
    /**
     * Holds the application context when built by getInstance; used for resources, the network
     * check and Glide, while loading dialogs use the caller's context instead.
     */
    private Context mContext;
    /**
     * Static and shared by all instances; only getInstance assigns it, so an instance made through
     * the public constructor still depends on getInstance having run.
     */
    private static IWXAPI mApi;
    /**
     * -1 means no scene chosen; every send then falls back to WXSceneSession. A value set by the
     * scene setters stays in force for all later shares on the singleton until the other setter is
     * called.
     */
    private int scene = -1;

    public WXHelper(Context context) {
        this.mContext = context;
    }

    /**
     * The second null check inside the lock stops two racing threads from each creating and
     * registering an API.
     */
    public static WXHelper getInstance() {
        if (mWXHelper == null) {
            synchronized (WXHelper.class) {
                if (mWXHelper == null) {
                    WXHelper helper = new WXHelper(MainApplication.getInstance().getApplicationContext());

                    // The API is created and registered before the instance is published through
                    // the volatile field, so any thread that sees a non-null mWXHelper also sees a
                    // ready mApi.
                    mApi = WXAPIFactory.createWXAPI(MainApplication.getInstance().getApplicationContext(), APP_ID, true);

                    // 将应用的appId注册到微信
                    mApi.registerApp(APP_ID);

                    // Assigned last, after registration, which keeps the publication order the
                    // outer unlocked check depends on.
                    mWXHelper = helper;
                }
            }
        }

        return mWXHelper;
    }

    public IWXAPI getWXAPI() {
        return mApi;
    }

    public boolean isWXInstalled() {
        return mApi.isWXAppInstalled();
    }

    /**
     * 登录微信获取code
     */
    public void login(String scope, String state) {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // Scope and state are copied unchanged into the OAuth request; WeChat echoes state back in
        // its response, so callers can match the reply to this request.
        req.scope = scope;
        req.state = state;
        mApi.sendReq(req);
    }

    /**
     * 分享链接
     */
    public void shareUrl(WeakReference<Context> context, String link, String title, String description, String
        imageUrl) {
        // Delegates with thumbId 0, so a non-empty imageUrl selects the remote thumbnail path.
        shareUrl(context, link, title, description, imageUrl, 0);
    }

    /**
     * 分享链接
     */
    public void shareUrl(WeakReference<Context> context, String link, String title, String imageUrl) {
        // Reuses the title as the description.
        shareUrl(context, link, title, title, imageUrl, 0);
    }

    /**
     * 指定URL，Title，Description, thumbId 分享网址
     */
    public void shareUrl(WeakReference<Context> context, String link, String title, String description, int thumbId) {
        // Passes an empty image URL, so this overload always takes the local-resource thumbnail
        // branch using thumbId.
        shareUrl(context, link, title, description, "", thumbId);
    }

    /**
     * 指定URL，Title，Description, imgUrl, thumbId 分享网址
     */
    private void shareUrl(WeakReference<Context> context, String link, String title, String description, String
        imageUrl, int thumbId) {
        // Each share entry point repeats this guard and returns after a toast when WeChat is
        // absent, so no request is built.
        if (!isWXInstalled()) {
            ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), R.string.hint_wechat_install_first);
            return;
        }

        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = link;

        WXMediaMessage msg = new WXMediaMessage();
        // Truncates to 100 characters; a 150-character title keeps its first 100, while null or
        // empty values pass through untouched because isNotEmpty is checked before length.
        title = StringUtils.isNotEmpty(title) && title.length() > 100 ? title.substring(0, 100) : title;
        description = StringUtils.isNotEmpty(description) && description.length() > 100 ? description.substring(0, 100) : description;
        msg.title = title;
        msg.description = description;

        // The remote branch is taken only when an image URL is given and no resource id overrides
        // it; otherwise a bundled drawable supplies the thumbnail.
        if (!StringUtils.isEmpty(imageUrl) && thumbId == 0) {
            final ILoadingController loadingController = new LoadingController(context.get());
            // The network check comes before the dialog is shown, so the early return never leaves
            // a loading dialog on screen.
            if (!NetworkUtils.isConnected(mContext)) {
                ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), mContext.getString(R.string.hint_network_error));
                return;
            }
            loadingController.showLoadingDialog();
            // Fetches the image at 150x150 into Glide's cache; everything after this runs later in
            // the callback, and msg and web are captured by it.
            GlideHelper.getCachePath(mContext,imageUrl,150,150, new GlideHelper.ImageCacheCallback() {
                @Override
                public void cachePath(String customUrl, String filePath) {
                    loadingController.dismissDialog();
                    // A null path means the download failed, so the error toast replaces the
                    // share.
                    if (filePath != null) {
                        Bitmap bmp = BitmapFactory.decodeFile(filePath);
                        if (bmp.getByteCount() > MAX_SIZE_THUMBNAIL_BYTE) {
                            // Pixel bytes scale with area, so dividing both sides by the square
                            // root of the ratio lands near the budget: 1000x1000 ARGB_8888 is
                            // 4,000,000 bytes, ratio about 122, zoom about 11.05, giving 90x90 or
                            // 32,400 bytes.
                            double zoom = Math.sqrt(bmp.getByteCount() * 1.0 / MAX_SIZE_THUMBNAIL_BYTE);
                            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / zoom), (int) (bmp.getHeight() /
                                zoom), true);
                        }

                        // Then recompresses the scaled bitmap against the same 32768-byte cap
                        // before encoding it as JPEG thumbnail data.
                        Bitmap thumbBmp = com.blankj.utilcode.utils.ImageUtils.compressByQuality(bmp, 32768L);

                        msg.thumbData = com.blankj.utilcode.utils.ImageUtils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.JPEG);

                        msg.mediaObject = web;

                        SendMessageToWX.Req sendMessageToWXReq = new SendMessageToWX.Req();
                        sendMessageToWXReq.transaction = buildTransaction("webpage");
                        sendMessageToWXReq.message = msg;
                        sendMessageToWXReq.scene = scene;
                        if (scene == -1) {
                            sendMessageToWXReq.scene = SendMessageToWX.Req.WXSceneSession;
                        }

                        mApi.sendReq(sendMessageToWXReq);
                    } else {
                        ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), mContext.getString(R.string
                            .http_error_message));
                    }
                }
            });
        } else {
            // thumbId 0 falls back to the app icon resource.
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), (thumbId == 0 ? R.mipmap.icon : thumbId));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output size
            // here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

            msg.thumbData = bos.toByteArray();

            msg.mediaObject = web;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            if (scene == -1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            mApi.sendReq(req);
        }
    }

    /**
     * 分享图片
     *
     * @param imgPath Image Path
     */
    public void shareImage(String imgPath) {
        if (!isWXInstalled()) {
            ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), R.string.hint_wechat_install_first);
            return;
        }
        // The decoded bitmap feeds both the full image object and the thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBitmap = getWxThumbBitmap(bitmap);
        Logger.v("thumbBitmap Size  " + thumbBitmap.getByteCount());
        // Recycled only after both the image object and the thumbnail have been built from it.
        bitmap.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes the thumbnail at JPEG quality 10 to keep thumbData small.
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 10, output);
        msg.thumbData = output.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        if (scene == -1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        mApi.sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param bitmap Image
     */
    public void shareImage(Bitmap bitmap) {
        if (!isWXInstalled()) {
            ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), R.string.hint_wechat_install_first);
            return;
        }
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBitmap = getWxThumbBitmap(bitmap);
        Logger.v("thumbBitmap Size  " + thumbBitmap.getByteCount());
        // Recycles the caller's bitmap, so the caller must not draw or reuse it after this call.
        bitmap.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 10, output);
        msg.thumbData = output.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        if (scene == -1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        mApi.sendReq(req);
    }

    /**
     * 分享视频
     */
    public void shareVideo(Media media, int userId) {
        if (!isWXInstalled()) {
            ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), R.string.hint_wechat_install_first);
            return;
        }
        String mediaId = media.media_id;
        WXVideoObject video = new WXVideoObject();
        // The video link is derived from the media id through UrlUtils.
        video.videoUrl = UrlUtils.getUrl(mediaId);
        // Both cache lookups must return entries, since storage paths and the user name are read
        // without checks.
        MediaStorage storage = MediaCache.THIS.getMediaStorageByMediaId(mediaId);
        User user = OrgCache.THIS.getUserCacheById(userId);
        // Prefers the original image and falls back to the thumbnail path when no original path is
        // stored.
        Bitmap bmp = BitmapFactory.decodeFile(StringUtils.isNotEmpty(storage.original_path) ? storage.original_path :
            storage.thumbnail_path);
        WXMediaMessage msg = new WXMediaMessage();
        // Title and description are the same formatted string, filled with the sharing user's
        // name.
        msg.title = String.format(mContext.getString(R.string.hint_share_video), user.name);
        msg.description = String.format(mContext.getString(R.string.hint_share_video), user.name);
        Bitmap thumbBitmap = getWxThumbBitmap(bmp);
        msg.mediaObject = video;
        msg.thumbData = com.blankj.utilcode.utils.ImageUtils.bitmap2Bytes(thumbBitmap, Bitmap.CompressFormat.JPEG);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = scene;
        if (scene == -1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        mApi.sendReq(req);
    }

    /**
     * Share File
     */
    public void shareFile(File file, String title, String description) {
        if (!isWXInstalled()) {
            ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), R.string.hint_wechat_install_first);
            return;
        }

        WXFileObject attachment = new WXFileObject();

        // Reads the whole file into memory and sets it as fileData alongside the absolute path; no
        // thumbnail is attached to file shares.
        byte[] content = com.blankj.utilcode.utils.FileUtils.readFile2Bytes(file);
        attachment.fileData = content;
        attachment.filePath = file.getAbsolutePath();

        title = StringUtils.isNotEmpty(title) && title.length() > 100 ? title.substring(0, 100) : title;
        description = StringUtils.isNotEmpty(description) && description.length() > 100 ? description.substring(0, 100) : description;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = attachment;
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("file");
        req.message = msg;
        req.scene = scene;
        if (scene == -1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        mApi.sendReq(req);
    }

    /**
     * Shrinks by area to about MAX_SIZE_THUMBNAIL_BYTE of pixel data, as traced in the URL share
     * callback, then caps the compressed result at 32768 bytes; bitmaps already under budget skip
     * scaling.
     */
    public static Bitmap getWxThumbBitmap(Bitmap bitmap) {
        if (bitmap.getByteCount() > MAX_SIZE_THUMBNAIL_BYTE) {
            double zoom = Math.sqrt(bitmap.getByteCount() * 1.0 / MAX_SIZE_THUMBNAIL_BYTE);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / zoom), (int) (bitmap.getHeight() /
                zoom), true);
        }
        return com.blankj.utilcode.utils.ImageUtils.compressByQuality(bitmap, 32768L);
    }

    /**
     * Searches downward for a JPEG quality whose output fits maxSize, starting at 100.
     */
    public static byte[] bitmap2Bytes(Bitmap bmp, int maxSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp = Bitmap.createBitmap(bmp);
        // Tries 100, 90 and so on down to 20; when quality reaches 10 the loop ends, so the last
        // output at quality 20 is returned even if it exceeds maxSize.
        do {
            // Reset is needed because the stream is reused across attempts; without it each
            // encoding would be appended to the previous one.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            if (output.toByteArray().length <= maxSize) {
                break;
            }
            quality -= 10;
        } while (quality != 10);

        return output.toByteArray();
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, giving values such as "img" followed
        // by the clock reading; a null type yields the time alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns this so a scene can be chosen and a share started in one chained call.
     */
    public WXHelper setSceneToWx() {
        scene = SendMessageToWX.Req.WXSceneSession;
        return this;
    }

    /**
     * Selects the Moments timeline for this and all later shares on the instance.
     */
    public WXHelper setSceneToPy() {
        scene = SendMessageToWX.Req.WXSceneTimeline;
        return this;
    }

    /**
     * Releases the SDK's hold through the shared API object; the singleton and mApi field remain
     * assigned.
     */
    public void detach() {
        if (mApi != null) {
            mApi.detach();
        }
    }

    public void shareToWXMiniProgram(WeakReference<Context> context, String link, String title, String description,
                                     String imageUrl, String path) {
        if (!isWXInstalled()) {
            ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), R.string.hint_wechat_install_first);
            return;
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The link is stored as the mini program object's web page URL.
        miniProgramObj.webpageUrl = link;
        if (IS_MINIPROGRAM_PREVIEW) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        }
        // Identifies which mini program the shared card opens, with path giving the page inside
        // it.
        miniProgramObj.userName = MINI_PROGRAM_PARENT_ID;
        miniProgramObj.path = path;

        WXMediaMessage msg = new WXMediaMessage();
        title = StringUtils.isNotEmpty(title) && title.length() > 100 ? title.substring(0, 100) : title;
        description = StringUtils.isNotEmpty(description) && description.length() > 100 ? description.substring(0, 100) : description;
        msg.title = title;
        msg.description = description;

        // Without an image URL the bundled mini-program icon is used and the request is sent at
        // once; with one, sending waits for the Glide download.
        if (StringUtils.isEmpty(imageUrl)) {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_wechat_mini_program_share);
            int quality = 100;
            byte[] thumbData;
            int maxSize;
            // Installed WeChat versions reporting a supported API level above this threshold get
            // the 128 KB cap; all others get 32 KB.
            if (mApi.getWXAppSupportAPI() > 620756993)
                maxSize = MAX_SIZE_THUMBNAIL_BYTE_128;
            else
                maxSize = MAX_SIZE_THUMBNAIL_BYTE;

            Bitmap thumbBmp;
            // Each pass recompresses at a quality 10 lower, 100, 90 and so on, clamped at 0, and
            // re-encodes as PNG until the bytes fall below maxSize.
            do {
                thumbBmp = com.blankj.utilcode.utils.ImageUtils.compressByQuality(bmp, quality);
                thumbData = com.blankj.utilcode.utils.ImageUtils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG);
                quality -= 10;
                if (quality < 0) {
                    quality = 0;
                }
            } while (thumbData.length >= maxSize);
            msg.thumbData = thumbData;

            msg.mediaObject = miniProgramObj;

            SendMessageToWX.Req sendMessageToWXReq = new SendMessageToWX.Req();
            sendMessageToWXReq.transaction = buildTransaction("miniProgram");
            sendMessageToWXReq.message = msg;
            sendMessageToWXReq.scene = scene;
            if (scene == -1) {
                sendMessageToWXReq.scene = SendMessageToWX.Req.WXSceneSession;
            }

            mApi.sendReq(sendMessageToWXReq);
        } else {
            // The dialog uses the caller's context, which the weak reference is expected to still
            // hold at this point.
            final ILoadingController loadingController = new LoadingController(context.get());

            if (!NetworkUtils.isConnected(mContext)) {
                ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), mContext.getString(R.string.hint_network_error));
                return;
            }

            loadingController.showLoadingDialog();

            // The image is fetched larger here, at 362x362, than for plain URL shares.
            GlideHelper.getCachePath(mContext, imageUrl, 362, 362, new GlideHelper.ImageCacheCallback() {
                @Override
                public void cachePath(String customUrl, String filePath) {
                    loadingController.dismissDialog();
                    if (filePath != null) {
                        Bitmap bmp = BitmapFactory.decodeFile(filePath);
                        byte[] thumbData;
                        int maxSize;
                        if (mApi.getWXAppSupportAPI() > 620756993)
                            maxSize = MAX_SIZE_THUMBNAIL_BYTE_128;
                        else
                            maxSize = MAX_SIZE_THUMBNAIL_BYTE;
                        int quality = 100;
                        Bitmap thumbBmp;
                        do {
                            thumbBmp = com.blankj.utilcode.utils.ImageUtils.compressByQuality(bmp, quality);
                            thumbData = com.blankj.utilcode.utils.ImageUtils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG);
                            quality -= 10;
                            if (quality < 0) {
                                quality = 0;
                            }
                        } while (thumbData.length >= maxSize && quality > 0);
                        // If the PNG passes still exceed the cap, the original bitmap goes through
                        // the JPEG quality search in bitmap2Bytes instead.
                        if (thumbData.length >= maxSize) {
                            thumbData = WXHelper.bitmap2Bytes(bmp, maxSize);
                        }
                        msg.thumbData = thumbData;

                        msg.mediaObject = miniProgramObj;

                        SendMessageToWX.Req sendMessageToWXReq = new SendMessageToWX.Req();
                        sendMessageToWXReq.transaction = buildTransaction("miniProgram");
                        sendMessageToWXReq.message = msg;
                        sendMessageToWXReq.scene = scene;
                        if (scene == -1) {
                            sendMessageToWXReq.scene = SendMessageToWX.Req.WXSceneSession;
                        }

                        mApi.sendReq(sendMessageToWXReq);
                    } else {
                        ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), mContext.getString(R.string
                            .http_error_message));
                    }
                }
            });
        }
    }
}
