/*
 * Uploads a list of local media files to Qiniu cloud storage, shrinking each one first. Pictures
 * are compressed with Luban unless the caller asks for originals, and anything that does not
 * decode as a bitmap is transcoded to an MP4 in an app cache folder. uploadMultipartFiles drives
 * the loop, and uploadSingleFile turns Qiniu progress and completion callbacks into
 * QiniuUploadListener calls. uploadSingleFileWithToken builds the upload manager and the custom
 * metadata sent with each file. Entries that already start with "http" are reported as finished
 * without uploading, and a failed compression or transcode uploads the untouched source instead.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.Formatter;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.Backend;
import com.orhanobut.logger.Logger;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ypresto.androidtranscoder.MediaTranscoder;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public enum QiniuUploadHelper {

    /**
     * Single instance; the enum keeps no per-call state, so each call works only on its arguments.
     */
    THIS;

    /**
     * Callbacks fire per file, not per batch. onSuccess receives the whole original pathList plus
     * the path actually uploaded, which may be a compressed copy rather than an entry of the list,
     * so callers must count successes themselves to know when the batch is done.
     */
    public interface QiniuUploadListener {
        public void onProgress(int progress);
        public void onSuccess(List<String> pathList, String path, JSONObject jsonObject);

        void onFailed();
    }

    /**
     * Builds a fresh UploadManager on each call, with a 10 second connect timeout and up to 4
     * retries, in the zone Backend chooses. The x: entries are Qiniu custom variables holding the
     * file's SHA-1, the original flag and the current profile id, so OrgCache must already hold a
     * profile. The storage key comes from FileUtils.genrateFileName with the current date, not
     * from the local file name.
     */
    private void uploadSingleFileWithToken(final Context context, String tokens,
                                           final String path,
                                           boolean isOriginal,
                                           UpProgressHandler progressHandler,
                                           UpCompletionHandler completionHandler,
                                           UpCancellationSignal cancellationSignal) {
        Logger.v("qiniu", "qiniu upload token:" + tokens);
        Configuration config = new Configuration.Builder()
                .zone(Backend.qiniuZone())
                .connectTimeout(10)
                .retryMax(4)
                .build();
        UploadManager uploadManager = new UploadManager(config);
        File file = new File(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("x:hash_sha1", FileUtils.getFileSHA1ToString(file));
        params.put("x:is_original", Boolean.toString(isOriginal));
        params.put("x:created_by", String.valueOf(OrgCache.THIS.getMyProfile().id));
        uploadManager.put(file, FileUtils.genrateFileName(new Date()), tokens, completionHandler, new UploadOptions(params, null, false, progressHandler, cancellationSignal));
    }

    /**
     * Adapts Qiniu callbacks to the listener; a null listener is accepted here and the events are
     * simply dropped.
     */
    private void uploadSingleFile(final Context context, String tokens, final String path, boolean isOriginal, final List<String> pathList, final QiniuUploadListener listener) {
        uploadSingleFileWithToken(context, tokens, path, isOriginal, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if(listener!=null) {
                    // Qiniu reports a fraction from 0 to 1, and the int cast truncates it, so
                    // 0.437 becomes 43.
                    int currentProgress = (int)(percent * 100);
                    listener.onProgress(currentProgress);
                }
            }
        }, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Any response that isOK rejects becomes a bare onFailed call; the ResponseInfo is
                // used only for this check.
                if (info.isOK()) {
                    Logger.v("qiniu", "Upload " + path + "  Success");
                    if(listener!=null){
                        listener.onSuccess(pathList, path, response);
                    }
                } else {
                    Logger.e("qiniu", "Upload " + path + "  Failed");
                    if(listener!=null){
                        listener.onFailed();
                    }
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                Logger.e("qiniu", "Upload " + path + "  Canceled");
                return false;
            }
        });
    }

    /**
     * Starts each file's work without waiting for the previous one to finish, so compressions and
     * uploads overlap and callbacks from different files can interleave. Unlike uploadSingleFile,
     * this method calls the listener directly, so it needs a non-null listener.
     */
    public void uploadMultipartFiles(final Context context, final String token, List<String> pathList, final boolean isOriginal, final QiniuUploadListener listener) {
        for (final String path : pathList) {
            // Remote files are already uploaded
            if(path.startsWith("http")){
                // These entries get 100 and onSuccess with a null response, so listeners must
                // handle a missing JSONObject.
                listener.onProgress(100);
                listener.onSuccess(pathList, path, null);
                continue;
            }
            listener.onProgress(0);
            Logger.v("path = " + path + "\n是否为图片  " + isPicture(path));
            // isPicture decides by trying to decode the image bounds, so any file that is not a
            // decodable image, not only video, takes the transcode branch.
            if (isPicture(path)) {
                if(isOriginal){
                    Logger.v("开始上传原图  " + path);
                    // Originals skip compression and are uploaded from the absolute form of the
                    // path.
                    uploadSingleFile(context, token, new File(path).getAbsolutePath(), isOriginal, pathList, listener);
                } else {
                    // Luban compresses asynchronously; the upload starts only from its callback.
                    Luban.with(context)
                            .load(new File(path))
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    Logger.v("开始压缩  " + path);
                                    Logger.v("压缩前文件大小" + Formatter.formatFileSize(context, new File(path).length()));
                                }

                                @Override
                                public void onSuccess(File file) {
                                    Logger.v("压缩完成  " + file.getAbsolutePath());
                                    Logger.v("压缩后文件大小 " + Formatter.formatFileSize(context, file.length()));
                                    uploadSingleFile(context, token, file.getAbsolutePath(), isOriginal, pathList, listener);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On a compression error the source file is uploaded as is, so
                                    // each path still leads to one upload.
                                    uploadSingleFile(context, token, path, isOriginal, pathList, listener);
                                }
                            }).launch();
                }
            } else {

                try {
                    Logger.e("开始压缩  " + path);
                    Logger.e("压缩前文件大小" + Formatter.formatFileSize(context, new File(path).length()));

                    // The output goes to the app's media-cache folder under a timestamped name
                    // built by getVideoCompressPath.
                    final String compressPath = getVideoCompressPath(context, path);
                    listener.onProgress(0);
                    // Transcoding uses VideoFormatStrategyHelper for the output format. Its
                    // progress is ignored, so the listener stays at 0 until the upload itself
                    // reports.
                    MediaTranscoder.getInstance().transcodeVideo(path,
                            compressPath,
                            new VideoFormatStrategyHelper(), new MediaTranscoder.Listener() {
                                @Override
                                public void onTranscodeProgress(double progress) {
                                }

                                @Override
                                public void onTranscodeCompleted() {
                                    Logger.e("压缩完成  " + compressPath);
                                    Logger.e("压缩后文件大小 " + Formatter.formatFileSize(context, new File(compressPath).length()));
                                    uploadSingleFile(context, token, compressPath, isOriginal, pathList, listener);
                                }

                                @Override
                                public void onTranscodeCanceled() {

                                }

                                @Override
                                public void onTranscodeFailed(Exception exception) {
                                    Logger.e("压缩失败  " + compressPath);
                                    Logger.e(exception.getMessage());
                                    // A failed transcode falls back to uploading the untranscoded
                                    // source.
                                    uploadSingleFile(context, token,  path, isOriginal, pathList, listener);
                                }
                            });
                } catch (Exception e) {
                    // Errors thrown while starting the transcode also fall back to uploading the
                    // source file.
                    Logger.e(e.getMessage());
                    uploadSingleFile(context, token,  path, isOriginal, pathList, listener);
                }
            }
        }
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the header and fills outWidth, leaving
     * it at -1 when decoding fails, so a missing file or a video returns false.
     */
    public boolean isPicture(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);
        int w = newOpts.outWidth;

        return w != -1;
    }

    /**
     * The name is the current milliseconds, an underscore, the first five characters of the
     * MD5-based name of the source path, and .mp4. The timestamp keeps repeated transcodes of one
     * source from colliding.
     */
    public String getVideoCompressPath(Context context, String path) {
        final String fileName = System.currentTimeMillis() + "_"
                + new Md5FileNameGenerator().generate(path).substring(0, 5) + ".mp4";
        return new File(getIndividualCacheDirectory(context), fileName).getAbsolutePath();
    }

    public final static String INDIVIDUAL_DIR_NAME = "media-cache";

    /**
     * Creates media-cache under the directory getCacheDirectory picks, preferring external
     * storage, and returns it whether or not it existed before.
     */
    public static File getIndividualCacheDirectory(Context context) {
        File cacheDir = getCacheDirectory(context, true);
        File individualDir = new File(cacheDir, INDIVIDUAL_DIR_NAME);
        if (!individualDir.exists()) {
            individualDir.mkdirs();
        }
        return individualDir;
    }

    /**
     * Tries three places in order, each only if the previous one gave null: the external app cache
     * when preferExternal is set and storage is mounted, then Context.getCacheDir, then a path
     * built by hand under /data/data for the package.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // A NullPointerException here is treated as storage not mounted, since the substituted
            // value never equals MEDIA_MOUNTED.
            externalStorageState = "";
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Builds Android/data/<package>/cache on external storage and returns null if it is absent and
     * cannot be created, which makes getCacheDirectory fall back to the internal cache.
     */
    public static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
        }
        return appCacheDir;
    }
}
