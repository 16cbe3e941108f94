/*
 * Gallery variant of the upload handler: once files are uploaded it builds a
 * BulkCreateGalleryParam from the media and tag ids, adds the user ids stored in the schedule
 * params and creates the gallery through GalleryService. Each lifecycle step is posted on the
 * default EventBus as an UploadScheduleEvent whose name starts with "gallery.upload." and carries
 * the schedule id. Start events and the list of unfinished schedules rebuild Gallery objects from
 * the stored params, with one Media per planned file.
 */
package com.altavio.modules.view.common.slientupload.uploadhandler;

import com.altavio.modules.network.param.BulkCreateGalleryParam;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile;
import com.altavio.modules.view.common.slientupload.SlientUploadExceptionMessage;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.log.LogReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddGalleryScheduleHandler extends AbstractScheduleHandler<BulkCreateGalleryParam, Gallery> {

    @Override
    Observer<Gallery> getPostUploadObserver(final SlientUploadSchedule schedule) {
        return new Observer<Gallery>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Passes the subscription's Disposable to the callback, if one is set, as soon as
                // the post starts.
                if (mScheduleCallback != null) {
                    mScheduleCallback.onDisposable(d, schedule);
                }
            }

            @Override
            public void onNext(Gallery o) {
                // Success is persisted first, with files marked uploaded and the record deleted,
                // before the event with the created gallery is posted.
                uploadSuccess(schedule);
                sendSuccessEvent(schedule, o);
            }

            @Override
            public void onError(Throwable e) {
                // The error is stored as JSON on the schedule before uploadFailed saves the failed
                // status, then reported and announced; onComplete does not follow an error, so
                // onFinish is not called on this path.
                schedule.exception_message = SlientUploadExceptionMessage.createFromThrowable(e).toGsonString();
                uploadFailed(schedule);
                LogReport.INSTANCE.reportApi(e);
                sendFailedEvent(schedule);
            }

            @Override
            public void onComplete() {
                // Reached only after the post completes, so onFinish signals a finished gallery
                // creation.
                if (mScheduleCallback != null) {
                    mScheduleCallback.onFinish(schedule);
                }
            }
        };
    }

    @Override
    Observable<Gallery> getPostUploadObservable(SlientUploadSchedule schedule, BulkCreateGalleryParam bulkCreateGalleryParam) {
        //从params中获取关联的user_id信息。加入到bulkCreateGalleryParam中
        AddScheduleParamExtra addScheduleParamExtra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        //创建相册
        bulkCreateGalleryParam.users = addScheduleParamExtra.userIds.toArray(new Integer[0]);
        // The users field was filled from the userIds saved in the schedule params, while media
        // and tags come from the combine step.
        return GalleryService.THIS.createGallery(bulkCreateGalleryParam);
    }

    @Override
    BiFunction<List<Integer>, List<Media>, BulkCreateGalleryParam> getCombineMediaTagFunction(final SlientUploadSchedule schedule, final List<String> files, final boolean isOriginal, String data) {
        return new BiFunction<List<Integer>, List<Media>, BulkCreateGalleryParam>() {
            @Override
            public BulkCreateGalleryParam apply(List<Integer> tagIds, List<Media> medias) throws Exception {
                // Only media and tag ids go into the request; schedule, files, isOriginal and data
                // are not used here.
                BulkCreateGalleryParam param = new BulkCreateGalleryParam();
                param.medias = medias;
                param.tags = tagIds.toArray(new Integer[0]);
                return param;
            }
        };
    }

    @Override
    String getBusinessType() {
        // Stored with each schedule and used by getNonSuccessSchedule to select gallery schedules.
        return "gallery";
    }

    @Override
    String getQiniuBucketType() {
        return "gallery";
    }

    @Override
    public void sendStartEvent(SlientUploadSchedule schedule, int uploadPercent) {
        // The gallery is built with percent 0 and then given the passed percent, so a retried
        // schedule starts from its stored value.
        Gallery dataToBePost = getGalleryByUploadSchedule(schedule, "uploading", 0);
        UploadScheduleEvent event = new UploadScheduleEvent<>("gallery.upload.start");
        dataToBePost.uploadPercent = uploadPercent;
        event.data = dataToBePost;
        event.scheduleId = schedule.getId();
        event.uploadPercent = uploadPercent;
        EventBus.getDefault().post(event);
    }

    /**
     * One Media per planned file, each carrying the given status, the schedule id and the user
     * ids; network files keep their fileId and local ones their path.
     */
    private Gallery getGalleryByUploadSchedule(SlientUploadSchedule schedule, String overrideStatus, int uploadPercent) {
        AddScheduleParamExtra extra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        Gallery gallery = new Gallery();
        for (AddScheduleParamFile file : extra.uploadFiles) {
            Media media = new Media();
            media.type = file.type;
            media.media_type = file.type;
            media.itemType = 1;
            media.localPath = file.path;
            media.media_id = file.fileId;
            media.uploadStatus = overrideStatus;
            media.uploadScheduleId = schedule.getId();
            media.users = extra.userIds;
            gallery.galleries.add(media);
        }
        gallery.uploadScheduleId = schedule.getId();
        gallery.uploadStatus = overrideStatus;
        gallery.uploadPercent = uploadPercent;
        return gallery;
    }

    @Override
    public void sendProgressEvent(SlientUploadSchedule schedule, int uploadPercent) {
        // Events for schedules that are no longer uploading are dropped.
        if (!schedule.isUploading()) {
            return;
        }
        UploadScheduleEvent event = new UploadScheduleEvent<>("gallery.upload.progress");
        event.scheduleId = schedule.getId();
        event.uploadPercent = uploadPercent;
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendSuccessEvent(SlientUploadSchedule schedule, Gallery gallery) {
        UploadScheduleEvent event = new UploadScheduleEvent<>("gallery.upload.success", gallery);
        event.scheduleId = schedule.getId();
        event.data = gallery;
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendFailedEvent(SlientUploadSchedule schedule) {
        UploadScheduleEvent event = new UploadScheduleEvent<>("gallery.upload.failed");
        event.scheduleId = schedule.getId();
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendGiveUpEvent(SlientUploadSchedule schedule) {
        UploadScheduleEvent event = new UploadScheduleEvent<>("gallery.upload.giveup");
        event.scheduleId = schedule.getId();
        EventBus.getDefault().post(event);
    }

    @Override
    public List<Gallery> getNonSuccessSchedule() {
        List<Gallery> galleries = new ArrayList<>();
        // Queries only schedules of this business type, and each becomes a Gallery with its stored
        // status and percent.
        List<SlientUploadSchedule> nonSuccessSchedule = UploadScheduleService.THIS.getNonSuccessSchedule(new ArrayList<String>() {{
            add(getBusinessType());
        }});
        for (SlientUploadSchedule schedule : nonSuccessSchedule) {
            galleries.add(getGalleryByUploadSchedule(schedule, schedule.status, schedule.percent));
        }
        return galleries;
    }
}
