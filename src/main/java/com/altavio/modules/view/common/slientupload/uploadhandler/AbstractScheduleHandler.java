/*
 * Base of the background upload flow for one kind of post. addSchedule stores a schedule record,
 * uploads the local files that still need it through QiniuUploadManager and turns tags into server
 * ids. combineLatest then merges both results into a subclass-built request S, which is posted,
 * and the subclass observer receives the created R. Subclasses supply the business and bucket
 * type, the request builder, the post call, its observer and the start, progress, success, failure
 * and give-up events. The current schedule, its inputs, the uploaded-file count and the
 * already-uploaded media live in fields that each addSchedule call resets.
 */
package com.altavio.modules.view.common.slientupload.uploadhandler;

import android.graphics.BitmapFactory;

import com.activeandroid.query.Select;
import com.blankj.utilcode.utils.FileUtils;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.rx.RetryWhenProcess;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.service.TagService;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.upload.QiniuUploadManager;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 日记、消息等上传调度处理类的基类
 */
public abstract class AbstractScheduleHandler<S, R extends BaseSlientUploadModel> {

    /**
     * Inputs of the latest addSchedule call, kept so rebuildSchedule and the media-reordering step
     * can read them after the call returns.
     */
    public List<Tag> tags;
    public AddScheduleParamExtra mUploadExtra;
    public List<String> mFiles;
    public boolean isOriginal;
    public String mBusinessType;
    public SlientUploadSchedule mSchedule;

    UploadFileCallback mScheduleCallback;
    /**
     * Files already finished for the current schedule; a retry seeds it from the saved media and
     * onUploadFinished raises it, and it sets the starting progress of each new listener.
     */
    private int mUploadFileCount = 0;
    /**
     * Time of the last progress event, shared by every listener this handler creates, so progress
     * goes out at most about once per second.
     */
    private long mLastSendProgressTime;


    /**
     * Local path to media uploaded in an earlier attempt; filled only on retry, it is used to skip
     * those files and is merged back into the final list in insertion order.
     */
    private Map<String, Media> mUploadedMediaMap = new LinkedHashMap<>();

    public AbstractScheduleHandler setScheduleCallback(UploadFileCallback scheduleCallback) {
        mScheduleCallback = scheduleCallback;
        return this;
    }

    /**
     * Sends the tag names to TagService.createTags and collects getId from the returned tags. For
     * null or empty tags it emits an empty list instead, because combineLatest emits only after
     * every source has produced a value, so without one the post would never run.
     */
    private Observable<List<Integer>> getTagObservable(List<Tag> tags) {
        Observable<List<Integer>> tagObservable;

        if (tags != null && !tags.isEmpty()) {
            tagObservable = Observable.just(tags)
                    .map(new Function<List<Tag>, String[]>() {
                        @Override
                        public String[] apply(List<Tag> tags) throws Exception {
                            List<String> tagStr = new ArrayList<>();
                            for (Tag tag : tags) {
                                tagStr.add(tag.getName());
                            }
                            return tagStr.toArray(new String[0]);
                        }
                    })
                    .flatMap(new Function<String[], ObservableSource<List<Tag>>>() {
                        @Override
                        public ObservableSource<List<Tag>> apply(String[] strings) throws Exception {
                            return TagService.THIS.createTags(strings);
                        }
                    })
                    .map(new Function<List<Tag>, List<Integer>>() {
                        @Override
                        public List<Integer> apply(List<Tag> tags) throws Exception {
                            List<Integer> tagId = new ArrayList<>();
                            for (Tag tag : tags) {
                                tagId.add(tag.getId());
                            }
                            return tagId;
                        }
                    });
        } else {
            tagObservable = Observable.just(Arrays.asList(new Integer[0]));
        }
        return tagObservable;
    }

    abstract String getBusinessType();

    abstract String getQiniuBucketType();

    abstract Observable<R> getPostUploadObservable(SlientUploadSchedule schedule, S s);

    abstract Observer<R> getPostUploadObserver(SlientUploadSchedule schedule);

    /**
     * Builds the request from the tag ids and the final media list; data is the extra's data
     * string.
     */
    abstract BiFunction<List<Integer>, List<Media>, S> getCombineMediaTagFunction(
            SlientUploadSchedule schedule, List<String> files,
            boolean isOriginal, String data);


    public abstract void sendStartEvent(SlientUploadSchedule schedule, int uploadPercent);

    public abstract void sendProgressEvent(SlientUploadSchedule schedule, int uploadPercent);

    public abstract void sendSuccessEvent(SlientUploadSchedule schedule, R r);

    public abstract void sendFailedEvent(SlientUploadSchedule schedule);


    public abstract void sendGiveUpEvent(SlientUploadSchedule schedule);

    public abstract List<R> getNonSuccessSchedule();


    /**
     * Stores a new schedule with status "uploading" and percent 0 under the current school id (0
     * when none is cached), saves an uploading status for each file and makes it the current
     * mSchedule.
     */
    private SlientUploadSchedule initSchedule(List<String> files, boolean isOriginal, AddScheduleParamExtra uploadExtra) {
        String currentSchool = UserCache.THIS.getCurrentSchool();
        SlientUploadSchedule schedule = UploadScheduleService.THIS.saveUploadSchedule(StringUtils.isEmpty(currentSchool) ? 0 : Integer.valueOf(currentSchool), "uploading", getBusinessType(), uploadExtra, 0, isOriginal);
        UploadScheduleService.THIS.saveUploadFileStatus(schedule.getId(), "uploading", files, isOriginal);
        mSchedule = schedule;
        return schedule;
    }

    /**
     * Needs mSchedule to already point at the stored schedule, which
     * retrySchedule(SlientUploadSchedule) sets before getting here; the rebuilt record replaces
     * it.
     */
    private SlientUploadSchedule rebuildSchedule() {
        mSchedule = UploadScheduleService.THIS.retryUploadSchedule(mSchedule.getId(), mFiles, isOriginal);
        return mSchedule;
    }

    private SlientUploadSchedule addSchedule(List<String> files, boolean isOriginal, List<Tag> tags, AddScheduleParamExtra uploadExtra, boolean isReBuild) {
        // The count and inputs are reset before the schedule is built, because rebuildSchedule
        // reads mFiles and isOriginal.
        mUploadFileCount = 0;
        mBusinessType = getBusinessType();
        mFiles = files;
        this.isOriginal = isOriginal;
        this.tags = tags;
        mUploadExtra = uploadExtra;
        SlientUploadSchedule schedule = null;
        if (isReBuild) {
            schedule = rebuildSchedule();
        } else {
            schedule = initSchedule(files, isOriginal, uploadExtra);
        }

        // On retry the count starts at the number of saved uploads and the saved media replace the
        // map, so the start event carries the stored percent; a new schedule starts at 0.
        if (isReBuild) {
            mUploadFileCount = mUploadFileCount + schedule.uploadedMediaMap.size();
            mUploadedMediaMap.clear();
            mUploadedMediaMap.putAll(schedule.uploadedMediaMap);
            sendStartEvent(schedule, schedule.percent);
        } else {
            sendStartEvent(schedule, 0);
        }

        // needUploadFiles is copied before filtering, so its size is the full file count and sets
        // each file's share of progress; files itself is pruned in place, which also changes the
        // caller's list.
        final List<String> needUploadFiles = new ArrayList<>();
        needUploadFiles.addAll(files);
        //判断，本地文件是否存在
        Iterator<String> iterator = files.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            // A path is skipped when it starts with "http", was uploaded in an earlier attempt, or
            // no longer exists on disk.
            if (str.startsWith("http") || mUploadedMediaMap.containsKey(str) || !FileUtils.isFileExists(str)) {
                iterator.remove();
            }
        }

        Observable<? extends List<Media>> uploadedFiles;
        //如果files是空，不要调flatMap()，只有在files非空的情况下调其才有意义
        if (files.isEmpty()) {
            uploadedFiles = Observable.<List<Media>>just(new ArrayList<Media>());
            sendProgressEvent(schedule, 33);
        } else {
            // Each file's share uses the unfiltered count: 3 files give 100 / 3 = 33 by integer
            // division.
            int everyPercent = 100 / needUploadFiles.size();
            uploadedFiles = new QiniuUploadManager.Builder()
                    .setBucketType(getQiniuBucketType())
                    .setFilePaths(files)
                    .setScheduleId(schedule.getId())
                    .setEveryPercent(everyPercent)
                    .setOriginal(isOriginal)
                    .setProgressListener(new QiniuUploadManager.UploadProgressListener() {

                        // Set when the listener is built, after the retry count is known: with 4
                        // files of which 2 were uploaded before, progress starts at 2 * 25.0 = 50.
                        double progress = mUploadFileCount * (100d / needUploadFiles.size());

                        @Override
                        public void onProgress(long scheduleId, double progressInc) {
                            Logger.e("progress   ===  " + this.progress);
                            this.progress += progressInc;
                            // Progress always accumulates, but the stored percent and the event
                            // are updated only once at least 1000 ms have passed since the last
                            // send; the row is reloaded by id so the saved percent moves with it.
                            if (System.currentTimeMillis() - mLastSendProgressTime >= 1000) {
                                SlientUploadSchedule inner_schedule = new Select().from(SlientUploadSchedule.class).where("_id = ?", scheduleId).executeSingle();
                                if (inner_schedule != null) {
                                    inner_schedule.percent = (int) this.progress;
                                    inner_schedule.save();
                                }
                                mLastSendProgressTime = System.currentTimeMillis();

                                sendProgressEvent(inner_schedule, (int) this.progress);
                            }
                        }

                        @Override
                        public void onUploadFinished(long scheduleId, String localPath, Media media) {
                            // Records the remote media id and its JSON for this file, then counts
                            // it; any exception is swallowed, and if the status update throws the
                            // count is not raised.
                            try {
                                UploadScheduleService.THIS.updateUploadFileStatus(scheduleId, localPath, media.media_id,
                                        GsonHelper.THIS.getGson().toJson(media));
                                mUploadFileCount++;
                            } catch (Exception e) {

                            }
                        }
                    })
                    .build()
                    .uploadFiles();
        }
        Observable<List<Media>> filesObservable = uploadedFiles
                    .map(new Function<List<Media>, List<Media>>() {
                        @Override
                        public List<Media> apply(List<Media> medias) {
                            //合并已经上传的文件
                            medias.addAll(mUploadedMediaMap.values());

                            // Without an uploadFiles list in the extra, the merged list is
                            // returned in that order.
                            if (mUploadExtra == null || mUploadExtra.uploadFiles == null) {
                                return medias;
                            }
                            //这里要把网络文件和本地文件分离开
                            Map<String, Media> localMedias = new HashMap<>();
                            for (Media media : medias) {
                                if (media != null && StringUtils.isNotEmpty(media.media_id) && StringUtils.isNotEmpty(media.media_type)) {
                                    localMedias.put(media.localPath, media);
                                }
                            }
                            //按uploadFiles的顺序重新排列media列表
                            medias = new ArrayList<>();

                            for (AddScheduleParamFile file : mUploadExtra.uploadFiles) {
                                if (file.isNetworkFile()) {
                                    Media media = new Media();
                                    media.media_id = file.fileId;
                                    media.media_type = file.type;
                                    media.type = file.type;
                                    if (StringUtils.isNotEmpty(media.media_id) && StringUtils.isNotEmpty(media.media_type)) {
                                        medias.add(media);
                                    }
                                } else {
                                    Media media = localMedias.get(file.path);
                                    if (media != null) {
                                        medias.add(media);
                                    }
                                }
                            }
                            return medias;
                        }
                    });

        final SlientUploadSchedule finalSchedule = schedule;

        // The chain is subscribed on the io scheduler and continues on the main thread from
        // observeOn onward. The tag ids and the media list are merged by the subclass function,
        // and the request is posted with its own retry wrapper.
        Observable.combineLatest(
                getTagObservable(tags).retryWhen(new RetryWhenProcess(6)),
                filesObservable,
                getCombineMediaTagFunction(schedule, files, isOriginal, uploadExtra.data)) //日记，消息等的不同点
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<S, ObservableSource<R>>() {
                    @Override
                    public ObservableSource<R> apply(S addMessageParam) throws Exception {
                        return getPostUploadObservable(finalSchedule, addMessageParam) //日记，消息和通知不同类
                                .retryWhen(new RetryWhenProcess(6));
                    }
                })
                .subscribe(getPostUploadObserver(schedule)); //日记，消息和通知不同类
        // Returns as soon as the chain is subscribed; results arrive later through the observer
        // and the events.
        return schedule;
    }

    public SlientUploadSchedule addSchedule(List<String> files, boolean isOriginal, List<Tag> tags, AddScheduleParamExtra uploadExtra) {
        return addSchedule(files, isOriginal, tags, uploadExtra, false);
    }


    public SlientUploadSchedule retrySchedule(List<String> files, boolean isOriginal, List<Tag> tags, AddScheduleParamExtra uploadExtra) {
        return addSchedule(files, isOriginal, tags, uploadExtra, true);
    }

    /**
     * Restores a stored schedule whose params JSON holds the extra, including the tags reused
     * here; setting mSchedule first lets rebuildSchedule find its id.
     */
    public SlientUploadSchedule retrySchedule(SlientUploadSchedule schedule) {
        mSchedule = schedule;
        AddScheduleParamExtra extra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        return retrySchedule(schedule.getFilePaths(), schedule.is_original, extra.tags, extra);
    }

    /**
     * 上传文件成功之后，更新缓存中文件的上传状态
     */
    void uploadSuccess(SlientUploadSchedule schedule) {
        // Marks every local path in sourceUploadFiles and every sourceFiles entry as uploaded,
        // then deletes the schedule record; when params parse to null the marking is skipped but
        // the record is still deleted.
        AddScheduleParamExtra addScheduleParamExtra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        if (addScheduleParamExtra != null && addScheduleParamExtra.sourceUploadFiles != null) {
            List<String> uploadedFiles = new ArrayList<>();
            for (AddScheduleParamFile file : addScheduleParamExtra.sourceUploadFiles) {
                if (!file.isNetworkFile()) {
                    uploadedFiles.add(file.path);
                }
            }
            LetuUtils.setFileUploaded(uploadedFiles);
        }
        if (addScheduleParamExtra != null && addScheduleParamExtra.sourceFiles != null) {
            LetuUtils.setFileUploaded(addScheduleParamExtra.sourceFiles);
        }
        UploadScheduleService.THIS.deleteSucceedOrAbandonedSchedule(schedule.getId());
    }

    /**
     * 上传失败之后，把调度标记为失败
     */
    void uploadFailed(SlientUploadSchedule schedule) {
        UploadScheduleService.THIS.updateUploadScheduleFailed(schedule, "failed");
    }

    /**
     * 进行最简单的图片文件判断
     *
     * @param imageFile 图片绝对路径
     * @return 能解析出图片尺寸时为true
     */
    protected boolean isPicture(String imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; outWidth stays -1 when the
        // file cannot be decoded as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        return options.outWidth != -1;
    }


    /**
     * Receives the post subscription's Disposable and a notice when the post completes.
     */
    public interface UploadFileCallback {
        public void onDisposable(Disposable disposable, SlientUploadSchedule schedule);

        public void onFinish(SlientUploadSchedule schedule);
    }

}
