/*
 * Implements the story hooks of AbstractScheduleHandler for one background upload schedule.
 * getCombineMediaTagFunction builds a NoteSubmit from the data JSON, the uploaded media and the
 * tag ids, always marking it visible to parents. getPostUploadObservable then creates the note or
 * updates it by id. The observer from getPostUploadObserver records the result and calls
 * mScheduleCallback, which the base class shares. Every stage is posted on the default EventBus as
 * a "story.upload.*" event keyed by schedule id, with placeholder Notes rebuilt from the stored
 * params for the start event and for unfinished uploads.
 */
package com.altavio.modules.view.common.slientupload.uploadhandler;

import androidx.annotation.NonNull;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.service.StoryService;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.log.LogReport;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加成长记录
 */
public class AddStoryScheduleHandler extends AbstractScheduleHandler<NoteSubmit, Note> {

    /**
     * The callback is used only when it is non-null. The schedule is marked succeeded before the
     * success event is requested, and marked failed before the failed event is posted.
     */
    @Override
    Observer<Note> getPostUploadObserver(final SlientUploadSchedule schedule) {
        return new Observer<Note>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                if (mScheduleCallback != null) {
                    mScheduleCallback.onDisposable(disposable, schedule);
                }
            }

            @Override
            public void onNext(Note note) {
                uploadSuccess(schedule);
                sendSuccessEvent(schedule, note);
            }

            @Override
            public void onError(Throwable throwable) {
                // The API error is reported first, then the schedule is marked failed, then the
                // failed event is posted.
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
    Observable<Note> getPostUploadObservable(SlientUploadSchedule schedule, NoteSubmit noteSubmit) {
        // Users are set on the note itself, from the userIds in params. Unlike the feed path,
        // happened_at is not defaulted here.
        AddScheduleParamExtra addScheduleParamExtra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        noteSubmit.users = addScheduleParamExtra.userIds;
        // 从操作的类型分为新增和更新2个类型
        return noteSubmit.id == 0 ? StoryService.THIS.createNote(noteSubmit) : StoryService.THIS.updateNote(noteSubmit);
    }

    /**
     * The data argument supplies the NoteSubmit, and the tag ids become its tags array. The tag
     * list must not be null, while a null or empty media list leaves medias as parsed.
     */
    @Override
    BiFunction<List<Integer>, List<Media>, NoteSubmit> getCombineMediaTagFunction(SlientUploadSchedule schedule, List<String> files, boolean isOriginal, String data) {
        return new BiFunction<List<Integer>, List<Media>, NoteSubmit>() {
            @Override
            public NoteSubmit apply(List<Integer> integers, List<Media> media) throws Exception {
                NoteSubmit noteSubmit = GsonHelper.THIS.getGson().fromJson(data, NoteSubmit.class);
                noteSubmit.tags = integers.toArray(new Integer[0]);
                if (media != null && !media.isEmpty()) {
                    noteSubmit.medias.addAll(media);
                }
                // parent_visible is forced to true whatever the data JSON contained.
                noteSubmit.parent_visible = true;
                return noteSubmit;
            }
        };
    }

    @Override
    public void sendStartEvent(SlientUploadSchedule schedule, int uploadPercent) {
        // Percent starts at 0 and is overwritten with uploadPercent, so the note and the event
        // report the same value.
        Note note = getNoteByUploadSchedule(schedule, "uploading",0);
        UploadScheduleEvent<Note> uploadScheduleEvent = new UploadScheduleEvent<>("story.upload.start");
        note.uploadPercent = uploadPercent;
        uploadScheduleEvent.data = note;
        uploadScheduleEvent.scheduleId = schedule.getId();
        uploadScheduleEvent.uploadPercent = uploadPercent;
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    @NonNull
    private Note getNoteByUploadSchedule(SlientUploadSchedule schedule, String statusUploading, int percent) {
        // schedule.params decodes to AddScheduleParamExtra, and its data field is a second JSON
        // string that holds the NoteSubmit.
        AddScheduleParamExtra addScheduleParamExtra = GsonHelper.THIS.getGson().fromJson(schedule.params, AddScheduleParamExtra.class);
        NoteSubmit submit = GsonHelper.THIS.getGson().fromJson(addScheduleParamExtra.data, NoteSubmit.class);
        Note note = new Note();
        note.id = submit.id;
        note.uploadScheduleId = schedule.getId();
        note.uploadStatus = statusUploading;
        note.uploadPercent = percent;
        note.created_by = OrgCache.THIS.getMyProfile().id;
        note.created_at = DateTimeUtils.formatYyyyMMddHHmmssToUTC(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date()));
        // happened_at copies created_at, the current clock time, so a placeholder shows when it
        // was built rather than when the note happened.
        note.happened_at = note.created_at;
        note.text = submit.text;
        note.type = submit.type;
        note.access = submit.access;
        note.access_group = submit.access_group;
        // Users come from params, not from the submit. Tags are copied only when present, so a
        // submit without tags leaves note.tags as Note initialises it.
        note.users = addScheduleParamExtra.userIds;
        if (submit.tags != null) {
            note.tags = Arrays.asList(submit.tags);
        }
        note.geo_id = submit.geo_id;
        // Existing medias come first, then one entry for each local file. A path that isPicture
        // rejects is typed "video".
        note.medias.addAll(submit.medias);

        for (String filePath : addScheduleParamExtra.files) {
            Media media = new Media();
            if (isPicture(filePath)) {
                media.type = "picture";
            } else {
                media.type = "video";
            }
            media.localPath = filePath;
            note.medias.add(media);
        }

        return note;
    }

    @Override
    public void sendProgressEvent(SlientUploadSchedule schedule, int uploadPercent) {
        // The progress event carries only the schedule id and the percent, without a note.
        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent("story.upload.progress");
        uploadScheduleEvent.scheduleId = schedule.getId();
        uploadScheduleEvent.uploadPercent = uploadPercent;
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    @Override
    public void sendSuccessEvent(final SlientUploadSchedule schedule, Note result) {
        // The success payload is the NoteWrapper that getBehaviorById fetches for result.id. It is
        // set both through the constructor and through the data field.
        StoryService.THIS.getBehaviorById(result.id)
                .subscribe(new Observer<NoteWrapper>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NoteWrapper value) {
                        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent<>("story.upload.success", value);
                        uploadScheduleEvent.scheduleId = schedule.getId();
                        uploadScheduleEvent.data = value;
                        EventBus.getDefault().post(uploadScheduleEvent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a fetch failure the error is only logged and no success event is
                        // posted, even though the schedule was already marked succeeded.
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
        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent("story.upload.failed");
        uploadScheduleEvent.scheduleId = schedule.getId();
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    @Override
    public void sendGiveUpEvent(SlientUploadSchedule schedule) {
        // The give-up event carries only the schedule id.
        UploadScheduleEvent uploadScheduleEvent = new UploadScheduleEvent("story.upload.giveup");
        uploadScheduleEvent.scheduleId = schedule.getId();
        EventBus.getDefault().post(uploadScheduleEvent);
    }

    @Override
    public List<Note> getNonSuccessSchedule() {
        List<Note> results = new ArrayList<>();
        // The query is filtered by this handler's single business type, "story". Each result keeps
        // its stored status and percent in the placeholder note.
        List<SlientUploadSchedule> failedSchedules = UploadScheduleService.THIS.getNonSuccessSchedule(new ArrayList<String>() {{
            add(getBusinessType());
        }});

        for (SlientUploadSchedule schedule : failedSchedules) {
            Note note = getNoteByUploadSchedule(schedule,schedule.status,schedule.percent);
            results.add(note);
        }

        return results;
    }

    @Override
    String getQiniuBucketType() {
        return "behavior";
    }

    @Override
    String getBusinessType() {
        // This value is the filter used by getNonSuccessSchedule.
        return "story";
    }
}
