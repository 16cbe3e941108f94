/*
 * Implements the feed hooks of AbstractScheduleHandler for one background upload schedule, whose
 * params field holds JSON. getCombineMediaTagFunction merges the uploaded media and tag ids into a
 * FeedRecordSubmit, and that type is exactly what getPostUploadObservable sends as a create or an
 * update. The observer from getPostUploadObserver records the outcome and reports it through
 * mScheduleCallback, which the base class shares. Every stage is posted on the default EventBus as
 * a "feed.upload.*" event keyed by schedule id. The start event and the list of unfinished uploads
 * use placeholder FeedRecords rebuilt from the stored params, with local files added as media.
 */
package com.altavio.modules.view.common.slientupload.uploadhandler;

import androidx.annotation.NonNull;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.feed.FeedRecordData;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.service.FeedService;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.log.LogReport;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加园报
 */
public class AddFeedScheduleHandler extends AbstractScheduleHandler<FeedRecordSubmit, FeedRecord> {

    /**
     * Nothing is reported to mScheduleCallback when it is null. onSubscribe hands it the
     * Disposable together with the schedule, and onComplete passes the schedule to onFinish. A
     * success marks the schedule done before the success event is requested, so a later failure
     * while fetching the record cannot undo that state.
     */
    @Override
    Observer<FeedRecord> getPostUploadObserver(final SlientUploadSchedule schedule) {
        return new Observer<FeedRecord>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                if (mScheduleCallback != null) {
                    mScheduleCallback.onDisposable(disposable, schedule);
                }
            }

            @Override
            public void onNext(FeedRecord feedRecord) {
                uploadSuccess(schedule);
                sendSuccessEvent(schedule,feedRecord);
            }

            @Override
            public void onError(Throwable throwable) {
                // The API error is reported first, then the schedule is marked failed, then
                // listeners get the failed event.
                LogReport.INSTANCE.reportApi(throwable);

                uploadFailed(schedule);
                sendFailedEvent(schedule);
            }

            @Override
            public void onComplete() {
                if (mScheduleCallback != null) {
                    mScheduleCallback.onFinish(schedule);
                }
            }
        };
    }

    @Override
    Observable<FeedRecord> getPostUploadObservable(SlientUploadSchedule schedule, FeedRecordSubmit feedRecordSubmit) {
        // The params JSON is parsed again on each call. Its userIds replace any users already in
        // the submit's data.
        AddScheduleParamExtra addScheduleParamExtra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        feedRecordSubmit.data.users = addScheduleParamExtra.userIds;
        // A null or empty happened_at, as judged by StringUtils.isEmpty, is filled with the
        // device's current time to the minute. That time is formatted as "yyyy-MM-dd HH:mm" and
        // then passed through DateTimeUtils.formatYyyyMMddHHmmToUTC.
        if(StringUtils.isEmpty(feedRecordSubmit.data.happened_at)) {
            feedRecordSubmit.data.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        }
        // An id of 0 marks a new record and goes to submitFeedRecord. Any other id is treated as
        // an existing record and goes to updateFeedRecord.
        return feedRecordSubmit.id == 0 ? FeedService.THIS.submitFeedRecord(feedRecordSubmit) : FeedService.THIS.updateFeedRecord(feedRecordSubmit);
    }

    @Override
    BiFunction<List<Integer>, List<Media>, FeedRecordSubmit> getCombineMediaTagFunction(SlientUploadSchedule schedule, List<String> files, boolean isOriginal, String data) {
        return new BiFunction<List<Integer>, List<Media>, FeedRecordSubmit>() {
            @Override
            public FeedRecordSubmit apply(List<Integer> integers, List<Media> media) throws Exception {
                // The submit is parsed from the data argument, not from schedule.params. Its
                // data.tag_nodes are copied to the top level, and the tag id list becomes the tags
                // array. The list must not be null, because toArray is called on it
                // unconditionally, while a null media list is allowed.
                FeedRecordSubmit feedRecordSubmit = GsonHelper.THIS.getGson().fromJson(data,FeedRecordSubmit.class);
                feedRecordSubmit.tag_nodes = feedRecordSubmit.data.tag_nodes;
                feedRecordSubmit.tags = integers.toArray(new Integer[0]);
                // New media go after those already in data.medias. With no new media the parsed
                // list stays as it is.
                if (media != null && !media.isEmpty()) {
                    feedRecordSubmit.data.medias.addAll(media);
                }
                return feedRecordSubmit;
            }
        };
    }

    @Override
    public void sendStartEvent(SlientUploadSchedule schedule, int uploadPercent) {
        // The placeholder is built with percent 0 and then overwritten with uploadPercent. The
        // record and the event therefore carry the same value, for example 30 in both.
        FeedRecord feedRecord = getFeedRecordByUploadSchedule(schedule, "uploading", 0);
        UploadScheduleEvent<FeedRecord> uploadScheduleEvent = new UploadScheduleEvent<>("feed.upload.start");
        feedRecord.uploadPercent = uploadPercent;
        uploadScheduleEvent.data = feedRecord;
        uploadScheduleEvent.scheduleId = schedule.getId();
        uploadScheduleEvent.uploadPercent = uploadPercent;
        EventBus.getDefault().post(uploadScheduleEvent);

    }

    @NonNull
    private FeedRecord getFeedRecordByUploadSchedule(SlientUploadSchedule schedule, String statusUploading, int percent) {
        // The JSON is nested in two levels: schedule.params decodes to AddScheduleParamExtra, and
        // its data field is itself JSON for a FeedRecordSubmit.
        AddScheduleParamExtra addScheduleParamExtra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        FeedRecordSubmit submit = GsonHelper.THIS.getGson().fromJson(addScheduleParamExtra.data,FeedRecordSubmit.class);
        FeedRecord feedRecord = new FeedRecord();
        feedRecord.id = submit.id;
        feedRecord.uploadScheduleId = schedule.getId();
        feedRecord.uploadStatus = statusUploading;
        feedRecord.uploadPercent = percent;
        feedRecord.is_behavior = submit.is_behavior;
        feedRecord.types = submit.types;
        // created_by comes from the cached profile and created_at from the current clock. A
        // placeholder rebuilt later shows the rebuild time, not the time the schedule was created.
        feedRecord.created_by = OrgCache.THIS.getMyProfile().id;
        feedRecord.created_at = DateTimeUtils.formatYyyyMMddHHmmssToUTC(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date()));
        feedRecord.data = new FeedRecordData();
        feedRecord.data.text = submit.data.text;
        // Media that already exist in the submit come first, followed by one entry for each local
        // file.
        feedRecord.data.medias.addAll(submit.data.medias);
        feedRecord.data.knowledge_evaluated = submit.data.knowledge_evaluated;

        // Each path is tested with isPicture. Anything that is not a picture is typed "video", and
        // only localPath is set on the entry.
        for (String filePath : addScheduleParamExtra.files) {
            Media media = new Media();
            if (isPicture(filePath)) {
                media.type = "picture";
            } else {
                media.type = "video";
            }
            media.localPath = filePath;
            feedRecord.data.medias.add(media);
        }

        return feedRecord;
    }

    @Override
    public void sendProgressEvent(SlientUploadSchedule schedule, int uploadPercent) {
        // The progress event carries only the schedule id and the percent, with no record, so
        // listeners must match on scheduleId.
        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent("feed.upload.progress");
        uploadScheduleEvent.scheduleId = schedule.getId();
        uploadScheduleEvent.uploadPercent = uploadPercent;
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    /**
     * The success event's payload is the FeedRecordWrapper returned by getFeedById for result.id,
     * not the FeedRecord passed in.
     */
    @Override
    public void sendSuccessEvent(SlientUploadSchedule schedule, FeedRecord result) {
        // 重新请求完整的记录后再发送成功事件
        FeedService.THIS.getFeedById(result.id).subscribe(new Observer<FeedRecordWrapper>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(FeedRecordWrapper value) {
                UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent<>("feed.upload.success",
                        value);
                uploadScheduleEvent.scheduleId = schedule.getId();
                EventBus.getDefault().post(uploadScheduleEvent);
            }

            @Override
            public void onError(Throwable e) {
                // When the fetch fails the error is only logged, so no success event is posted for
                // this schedule.
                Logger.e(e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void sendFailedEvent(SlientUploadSchedule schedule) {
        // The failed event carries only the schedule id.
        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent("feed.upload.failed");
        uploadScheduleEvent.scheduleId = schedule.getId();
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    @Override
    public void sendGiveUpEvent(SlientUploadSchedule schedule) {
        // The give-up event carries only the schedule id and its own "feed.upload.giveup" name.
        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent("feed.upload.giveup");
        uploadScheduleEvent.scheduleId = schedule.getId();
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    @Override
    public List<FeedRecord> getNonSuccessSchedule() {
        List<FeedRecord> results = new ArrayList<>();
        // The query is filtered by a single business type, this handler's "feed". Each schedule it
        // returns becomes a placeholder that keeps its stored status and percent instead of
        // "uploading" and 0.
        List<SlientUploadSchedule> failedSchedules = UploadScheduleService.THIS.getNonSuccessSchedule(new ArrayList<String>() {{
            add(getBusinessType());
        }});
        for (SlientUploadSchedule schedule : failedSchedules) {
            FeedRecord feedRecord = getFeedRecordByUploadSchedule(schedule,schedule.status,schedule.percent);
            results.add(feedRecord);
        }
        return results;
    }

    @Override
    String getQiniuBucketType() {
        return "record";
    }

    @Override
    String getBusinessType() {
        // This value is the filter that getNonSuccessSchedule passes to UploadScheduleService.
        return "feed";
    }
}
