/*
 * Activity-based calls first call listenToHost, then store the promise, then launch an intent
 * whose request code onActivityResult later switches on. getMaxImageDatetime is static and
 * resolves at once from the JSON list it is given. The two upload methods hand the file to
 * UploadHelper and settle in its callbacks. decodeImageQr decodes in place and settles before
 * returning.
 */
package com.altavio.react.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.altavio.R;
import com.altavio.base.BaseReactActivity;
import com.altavio.base.BaseReactHeaderActivity;
import com.altavio.constant.C;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.service.QRCodeService;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.media.activity.MediaShowPagerActivity;
import com.altavio.modules.view.common.selector.activity.MediaImageSelectWithCropActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.MediaUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UploadHelper;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge module for picking, previewing, cropping, uploading and QR-decoding media. mPromise holds
 * a single pending promise. Every call that sets it replaces the previous one, and
 * onActivityResult settles whichever promise is current when it fires. The upload callbacks
 * settle the promise passed into their own call.
 */
public class MediaModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Crop aspect ratio from the latest pickCropImage call; it is only used to build that call's
     * crop intent.
     */
    private int mRatioWidth;
    private int mRatioHeight;
    /**
     * Stays null until a method stores a promise; while it is null, onActivityResult ignores every
     * result.
     */
    private Promise mPromise;

    public MediaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MediaModule";
    }

    @ReactMethod
    public void imageCrop(String path, Promise promise) {
        // Only stores the promise, replacing any pending one; nothing here launches an activity,
        // so it is settled only if a later result matches a handled request code.
        mPromise = promise;
    }

    /**
     * Registers this module as the host activity's result listener, so onActivityResult
     * reaches it. Every host activity type is covered.
     */
    private void listenToHost() {
        // The checks are separate ifs, so an activity of none of these three types is never
        // registered and its results do not reach this module.
        if (getCurrentActivity() instanceof BaseReactActivity) {
            ((BaseReactActivity) getCurrentActivity()).setActivityEventListener(this);
        }

        if (getCurrentActivity() instanceof ParentMainActivity) {
            ((ParentMainActivity) getCurrentActivity()).setActivityEventListener(this);
        }

        if (getCurrentActivity() instanceof BaseReactHeaderActivity) {
            ((BaseReactHeaderActivity) getCurrentActivity()).setActivityEventListener(this);
        }
    }

    @ReactMethod
    public void mediaPreview(String json, String position, String showDelete, Promise promise) {
        // Registration must come before the activity is started, otherwise the host would not
        // forward the preview result here.
        listenToHost();

        mPromise = promise;

        List<MediaBean> mediaList = Collections.emptyList();
        // An empty string, or one starting with "{", is not parsed, and the preview opens with an
        // empty list.
        if (StringUtils.isNotEmpty(json) && !json.startsWith("{")) {
            mediaList = GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<MediaBean>>(){}.getType());
        }

        Intent intent = new Intent(getReactApplicationContext().getCurrentActivity(), MediaShowPagerActivity.class);
        // The strings from JavaScript are parsed here. A non-numeric position throws
        // NumberFormatException before any activity starts, and showDelete is true only for "true"
        // in any letter case.
        intent.putExtra("position", Integer.valueOf(position));
        intent.putExtra("show_delete", Boolean.valueOf(showDelete));
        // Cast to Serializable so the list can travel as an intent extra; the result returns under
        // MEDIA_SHOW.
        intent.putExtra("media_list", (Serializable)mediaList);

        getReactApplicationContext().getCurrentActivity().startActivityForResult(intent, C.RequestCode.MEDIA_SHOW);
    }

    @ReactMethod
    public void chooseLocalMedia(Promise promise) {
        listenToHost();

        mPromise = promise;

        // One image at most, local only, images only; this is why the result handler reads just
        // the first selected item.
        MediaSelector mediaSelector = new MediaSelector
            .Builder()
            .setRequestCode(C.RequestCode.MEDIA_CHOOSE_LOCAL)
            .setActivity(getCurrentActivity())
            .setMaxImage(1)
            .setCloudShow(false)
            .setImageOnly(true)
            .build();

        Intent intent = mediaSelector.getOpenIntent();
        // Started through the React application context; the request code MEDIA_CHOOSE_LOCAL is
        // what onActivityResult matches.
        getReactApplicationContext().startActivityForResult(intent, C.RequestCode.MEDIA_CHOOSE_LOCAL, null);
    }

    @ReactMethod
    public void pickCropImage(int widthRatio, int heightRatio, Promise promise) {
        listenToHost();

        // Kept in fields and passed into the crop intent, e.g. widthRatio 16 and heightRatio 9
        // request a 16:9 crop.
        mRatioHeight = heightRatio;
        mRatioWidth = widthRatio;

        mPromise = promise;

        Intent intent = MediaImageSelectWithCropActivity.createIntent(getCurrentActivity(), mRatioWidth, mRatioHeight);

        // The cropped file path comes back under MEDIA_CROP_IMAGE.
        getCurrentActivity().startActivityForResult(intent, C.RequestCode.MEDIA_CROP_IMAGE, null);
    }

    @ReactMethod
    @SuppressLint("SimpleDateFormat")
    public static void getMaxImageDatetime(String mediaListJsonString, Promise promise) {
        List<MediaBean> mediaList = Collections.emptyList();
        // Only input starting with "[" is parsed; anything else hands an empty list to MediaUtils.
        if (StringUtils.isNotEmpty(mediaListJsonString) && mediaListJsonString.startsWith("[")) {
            mediaList = GsonHelper.THIS.getGson().fromJson(mediaListJsonString, new TypeToken<List<MediaBean>>(){}.getType());
        }

        JSONObject json = new JSONObject();

        // The date formatted below is whatever getMinMediaCreateTime returns for this list.
        Date minDate = MediaUtils.getMinMediaCreateTime(mediaList);

        try {
            // If put throws, the exception is swallowed and the promise resolves "{}".
            json.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(minDate));
        } catch (JSONException e) { }

        promise.resolve(json.toString());
    }

    @ReactMethod
    public void uploadFileWithToken(String filePath, String uploadToken, Promise promise) {
        // The upload callbacks settle the promise passed into this call, not mPromise.
        mPromise = promise;

        // UploadHelper returns an id for the started upload; the callbacks settle the promise
        // passed into this call.
        String uploadId = UploadHelper.THIS.uploadFileWithToken(getCurrentActivity(), filePath, uploadToken, new UploadStatusDelegate() {
            @Override
            public void onProgress(UploadInfo uploadInfo) {

            }

            @Override
            public void onError(UploadInfo uploadInfo, Exception exception) {
                promise.reject(new Throwable(getCurrentActivity().getString(R.string.hint_upload_file_failed)));
            }

            @Override
            public void onCompleted(UploadInfo uploadInfo, ServerResponse response) {
                // The response body is parsed as MediaExtra, and only its url and id reach
                // JavaScript, as a map.
                MediaExtra media = GsonHelper.THIS.getGson().fromJson(response.getBodyAsString(), MediaExtra.class);
                WritableNativeMap chunk = new WritableNativeMap();
                chunk.putString("url", media.url);
                chunk.putString("id", media.id);

                promise.resolve(chunk);
            }

            @Override
            public void onCancelled(UploadInfo uploadInfo) {

            }
        });
        // A null id rejects at once with the same message as an upload error.
        if (uploadId == null) {
            promise.reject(new Throwable(getCurrentActivity().getString(R.string.hint_upload_file_failed)));
        }
    }

    @ReactMethod
    public void uploadFile(String filePath, Promise promise) {
        mPromise = promise;

        // The path is wrapped in a one-element list for the multipart helper; success is turned
        // into the same url and id map as uploadFileWithToken.
        UploadHelper.THIS.uploadMultipartFiles(getCurrentActivity(), Collections.singletonList(filePath), new UploadHelper.UploadListener() {
            @Override
            public void onSuccess(List<String> filePathList, String filePath, ServerResponse response) {
                MediaExtra media = GsonHelper.THIS.getGson().fromJson(response.getBodyAsString(), MediaExtra.class);
                WritableNativeMap chunk = new WritableNativeMap();
                chunk.putString("url", media.url);
                chunk.putString("id", media.id);

                promise.resolve(chunk);
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onFailed() {
                promise.reject(new Throwable(getCurrentActivity().getString(R.string.hint_upload_file_failed)));
            }
        });
    }

    @ReactMethod
    public void decodeImageQr(String filePath, Promise promise) {
        // Decoding runs synchronously on the calling thread; a null result rejects with the
        // parse-failed message.
        Result result = QRCodeService.THIS.decodeBitmap(filePath);
        if (result == null) {
            promise.reject(new Throwable(getCurrentActivity().getString(R.string.hint_parse_image_failed)));
            return;
        }

        promise.resolve(result.getText());
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that arrive before any promise is stored are dropped here.
        if (mPromise == null) return;

        // 10002 comes from mediaPreview, 10003 from chooseLocalMedia and 10004 from pickCropImage.
        // 10001 expects a HashMap of selected media and resolves a JSON array of its values. Any
        // other request code is left unhandled.
        switch (requestCode) {
            case C.RequestCode.MEDIA_CHOOSE_LOCAL:
                // Only RESULT_OK and RESULT_CANCELED are handled. An empty or missing selection
                // also resolves "", so JavaScript receives "" whenever there is no image.
                if (resultCode ==  Activity.RESULT_OK) {
                    //noinspection unchecked
                    List<MediaBean> mediaBeans = (List<MediaBean>) data.getSerializableExtra("selected_media");
                    if (mediaBeans != null && !mediaBeans.isEmpty()) {
                        Logger.v(mediaBeans.get(0).url);
                        mPromise.resolve(mediaBeans.get(0).url);
                    } else {
                        mPromise.resolve("");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mPromise.resolve("");
                }
                break;
            // No method shown stores a promise for this code, so it is reached only while another
            // call's promise is pending.
            case C.RequestCode.MEDIA_SELECT:
                if (resultCode ==  Activity.RESULT_OK) {
                    //noinspection unchecked
                    HashMap<String,MediaBean> selected = (HashMap<String,MediaBean>) data.getSerializableExtra("selected_media");
                    Gson gson = GsonHelper.THIS.getGson();
                    // Unlike the other cases, an empty map resolves nothing, so the promise stays
                    // pending.
                    if (!selected.isEmpty()) {
                        mPromise.resolve(gson.toJson(selected.values()));
                    }
                }
                break;
            case C.RequestCode.MEDIA_SHOW:
                // The preview returns OK only when the user deletes the shown item; leaving it
                // resolves "".
                if (resultCode ==  Activity.RESULT_OK) {
                    // Resolves the index from "delete_position", or 0 if that extra is absent.
                    mPromise.resolve(data.getIntExtra("delete_position", 0));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mPromise.resolve("");
                }
                break;
            case C.RequestCode.MEDIA_CROP_IMAGE:
                if (resultCode ==  Activity.RESULT_OK) {
                    String filePath = data.getStringExtra("result_file_path");
                    // The path is resolved only if the file still exists on disk; otherwise it
                    // resolves "", the same as a cancel.
                    if (StringUtils.isNotEmpty(filePath) && (new File(filePath)).exists()) {
                        mPromise.resolve(filePath);
                    } else {
                        mPromise.resolve("");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mPromise.resolve("");
                }
                break;
        }
    }

}
