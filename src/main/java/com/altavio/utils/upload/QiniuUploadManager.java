/*
 * Uploads a batch of local files to Qiniu cloud storage and turns each server reply into a Media
 * object. uploadFiles fetches one upload token from the backend, then builds one pipeline per file
 * path: optional compression, the upload itself with resubscription on failure, and mapping of the
 * returned JSON to Media. The per-file pipelines are zipped, so the caller gets one list in the
 * same order as the paths once every file has finished. Progress goes to the Builder's listener as
 * deltas: per file, compression owns one third of everyPercent and the upload the other two
 * thirds, and a failed attempt reports its upload share back as a negative value. Failed emitters
 * are tracked per file in QiniuUploadObservable and across all files in mFailedObservableEmitters.
 */
package com.altavio.utils.upload;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.Backend;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.QiniuModel;
import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.response.GetQiniuTokenResponse;
import com.altavio.modules.network.rx.RetryWhenProcess;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.utils.FileUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.RxCompress;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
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

import org.json.JSONObject;

/**
 * 七牛云文件上传管理器
 */
public class QiniuUploadManager {

    /**
     * Settings from the Builder, read by each pipeline step when it runs rather than copied at
     * construction.
     */
    private Builder mBuilder;
    /**
     * Retrofit service used only to request the upload token.
     */
    private QiniuModel mQiniuModel;
    /**
     * Count handed to RetryWhenProcess, and the limit ProgressHandler.complete checks against each
     * file's failed-attempt list.
     */
    private static final int RETRY_COUNT = 6;
    /**
     * Emitters of files whose per-file failure list had reached RETRY_COUNT; shared by every file
     * of this manager and not cleared anywhere in this class.
     */
    private List<ObservableEmitter> mFailedObservableEmitters = new ArrayList<>();

    private QiniuUploadManager(Builder builder) {
        mBuilder = builder;
        mQiniuModel = RetrofitHelper.create("https://api.edu-app.example", QiniuModel.class);
    }

    /**
     * 获取七牛上传token，有效期3600s
     *
     * @return token
     */
    private Observable<GetQiniuTokenResponse> getQiniuTokenObservable(String bucketType) {
        // Requests a token for the given bucket type with an expiry of 3600; it is fetched once
        // per uploadFiles call, so every file in the batch, including retries, uploads with this
        // one token.
        GetQiniuTokenParam param = new GetQiniuTokenParam();
        param.bucket_type = bucketType;
        param.expires = 3600;
        return RxApi.createApi(mQiniuModel.getTokenObserable(param));
    }

    /**
     * 上传所有文件(返回上传后的媒体列表)
     */
    public Observable<ArrayList<Media>> uploadFiles() {
        // A null or empty path list short-circuits to a single empty list, with no token request.
        if (mBuilder.filePaths == null || mBuilder.filePaths.isEmpty()) {
            return Observable.just(new ArrayList<>());
        }
        return getQiniuTokenObservable(mBuilder.bucketType)
                .flatMap(new Function<GetQiniuTokenResponse, ObservableSource<ArrayList<Media>>>() {
                    @Override
                    public ObservableSource<ArrayList<Media>> apply(GetQiniuTokenResponse tokenResponse) throws Exception {
                        // One pipeline per path, in path order; zip passes its results in the same
                        // order, so the Media list lines up with filePaths.
                        List<Observable<Media>> observables = new ArrayList<>();
                        for (String filePath : mBuilder.filePaths) {
                            observables.add(getQiniuUploadObservable(tokenResponse.token, filePath));
                        }
                        // zip emits a single list once each file pipeline has emitted its Media;
                        // an error from any one file ends the whole batch with that error.
                        return Observable.zip(observables, new Function<Object[], ArrayList<Media>>() {
                            @Override
                            public ArrayList<Media> apply(Object[] objects) throws Exception {
                                List<Media> results = new ArrayList<>();
                                for (Object result : objects) {
                                    if (result instanceof Media) {
                                        results.add((Media) result);
                                    }
                                }
                                // The raw cast works because results is an ArrayList at runtime.
                                return (ArrayList) results;
                            }
                        });
                    }
                });
    }

    /**
     * Builds the pipeline for one file: compress or pass through, upload the resulting path, then
     * map the server JSON to Media. filePath is captured so Media.localPath records the path the
     * caller gave, not the compressed file's path.
     */
    private Observable<Media> getQiniuUploadObservable(String token, final String filePath) {
        return Observable.just(filePath)
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String path) throws Exception {
                        RxCompress.CompressProgressListener listener = new RxCompress.CompressProgressListener() {
                            // Compression progress arrives as cumulative values, and lastProgress
                            // turns them into deltas.
                            double lastProgress = 0;

                            @Override
                            public void onCompressProgress(File file, double progress) {
                                // Compression owns one third of everyPercent; e.g. with
                                // everyPercent 30, a step from 0.2 to 0.5 reports 30 / 3 × 0.3 =
                                // 3.
                                double real = mBuilder.everyPercent / 3.0 * (progress - lastProgress);
                                lastProgress = progress;

                                if (mBuilder.progressListener != null) {
                                    mBuilder.progressListener.onProgress(mBuilder.scheduleId, real);
                                }
                            }
                        };
                        // Non-picture files are always compressed; pictures are compressed unless
                        // the original was requested, in which case the file is uploaded as it is.
                        if (!RxCompress.isPicture(path)) {
                            return RxCompress.compress(path, listener);
                        }
                        if (!mBuilder.isOriginal) {
                            return RxCompress.compress(path, listener);
                        }
                        return Observable.just(new File(path));
                    }
                })
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File file) throws Exception {
                        return file.getAbsolutePath();
                    }
                })
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        // Retries restart only this upload step: retryWhen wraps only the
                        // Observable.create in qiniuUploadFile, so compression above runs once per
                        // file.
                        return qiniuUploadFile(s, token);
                    }
                })
                .map(new Function<JSONObject, Media>() {
                    @Override
                    public Media apply(JSONObject jsonObject) throws Exception {
                        Media media = new Media();
                        // The upload reply JSON is parsed into MediaExtra, whose id, is_original
                        // and created_by are copied onto the Media.
                        MediaExtra mediaExtra = GsonHelper.THIS.getGson().fromJson(jsonObject.toString(), MediaExtra.class);
                        media.media_id = mediaExtra.id;
                        media.is_original = mediaExtra.is_original;
                        media.created_by = mediaExtra.created_by;
                        media.extra = mediaExtra;
                        media.localPath = filePath;
                        // Type comes from media_type: containing "image" gives picture, containing
                        // "video" gives video, and anything else leaves type and media_type unset.
                        if (mediaExtra.attrs.media_type.contains("image")) {
                            media.type = "picture";
                            media.media_type = "picture";
                        } else if (mediaExtra.attrs.media_type.contains("video")) {
                            media.type = "video";
                            media.media_type = "video";
                        }

                        // Fires once per successful file, after the Media is built and before zip
                        // receives it.
                        if (mBuilder.progressListener != null) {
                            mBuilder.progressListener.onUploadFinished(mBuilder.scheduleId, filePath, media);
                        }
                        return media;
                    }
                });
    }

    private Observable<JSONObject> qiniuUploadFile(String filePath, String token) {
        // Each resubscription calls subscribe on the same QiniuUploadObservable instance, so its
        // failed-emitter list persists across all attempts for one file.
        return Observable
                .create(new QiniuUploadObservable(filePath, token))
                .retryWhen(new RetryWhenProcess(RETRY_COUNT));
    }


    /**
     * One instance per file; each call to subscribe starts one upload attempt.
     */
    private class QiniuUploadObservable implements ObservableOnSubscribe<JSONObject> {

        /**
         * Per-file list of emitters that already received an error; its size is the number of
         * failed attempts recorded so far and drives the limit checks in ProgressHandler.complete.
         */
        private List<ObservableEmitter> mCurrentFailedEmitters = new ArrayList<>();
        private String mFilePath;
        private String token;

        public QiniuUploadObservable(String filePath, String token) {
            this.mFilePath = filePath;
            this.token = token;
        }

        @Override
        public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
            // The SDK's own retries are off (retryMax 0), so retry counting stays with retryWhen
            // and the failure lists.
            Configuration config = new Configuration.Builder()
                    .zone(Backend.qiniuZone()) // 自动选择上传空间
                    .connectTimeout(10)
                    .retryMax(0)
                    .build();
            // A new UploadManager and ProgressHandler are created per attempt, so progress sums
            // and the failure flag start fresh on each retry.
            UploadManager uploadManager = new UploadManager(config);
            File file = new File(mFilePath);
            Map<String, String> params = new HashMap<>();
            // Custom x: variables sent with the upload: the file's SHA-1, the original flag and
            // the current profile's id.
            params.put("x:hash_sha1", FileUtils.getFileSHA1ToString(file));
            params.put("x:is_original", Boolean.toString(mBuilder.isOriginal));
            params.put("x:created_by", String.valueOf(OrgCache.THIS.getMyProfile().id));
            // The handler gets this attempt's emitter together with the file's shared failure
            // list.
            ProgressHandler progressHandler = new ProgressHandler(emitter, mCurrentFailedEmitters);
            // The object key is generated from the current time; the same handler serves as the
            // completion callback and, through UploadOptions, as the progress callback.
            uploadManager.put(file, FileUtils.genrateFileName(new Date()), token, progressHandler, new UploadOptions(
                    params,
                    null,
                    false,
                    progressHandler,
                    null));
        }
    }

    /**
     * Receives the SDK's completion and progress callbacks for one attempt and forwards them to
     * the emitter and to the Builder's listener.
     */
    private class ProgressHandler extends UploadProgressHandler {
        /**
         * lastProgress is the previous SDK percent; totalProgress sums the deltas already
         * reported, so a failure can take them back.
         */
        double lastProgress = 0;
        double totalProgress = 0;

        private ObservableEmitter mEmitter;
        private List<ObservableEmitter> mCurrentFailedEmitters;
        /**
         * Set on the first failed completion, after which progress calls are ignored.
         */
        boolean isFailed = false;

        ProgressHandler(ObservableEmitter emitter, List<ObservableEmitter> currentFailedEmitters) {
            this.mEmitter = emitter;
            this.mCurrentFailedEmitters = currentFailedEmitters;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
            // Success emits the reply JSON and completes, which lets zip collect this file.
            if (info.isOK()) {
                mEmitter.onNext(jsonObject);
                mEmitter.onComplete();
            } else {
                isFailed = true;
                if (mBuilder.progressListener != null) {
                    // Sends the negative of what this attempt reported, so the listener's running
                    // total drops back; e.g. after 0.6 of an upload with everyPercent 30,
                    // totalProgress is 12 and -12 is sent.
                    mBuilder.progressListener.onProgress(mBuilder.scheduleId, -totalProgress);
                    totalProgress = 0;
                }
                /**
                 * 一个文件最多尝试7次
                 */
                if (mCurrentFailedEmitters.size() <= RETRY_COUNT) {
                    /**
                     * 单个文件次数达到上限放入总失败集合
                     */
                    if (mCurrentFailedEmitters.size() == RETRY_COUNT) {
                        mFailedObservableEmitters.add(mEmitter);
                    }
                    /**
                     * 全局失败集合大小不超过1时，当前文件走失败回调
                     */
                    if (mFailedObservableEmitters.size() <= 1) {
                        // The error goes to retryWhen, where RetryWhenProcess decides whether to
                        // resubscribe; the emitter is then recorded, so the next attempt sees one
                        // more failure.
                        mEmitter.onError(new QiniuUploadException(info.statusCode));
                        mCurrentFailedEmitters.add(mEmitter);
                    }
                }
            }
        }

        @Override
        public void progress(String key, double percent) {
            if (isFailed) {
                return;
            }


            // The upload owns two thirds of everyPercent; with everyPercent 30, an SDK percent
            // moving from 0.25 to 0.5 reports 30 / 3 × 2 × 0.25 = 5.
            double real = mBuilder.everyPercent / 3.0 * 2.0 * (percent - lastProgress);
            totalProgress += real;
            lastProgress = percent;
            if (mBuilder.progressListener != null) {
                mBuilder.progressListener.onProgress(mBuilder.scheduleId, real);
            }
        }
    }

    /**
     * Collects upload settings; every field is public and read directly by the manager.
     */
    public static class Builder {
        /**
         * Passed back unchanged with each listener call to identify this batch.
         */
        public long scheduleId;
        public String bucketType;
        public List<String> filePaths;
        public boolean isOriginal;
        /**
         * Progress share for one file: a third for compression, two thirds for upload.
         */
        public int everyPercent;
        public UploadProgressListener progressListener;

        public Builder setScheduleId(long scheduleId){
            this.scheduleId = scheduleId;
            return this;
        }

        public Builder setBucketType(String bucketType) {
            this.bucketType = bucketType;
            return this;
        }

        public Builder setFilePaths(List<String> filePaths) {
            this.filePaths = filePaths;
            return this;
        }

        public Builder setOriginal(boolean original) {
            isOriginal = original;
            return this;
        }

        public Builder setEveryPercent(int percent){
            this.everyPercent = percent;
            return this;
        }

        public Builder setProgressListener(UploadProgressListener progressListener){

            this.progressListener = progressListener;
            return this;
        }

        public QiniuUploadManager build() {
            return new QiniuUploadManager(this);
        }
    }

    /**
     * onProgress receives increments, which are negative after a failed attempt, never an absolute
     * value; onUploadFinished runs once per uploaded file with the path the caller gave.
     */
    public interface UploadProgressListener {
        void onProgress(long scheduleId,double progress);
        void onUploadFinished(long scheduleId, String localPath, Media media);
    }
}
