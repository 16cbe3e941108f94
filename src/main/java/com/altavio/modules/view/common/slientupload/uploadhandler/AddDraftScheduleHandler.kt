package com.altavio.modules.view.common.slientupload.uploadhandler

import com.altavio.modules.pojo.draftbox.DraftBox
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule
import com.altavio.modules.service.DraftBoxService
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra
import com.altavio.modules.view.common.slientupload.SlientUploadExceptionMessage
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent
import com.altavio.modules.view.common.slientupload.UploadScheduleService
import com.altavio.utils.GsonHelper
import com.altavio.utils.log.LogReport
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import org.greenrobot.eventbus.EventBus

/**
 * Uploads a record draft's files, then saves the draft to the draft box: created when it has no
 * id yet, updated otherwise.
 */
class AddDraftScheduleHandler : AbstractScheduleHandler<DraftBox, DraftBox>() {

    override fun getBusinessType(): String = "draft"

    override fun getQiniuBucketType(): String = "record"

    override fun getPostUploadObservable(schedule: SlientUploadSchedule?, s: DraftBox): Observable<DraftBox> =
            if (s.id != 0) DraftBoxService.updateDraft(s.id, s) else DraftBoxService.createDraft(s)

    override fun getCombineMediaTagFunction(schedule: SlientUploadSchedule, files: List<String>, isOriginal: Boolean, data: String): BiFunction<List<Int>, List<Media>, DraftBox> {
        return BiFunction { _, mediaList ->
            val recordDraft = GsonHelper.THIS.gson.fromJson(data, RecordDraft::class.java)
            // Files uploaded before a retry are not in mediaList; they come from the schedule, and
            // files already on the server keep their ids.
            val medias = if (mediaList.isNotEmpty()) mediaList else {
                val paramExtra = GsonHelper.THIS.gson.fromJson(schedule.params, AddScheduleParamExtra::class.java)
                paramExtra.uploadFiles.mapNotNull { uploadFile ->
                    if (uploadFile.isNetworkFile()) Media().apply {
                        media_id = uploadFile.fileId
                        media_type = uploadFile.type
                    } else schedule.uploadedMediaMap[uploadFile.path]
                }
            }
            recordDraft.updateUploadFileAttribute(medias, isOriginal)
            recordDraft.toDraftBox()
        }
    }

    override fun getPostUploadObserver(schedule: SlientUploadSchedule?): Observer<DraftBox> {
        return object : Observer<DraftBox> {
            override fun onSubscribe(d: Disposable) {
                mScheduleCallback?.onDisposable(d, schedule)
            }

            override fun onNext(t: DraftBox) {
                uploadSuccess(schedule)
                schedule?.let { sendSuccessEvent(it, t) }
            }

            override fun onError(e: Throwable) {
                schedule?.exception_message = SlientUploadExceptionMessage.createFromThrowable(e).toGsonString()
                uploadFailed(schedule)
                LogReport.reportApi(e)
                schedule?.let { sendFailedEvent(it) }
            }

            override fun onComplete() {
                mScheduleCallback?.onFinish(schedule)
            }
        }
    }

    override fun sendStartEvent(schedule: SlientUploadSchedule, uploadPercent: Int) {
        post("draft.upload.start", schedule, getDraftByUploadSchedule(schedule, "uploading", uploadPercent), uploadPercent)
    }

    override fun sendProgressEvent(schedule: SlientUploadSchedule, uploadPercent: Int) {
        if (!schedule.isUploading()) return
        post("draft.upload.progress", schedule, null, uploadPercent)
    }

    override fun sendSuccessEvent(schedule: SlientUploadSchedule, r: DraftBox) {
        post("draft.upload.success", schedule, r, 100)
    }

    override fun sendFailedEvent(schedule: SlientUploadSchedule) {
        post("draft.upload.failed", schedule, null, 0)
    }

    override fun sendGiveUpEvent(schedule: SlientUploadSchedule) {
        post("draft.upload.giveup", schedule, null, 0)
    }

    private fun post(action: String, schedule: SlientUploadSchedule, data: DraftBox?, percent: Int) {
        val event = UploadScheduleEvent<DraftBox>(action)
        event.data = data
        event.scheduleId = schedule.id
        event.uploadPercent = percent
        EventBus.getDefault().post(event)
    }

    override fun getNonSuccessSchedule(): List<DraftBox> =
            UploadScheduleService.THIS.getNonSuccessSchedule(arrayListOf(businessType)).map {
                getDraftByUploadSchedule(it, it.status, it.percent)
            }

    /**
     * The draft as queued, from the schedule's stored params, for the upload list.
     */
    private fun getDraftByUploadSchedule(schedule: SlientUploadSchedule, status: String, percent: Int): DraftBox {
        val paramExtra = GsonHelper.THIS.gson.fromJson(schedule.params, AddScheduleParamExtra::class.java)
        return GsonHelper.THIS.gson.fromJson(paramExtra.data, RecordDraft::class.java).toDraftBox().apply {
            uploadScheduleId = schedule.id
            uploadStatus = status
            uploadPercent = percent
        }
    }
}
