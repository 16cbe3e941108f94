/*
 * Uploads a batch of local image and video files to Qiniu storage as RxJava streams and turns each
 * server reply into a Media. uploadFile fetches one upload token for the bucket type, then builds
 * one stream per path through getQiniuUploadObservable. That stream compresses the file in
 * qiniuUploadObservable (Luban for images, a 960x540 transcode for everything else) and uploads
 * the result in qiniuUploadFile. Each file's progress share is reported in increments: one third
 * for compression and two thirds for upload, and a failed upload's progress is taken back. The
 * per-file streams are zipped into one list ordered like the input paths.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.altavio.MainApplication;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.Backend;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.QiniuModel;
import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.response.GetQiniuTokenResponse;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RetryWhenProcess;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.utils.upload.QiniuUploadException;
import com.orhanobut.logger.Logger;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * Single-instance enum: THIS holds the Retrofit model that the constructor builds once.
 */
public enum  RxQiniu {
    THIS;

    QiniuModel mQiniuModel;
    public final static String INDIVIDUAL_DIR_NAME = "media-cache";
    /**
     * Per-file failure budget, handed to RetryWhenProcess and also compared with the size of
     * currentFileEmitters in qiniuUploadFile.
     */
    private final static int RETRY_COUNT = 6;

    RxQiniu() {
        mQiniuModel = RetrofitHelper.create("https://api.edu-platform.example", QiniuModel.class);
    }

    /**
     * Requests a token for the bucket type with expires set to 3600 and maps the reply through
     * ResponseFunction. uploadFile calls it once, so every file of a batch shares the same token.
     */
    private Observable<GetQiniuTokenResponse> getQiniuTokenObservable(String bucketType) {
        GetQiniuTokenParam param = new GetQiniuTokenParam();
        param.bucket_type = bucketType;
        param.expires = 3600;
        return mQiniuModel.getTokenObserable(param).map(new ResponseFunction<>());
    }

    /**
     * Builds the output path for a transcoded video in the media-cache directory: current millis,
     * an underscore, the first five characters of the MD5-based name of the source path, then
     * .mp4. The timestamp keeps two compressions of the same source apart.
     */
    private String getVideoCompressPath(Context cxt, String srcVideoPath) {
        FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        StringBuilder fileName = new StringBuilder();
        fileName.append(System.currentTimeMillis()).append("_");
        fileName.append(fileNameGenerator.generate(srcVideoPath).substring(0, 5));
        fileName.append(".mp4");
        File dir = getIndividualCacheDirectory(cxt);
        return new File(dir, fileName.toString()).getAbsolutePath();
    }

    /**
     * Returns the media-cache subdirectory of FileUtils' cache directory, creating it and any
     * missing parents when absent.
     */
    private static File getIndividualCacheDirectory(Context context) {
        File individualCacheDir;
        File cacheDir = FileUtils.getCacheDirectory(context);
        individualCacheDir = new File(cacheDir, INDIVIDUAL_DIR_NAME);
        if (!individualCacheDir.exists()) {
            individualCacheDir.mkdirs();
        }
        return individualCacheDir;
    }

    /**
     * Decodes only the image header, so no bitmap memory is allocated. outWidth stays -1 when the
     * file cannot be decoded as an image, and the caller then treats the file as a video.
     */
    private boolean isPicture(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);
        return options.outWidth != -1;
    }

    /**
     * Schedule id 0, a zero progress share and no listener, so no progress is reported.
     */
    public Observable<List<Media>> uploadFile(String bucketType, List<String> filePaths, boolean isOriginal){
        return uploadFile(0l, bucketType, filePaths, isOriginal, 0, null);
    }

    /**
     * everyPercent is the progress share credited to each file through progressListener, so n
     * files report up to n * everyPercent in total.
     */
    public Observable<List<Media>> uploadFile(long scheduleId, String bucketType, List<String> filePaths,
                                              boolean isOriginal, final int everyPercent,
                                              final QiniuUploadProgress progressListener){
        // A null or empty list yields one empty list without fetching a token. This stream calls
        // onNext but never onComplete.
        if(filePaths == null || filePaths.isEmpty()) {
            return Observable.create(new ObservableOnSubscribe<List<Media>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Media>> e) throws Exception {
                    e.onNext(new ArrayList<Media>());
                }
            });
        }

        // Shared by every file of this call, so one file's used-up retries decide whether later
        // failures of other files are still passed on as errors (see qiniuUploadFile).
        final List<ObservableEmitter> failedFileObservableEmitters = new ArrayList<>();
        return getQiniuTokenObservable(bucketType).flatMap(new Function<GetQiniuTokenResponse, ObservableSource<List<Media>>>() {
            @Override
            public ObservableSource<List<Media>> apply(final GetQiniuTokenResponse response) throws Exception {
                List<Observable<Media>> observables =  new ArrayList<>();
                for (String filePath : filePaths) {
                    Observable<Media> o = getQiniuUploadObservable(scheduleId, response.token, filePath, isOriginal, everyPercent, progressListener, failedFileObservableEmitters);
                    observables.add(o);
                }
                // zip waits until each per-file stream has produced its Media and emits them
                // together as one list. An error from any file ends the whole batch.
                return Observable.zip(observables, new Function<Object[], List<Media>>() {
                    @Override
                    public List<Media> apply(Object[] objects) throws Exception {
                        List<Media> mediaListInit = new ArrayList<>();
                        for (Object object : objects) {
                            if(object instanceof Media) {
                                mediaListInit.add((Media) object);
                            }
                        }
                        // Each Media is placed at the index of the first unplaced path equal to
                        // its localPath, so duplicate paths each get their own slot. For example,
                        // paths [a, b, a] with results a, b, a fill slots 0, 1 and 2.
                        List<Media> mediaList = new ArrayList<>(mediaListInit);

                        boolean[] placed = new boolean[filePaths.size()];
                        for (Media media : mediaListInit) {
                            for (int i = 0; i < filePaths.size(); i++) {
                                if (!placed[i] && filePaths.get(i).equals(media.localPath)) {
                                    mediaList.set(i, media);
                                    placed[i] = true;
                                    break;
                                }
                            }
                        }
                        return mediaList;
                    }
                });
            }
        });
    }

    /**
     * Wraps compression and upload of one path and converts the JSON reply into a Media.
     * currentFileEmitters belongs to this path alone and grows by one for each upload failure
     * passed on as an error.
     */
    private Observable<Media> getQiniuUploadObservable(final long scheduleId, final String token, final String filePath,
                                                       final boolean isOriginal, final int everyFilePercent,
                                                       final QiniuUploadProgress progressListener, final List<ObservableEmitter> failedFileEmitters) {
        final List<ObservableEmitter> currentFileEmitters = new ArrayList<>();
        return Observable.just(filePath).flatMap(new Function<String, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(String s) throws Exception {
                return qiniuUploadObservable(scheduleId, token, filePath, isOriginal, everyFilePercent,
                        progressListener, failedFileEmitters, currentFileEmitters);
            }
        }).map(new Function<JSONObject, Media>() {
            @Override
            public Media apply(JSONObject jsonObject) throws Exception {
                Media media = new Media();
                // The reply is parsed into MediaExtra with Gson. attrs and its media_type must be
                // present, or the check below throws a NullPointerException.
                MediaExtra mediaExtra = GsonHelper.THIS.getGson().fromJson(jsonObject.toString(), MediaExtra.class);
                media.media_id = mediaExtra.id;
                media.localPath = filePath;
                media.is_original = mediaExtra.is_original;
                media.created_by = mediaExtra.created_by;
                media.extra = mediaExtra;
                // A media_type containing image gives picture, and one containing video gives
                // video. Any other value leaves type and media_type unset.
                if (mediaExtra.attrs.media_type.contains("image")) {
                    media.type = "picture";
                    media.media_type = "picture";
                } else if(mediaExtra.attrs.media_type.contains("video")) {
                    media.type = "video";
                    media.media_type = "video";
                }
                // Fires per file as soon as that file is mapped, before the batch list is emitted.
                if(progressListener != null) {
                    progressListener.onUploadFinished(scheduleId, filePath, media);
                }
                return media;
            }
        });
    }

    /**
     * Works in two stages. The first emits the path to upload (compressed or original). The second
     * uploads it under retryWhen, so a failure repeats only the upload, not the compression.
     */
    private Observable<JSONObject> qiniuUploadObservable(final long scheduleId, final String token, final String filePath,
                                                         final boolean isOriginal, final int everyFilePercent,
                                                         final QiniuUploadProgress progressListener, final List<ObservableEmitter> failedFileEmitters, final List<ObservableEmitter> currentFileEmitters) {
        return  Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                // Images are compressed with Luban unless isOriginal is set. A compression
                // exception is logged and the original file is kept, and the finally block still
                // credits the compression third and emits a path.
                if(isPicture(filePath)) {
                    File compressedImgFile = new File(filePath);
                    try {
                        if (!isOriginal) {
                            compressedImgFile = Luban.with(MainApplication.getInstance()).load(compressedImgFile).get();
                        }
                    } catch (Exception ex) {
                        Logger.v("compress file path " + ex.getLocalizedMessage());
                    }
                    finally {
                        if(progressListener != null) {
                            // Images report their whole compression share at once; for example,
                            // everyFilePercent 30 gives 10.
                            progressListener.onProgress(scheduleId, everyFilePercent / 3.0);
                        }
                        e.onNext(compressedImgFile.getAbsolutePath());
                    }
                } else {
                    // Every non-image is transcoded with the 960x540 export preset into a new
                    // cache file.
                    final String compressedVideoFile = getVideoCompressPath(MainApplication.getInstance(), filePath);
                    final MediaTranscoder mediaTranscoder = MediaTranscoder.getInstance();
                    mediaTranscoder.transcodeVideo(filePath, compressedVideoFile, MediaFormatStrategyPresets.createExportPreset960x540Strategy(), new MediaTranscoder.Listener() {
                        double lastProgress = 0.0;

                        @Override
                        public void onTranscodeProgress(double progress) {
                            Logger.v("正在压缩："+progress);
                            // Reports only the change since the last callback, scaled to the
                            // compression third. For example, everyFilePercent 30 with progress
                            // rising from 0.4 to 0.6 adds 10 * 0.2 = 2.
                            double incProgress = everyFilePercent / 3.0 * (progress - lastProgress);
                            lastProgress = progress;
                            if(progressListener != null) {
                                progressListener.onProgress(scheduleId, incProgress);
                            }
                        }

                        @Override
                        public void onTranscodeCompleted() {
                            Logger.v("压缩完成： "+ Formatter.formatFileSize(MainApplication.getInstance(),
                                    new File(compressedVideoFile).length()));
                            // The transcoded file, not the source, becomes the upload input.
                            e.onNext(compressedVideoFile);
                        }

                        @Override
                        public void onTranscodeCanceled() {

                        }

                        // On failure the source video is uploaded as is, and the rest of the
                        // compression third is credited here.
                        @Override
                        public void onTranscodeFailed(Exception exception) {
                            if(progressListener != null) {
                                progressListener.onProgress(scheduleId, everyFilePercent / 3.0 * (1.0 - lastProgress));
                            }
                            e.onNext(filePath);
                        }
                    });
                }
            }
        }).flatMap(new Function<String, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(final String uploadFilePath) throws Exception {
                // On each resubscription driven by RetryWhenProcess(RETRY_COUNT), qiniuUploadFile
                // runs again with a new emitter, UploadManager and progress handler.
                return  Observable.create(new ObservableOnSubscribe<JSONObject>() {
                    @Override
                    public void subscribe(final ObservableEmitter<JSONObject> e) throws Exception {
                        qiniuUploadFile(scheduleId, token, uploadFilePath, isOriginal, everyFilePercent,
                                progressListener, e, failedFileEmitters, currentFileEmitters);
                    }
                }).retryWhen(new RetryWhenProcess(RETRY_COUNT));
            }
        });
    }

    private void qiniuUploadFile(final long scheduleId, String token, String filePath, boolean isOriginal, final int everyFilePercent, final QiniuUploadProgress uploadProgress, final ObservableEmitter<JSONObject> e,
                                 final List<ObservableEmitter> failedFileEmitters, final List<ObservableEmitter> currentFileEmitters) {
        // retryMax(0) turns off the SDK's own retries, so every failed attempt reaches complete()
        // and the Rx retry path. The zone comes from Backend and the connect timeout is 10.
        Configuration config = new Configuration.Builder()
                .zone(Backend.qiniuZone())
                .connectTimeout(10)
                .retryMax(0)
                .build();

        UploadManager uploadManager = new UploadManager(config);
        File file = new File(filePath);
        // Custom x: variables sent with the upload: the file's SHA-1, the original flag and the
        // current profile id.
        Map<String,String> params = new HashMap<>();
        params.put("x:hash_sha1", FileUtils.getFileSHA1ToString(file));
        params.put("x:is_original", Boolean.toString(isOriginal));
        params.put("x:created_by", String.valueOf(OrgCache.THIS.getMyProfile().id));
        // One object serves as both completion and progress callback, so its fields track progress
        // for this single attempt only.
        UploadProgressHandler uploadHandler = new UploadProgressHandler(){
            double lastProgress = 0.0;
            double totallProgress = 0;
            boolean isFailed = false;

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Success emits the server JSON that getQiniuUploadObservable maps into a Media.
                if(info.isOK()) {
                    e.onNext(response);
                } else {
                    isFailed = true;
                    // Takes back the upload progress reported during this attempt so a retry
                    // counts from zero. For example, after 20 was credited, a failure reports -20.
                    if(uploadProgress != null) {
                        uploadProgress.onProgress(scheduleId, -totallProgress);
                        totallProgress = 0;
                    }
                    // The emitter is added to the shared failedFileEmitters on the failure where
                    // this file's count equals RETRY_COUNT. An error is emitted only while that
                    // shared list holds at most one emitter, and only then does the count grow.
                    // Once either condition fails, the emitter receives neither a value nor an
                    // error.
                    if(currentFileEmitters.size() <= RETRY_COUNT) {
                        if(currentFileEmitters.size() == RETRY_COUNT) {
                            failedFileEmitters.add(e);
                        }
                        if (failedFileEmitters.size() <= 1) {
                            e.onError(new QiniuUploadException(info.statusCode));
                            currentFileEmitters.add(e);
                        }
                    }
                }
            }
            @Override
            public void progress(String key, double percent) {
                // Progress callbacks that arrive after a failure are ignored, so the rollback
                // above is not undone.
                if(isFailed) {
                    return;
                }
                // The upload takes the other two thirds of the share. With everyFilePercent 30,
                // percent moving from 0.25 to 0.75 adds 20 * 0.5 = 10.
                double incProgress = everyFilePercent / 3.0 * 2.0 * (percent - lastProgress);
                totallProgress = totallProgress + incProgress;
                lastProgress = percent;
                if(uploadProgress != null) {
                    uploadProgress.onProgress(scheduleId, incProgress);
                }
            }
        };
        // The object key comes from FileUtils.genrateFileName with the current time. The same
        // handler is passed as the completion callback and, through UploadOptions with CRC
        // checking on, as the progress callback.
        uploadManager.put(file, FileUtils.genrateFileName(new Date()), token, uploadHandler, new UploadOptions(params, null, true, uploadHandler, null));
    }

    /**
     * Joins the SDK's completion and progress callbacks into one type, so one anonymous instance
     * can hold state that both use.
     */
    public  abstract class UploadProgressHandler implements UpCompletionHandler,UpProgressHandler{

    }

    /**
     * Callbacks for callers. onProgress receives increments, negative when a failed attempt is
     * rolled back, and onUploadFinished receives each finished file's Media.
     */
    public interface QiniuUploadProgress {
        void onProgress(long scheduleId, double percent);
        void onUploadFinished(long scheduleId, String filePath, Media media);
    }
}
