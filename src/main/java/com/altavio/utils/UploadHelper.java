/*
 * Uploads local media files to the backend as multipart requests and reports each file's outcome
 * through UploadListener. uploadMultipartFiles sends each path down one of three routes: remote
 * "http" paths are reported as done at once, images are compressed with Luban, and anything else
 * is transcoded to an mp4 in the media cache directory. Each route ends in the private uploadFile,
 * which adapts the upload library's status delegate to the listener. When compression or
 * transcoding fails, the original file is uploaded instead. The static cache-directory helpers
 * choose where transcoded files are written.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.Formatter;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.Backend;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.List;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.ypresto.androidtranscoder.MediaTranscoder;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Single-constant enum used as a process-wide singleton through THIS; it holds no per-upload
 * state.
 */
public enum UploadHelper {
    THIS;

    /**
     * Callbacks for one file at a time; onSuccess receives the whole input list plus the path
     * actually uploaded, which is the compressed or transcoded copy when compression worked, or
     * the original remote path with a null response.
     */
    public interface UploadListener {
        void onProgress(int progress);

        void onSuccess(List<String> all, String objectKey, ServerResponse serverResponse);

        void onFailed();
    }

    public static final String INDIVIDUAL_DIR_NAME = "media-cache";

    public String uploadFile(final Context context, String uploadPath, UploadStatusDelegate statusDelegate) {
        // An empty token makes uploadFileWithToken fall back to the cached user token.
        return uploadFileWithToken(context, uploadPath, "", statusDelegate);
    }

    /**
     * Returns the upload id from startUpload, or null when the file is missing or the URL is
     * malformed; the caller must treat null as an immediate failure because no delegate callback
     * will follow.
     */
    public String uploadFileWithToken(final Context context, String uploadPath, String token, UploadStatusDelegate statusDelegate) {
        Logger.e("token is empty: " + StringUtils.isEmpty(token));
        if (StringUtils.isEmpty(token)) {
            token = UserCache.THIS.getToken();
        }
        String uploadUrl = Backend.url("https://bos.app.example/api/v1/files/upload/");
        try {
            // The file is sent under the form field "file" with up to 4 retries, and it is kept on
            // disk after success, so cached transcoded copies are not removed here.
            MultipartUploadRequest request = new MultipartUploadRequest(context, uploadUrl)
                    .setAutoDeleteFilesAfterSuccessfulUpload(false)
                    .setUsesFixedLengthStreamingMode(true)
                    .setMaxRetries(4)
                    .addHeader("AUTH-TOKEN", token)
                    .setUtf8Charset();
            request.addFileToUpload(uploadPath, "file");
            return request.setDelegate(statusDelegate).startUpload();
        } catch (FileNotFoundException | MalformedURLException e) {
            return null;
        }
    }

    /**
     * File.length() gives 0 for a path that does not exist, so missing files add nothing to the
     * total.
     */
    private long getFileSize(List<String> srcPath) {
        long size = 0;
        for (String path : srcPath) {
            File file = new File(path);
            size += file.length();
        }
        return size;
    }

    /**
     * Bridges UploadStatusDelegate to UploadListener and allows a null listener; onError maps to
     * onFailed, onCompleted to onSuccess, and a cancel reports nothing.
     */
    private void uploadFile(final Context context, final String path, final List<String> all, final UploadListener listener) {
        String uploadId = uploadFile(context, path, new UploadStatusDelegate() {
            @Override
            public void onProgress(UploadInfo uploadInfo) {
                int progress = uploadInfo.getProgressPercent();
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onError(UploadInfo uploadInfo, Exception exception) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onSuccess(all, path, serverResponse);
                }
            }

            @Override
            public void onCancelled(UploadInfo uploadInfo) {

            }
        });
        // A null upload id means the request never started, so failure is reported synchronously
        // here.
        if (uploadId == null && listener != null) {
            listener.onFailed();
        }
    }

    /**
     * Files are handled independently and asynchronously, so callbacks for different paths can
     * arrive interleaved and in any order; callers match results through the objectKey argument.
     */
    public void uploadMultipartFiles(final Context context, final List<String> all, final UploadListener listener) {
        for (final String path : all) {
            // Paths already on a server are not re-uploaded: they report 100 percent and onSuccess
            // with a null ServerResponse.
            if (path.startsWith("http")) {
                listener.onProgress(100);
                listener.onSuccess(all, path, null);
                continue;
            }
            listener.onProgress(0);
            Logger.v("path = " + path + "\n是否为图片  " + isPicture(path));
            // Anything BitmapFactory cannot read as an image, not only video, goes to the
            // transcoder branch.
            if (isPicture(path)) {
                Luban.with(context).load(new File(path)).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Logger.v("开始压缩  " + path);
                        Logger.v("压缩前文件大小" + Formatter.formatFileSize(context, new File(path).length()));
                    }

                    @Override
                    public void onSuccess(File file) {
                        Logger.v("压缩完成  " + file.getAbsolutePath());
                        Logger.v("压缩后文件大小 " + Formatter.formatFileSize(context, file.length()));
                        // Uploads the compressed copy; onError below falls back to the untouched
                        // original.
                        uploadFile(context, file.getAbsolutePath(), all, listener);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        uploadFile(context, path, all, listener);
                    }
                }).launch();
            } else {
                try {
                    Logger.e("开始压缩  " + path);
                    Logger.e("压缩前文件大小" + Formatter.formatFileSize(context, new File(path).length()));
                    // A fresh, unique output path per call, so concurrent transcodes of the same
                    // source do not overwrite each other.
                    final String compressPath = getVideoCompressPath(context, path);

                    listener.onProgress(0);
                    // The default strategy limits the longer side to 480 px; completion uploads
                    // the mp4 and failure uploads the source file.
                    MediaTranscoder.getInstance().transcodeVideo(path, compressPath, new VideoFormatStrategyHelper(), new MediaTranscoder.Listener() {
                        @Override
                        public void onTranscodeProgress(double progress) {

                        }

                        @Override
                        public void onTranscodeCompleted() {
                            Logger.e("压缩完成  " + compressPath);
                            Logger.e("压缩后文件大小 " + Formatter.formatFileSize(context, new File(compressPath).length()));
                            uploadFile(context, compressPath, all, listener);
                        }

                        @Override
                        public void onTranscodeCanceled() {

                        }

                        @Override
                        public void onTranscodeFailed(Exception e) {
                            Logger.e(e.getMessage());
                            uploadFile(context, path, all, listener);
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    uploadFile(context, path, all, listener);
                }
            }
        }
    }

    /**
     * inJustDecodeBounds reads only the header without allocating pixels; outWidth stays -1 when
     * decoding fails, so -1 means "not an image".
     */
    public boolean isPicture(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        return options.outWidth != -1;
    }

    // 创建压缩文件路径
    public String getVideoCompressPath(Context context, String path) {
        FileNameGenerator generator = new Md5FileNameGenerator();
        String fileName = System.currentTimeMillis() + "_" + generator.generate(path).substring(0, 5) + ".mp4";
        return new File(getIndividualCacheDirectory(context), fileName).getAbsolutePath();
    }

    /**
     * Creation of the "media-cache" subdirectory is attempted on each call, and the directory is
     * returned either way.
     */
    public static File getIndividualCacheDirectory(Context context) {
        File cacheDir = getCacheDirectory(context, true);
        File individualCacheDir = new File(cacheDir, INDIVIDUAL_DIR_NAME);
        if (!individualCacheDir.exists()) {
            individualCacheDir.mkdirs();
        }
        return individualCacheDir;
    }

    /**
     * Fallback chain: the external app cache (only when preferExternal is set and storage is
     * mounted), then context.getCacheDir(), then a path built from the package name under
     * /data/data.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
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
     * Builds Android/data/<package>/cache under external storage; it returns null when the
     * directory cannot be created, which pushes getCacheDirectory to internal storage.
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
