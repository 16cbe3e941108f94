/*
 * Supplies the record-specific steps of a background upload schedule: it turns the schedule's
 * stored JSON into a NewRecordSubmit, then creates or edits the record through RecordService. It
 * reports each stage of the upload as an EventBus event keyed by schedule id. The combine function
 * merges tag ids and uploaded media into the submit, and the observer marks the schedule as
 * succeeded or failed and forwards the subscription and completion to mScheduleCallback.
 * getNewRecordByUploadSchedule rebuilds a placeholder NewRecord from schedule.params, so pending
 * uploads can be shown before the server answers.
 */
package com.altavio.modules.view.common.slientupload.uploadhandler

import com.melsadex.android.log.MELog
import com.altavio.modules.network.param.NewRecordSubmit
import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule
import com.altavio.modules.service.RecordService
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra
import com.altavio.modules.view.common.slientupload.SlientUploadExceptionMessage
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent
import com.altavio.modules.view.common.slientupload.UploadScheduleService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.GsonHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.log.LogReport
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus

class AddRecordScheduleHandler : AbstractScheduleHandler<NewRecordSubmit, NewRecord>() {

    /**
     * This value is also the filter passed to UploadScheduleService in getNonSuccessSchedule, so
     * it selects which stored schedules belong to this handler.
     */
    override fun getBusinessType(): String {
        return "record"
    }

    override fun getQiniuBucketType(): String {
        return "record"
    }

    /**
     * A non-empty id in the submit means an existing record, so it is edited; an empty or null id
     * creates a new one. Either result goes to the observer from getPostUploadObserver.
     */
    override fun getPostUploadObservable(schedule: SlientUploadSchedule?, s: NewRecordSubmit): Observable<NewRecord> {
        return if (StringUtils.isNotEmpty(s.id)) {
            RecordService.editRecord(s.id, s)
        } else {
            RecordService.createRecord(s)
        }
    }

    /**
     * data is the NewRecordSubmit JSON; each time the function is applied it parses a new submit
     * from it, so the stored JSON itself is never changed.
     */
    override fun getCombineMediaTagFunction(schedule: SlientUploadSchedule, files: List<String>, isOriginal: Boolean, data: String): BiFunction<List<Int>, List<Media>, NewRecordSubmit> {

        return BiFunction { tagIdList, mediaList ->

            val newRecordSubmit = GsonHelper.THIS.gson.fromJson(data, NewRecordSubmit::class.java)
            // Tag ids are set only for new records; an edit keeps whatever tag_ids the stored JSON
            // already had.
            if (StringUtils.isEmpty(newRecordSubmit.id)) {
                newRecordSubmit.tag_ids = tagIdList.toMutableList()
            }
            // For an edit whose stored JSON has no files list, files stays null and neither
            // file-building branch below runs.
            if (StringUtils.isNotEmpty(newRecordSubmit.id) && newRecordSubmit.files == null) {
                newRecordSubmit.files = null
            } else if (mediaList.isEmpty()) {
                val paramExtra = GsonHelper.THIS.gson.fromJson(schedule.params, AddScheduleParamExtra::class.java)
                val uploadedMediaMap = schedule.uploadedMediaMap
                val newFiles = arrayListOf<NewRecordSubmit.NewRecordFile>()
                paramExtra.uploadFiles.forEach { uploadFile ->
                    val file = NewRecordSubmit.NewRecordFile()
                    when {
                        uploadFile.isNetworkFile() -> {
                            file.type = uploadFile.type
                            file.file_id = uploadFile.fileId
                            newFiles.add(file)
                        }
                        else -> {
                            val media = uploadedMediaMap.get(uploadFile.path)
                            if(media != null) {
                                file.type = media.media_type
                                file.file_id = media.media_id
                                newFiles.add(file)
                            }
                        }
                    }
                }
                newRecordSubmit.files = newFiles
            } else {
                // Otherwise the uploaded media replace the file list in the same order, each
                // copied as id and type.
                newRecordSubmit.files = mediaList.mapTo(mutableListOf()) { NewRecordSubmit.NewRecordFile().apply {
                    this.file_id = it.media_id
                    this.type = it.media_type
                } }
            }
            return@BiFunction newRecordSubmit
        }
    }

    /**
     * onNext marks the schedule successful and posts the success event with the saved record.
     * onError stores the serialized exception on the schedule, logs and reports it, marks the
     * schedule failed and posts the failed event.
     */
    override fun getPostUploadObserver(schedule: SlientUploadSchedule?): Observer<NewRecord> {
        return object : Observer<NewRecord> {

            override fun onComplete() {
                mScheduleCallback?.onFinish(schedule)
            }

            override fun onSubscribe(d: Disposable) {
                mScheduleCallback?.onDisposable(d, schedule)
            }

            override fun onNext(t: NewRecord) {
                uploadSuccess(schedule)
                schedule?.let {
                    sendSuccessEvent(it, t)
                }
            }

            override fun onError(e: Throwable) {
                val message = SlientUploadExceptionMessage.createFromThrowable(e).toGsonString()
                schedule?.exception_message = message
                MELog.e("***app.uploadservice***" + " onError, \n" + message)
                uploadFailed(schedule)
                LogReport.reportApi(e)

                // sendFailedEvent needs a non-null schedule, so a null schedule throws here after
                // the failure has already been recorded.
                sendFailedEvent(schedule!!)
            }
        }
    }

    override fun sendStartEvent(schedule: SlientUploadSchedule, percent: Int) {
        // The placeholder record is built with status "uploading" and percent 0, and the percent
        // is then overwritten with the given value.
        val data = getNewRecordByUploadSchedule(schedule, "uploading", 0)

        val event = UploadScheduleEvent<NewRecord>("record.upload.start")
        event.data = data.apply {
            this.uploadPercent = percent
        }
        event.scheduleId = schedule.id
        event.uploadPercent = percent
        EventBus.getDefault().post(event)
    }

    override fun sendProgressEvent(schedule: SlientUploadSchedule, percent: Int) {
        // Progress events are dropped once the schedule is no longer in the uploading state.
        if(!schedule.isUploading())return
        val event = UploadScheduleEvent<NewRecord>("record.upload.progress")
        event.scheduleId = schedule.id
        event.uploadPercent = percent
        EventBus.getDefault().post(event)

    }

    override fun sendSuccessEvent(schedule: SlientUploadSchedule, result: NewRecord) {
        val event = UploadScheduleEvent<NewRecord>("record.upload.success")
        event.scheduleId = schedule.id
        event.data = result
        EventBus.getDefault().post(event)
    }

    override fun sendFailedEvent(schedule: SlientUploadSchedule) {
        val event = UploadScheduleEvent<NewRecord>("record.upload.failed")
        event.scheduleId = schedule.id
        EventBus.getDefault().post(event)
    }

    override fun sendGiveUpEvent(schedule: SlientUploadSchedule) {
        val event = UploadScheduleEvent<NewRecord>("record.upload.giveup")
        event.scheduleId = schedule.id
        EventBus.getDefault().post(event)
    }

    override fun getNonSuccessSchedule(): List<NewRecord> {
        // Each stored schedule of this business type that has not succeeded becomes a placeholder
        // record with its own stored status and percent.
        return UploadScheduleService.THIS.getNonSuccessSchedule(arrayListOf(businessType)).map {
            getNewRecordByUploadSchedule(it, it.status, it.percent)
        }
    }

    fun getRecordIdByScheduleId(scheduleId: Long): String? {
        // The id comes from the stored submit, so a new record yields "" through the fallback
        // below. Any exception from the lookup or the JSON parsing returns null.
        return try {
            val uploadSchedule = UploadScheduleService.THIS.getUploadScheduleById(scheduleId)
            getNewRecordByUploadSchedule(uploadSchedule, "", 0).id
        } catch (e: Exception) {
            null
        }
    }

    fun getNewRecordByUploadSchedule(schedule: SlientUploadSchedule, status: String, percent: Int): NewRecord {
        // params is parsed twice: first as AddScheduleParamExtra, then its data string as
        // NewRecordSubmit. Null text fields default to "".
        val paramExtra = GsonHelper.THIS.gson.fromJson(schedule.params, AddScheduleParamExtra::class.java)
        val newRecordSubmit = GsonHelper.THIS.gson.fromJson(paramExtra.data, NewRecordSubmit::class.java)

        return NewRecord().apply {
            id = newRecordSubmit.id ?: ""
            uploadScheduleId = schedule.id
            uploadStatus = status
            uploadPercent = percent
            allow_top = newRecordSubmit.allow_top
            category = newRecordSubmit.category ?: ""
            client_role = newRecordSubmit.client_role ?: ""
            // created_at is the current local time, formatted and then converted by DateTimeUtils;
            // it is not the time the schedule was created.
            created_at = DateTimeUtils.formatYyyyMMddHHmmssToUTC(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            happened_at = newRecordSubmit.happened_at ?: ""
            happened_at_origin = newRecordSubmit.happened_at_origin ?: ""

            // Each upload file becomes an attachment that carries only its local path and type. A
            // null uploadFiles list adds nothing.
            paramExtra.uploadFiles?.forEach {
                val file = AttachmentFile().apply {
                    localPath = it.path
                    type = it.type
                }
                this.files.add(file)
            }

            // Content fields are copied one by one, and a missing list becomes an empty list
            // rather than null.
            this.content_fields = if (newRecordSubmit.content_fields != null) {
                newRecordSubmit.content_fields!!.mapTo(mutableListOf()) {
                    NewRecord.NewRecordContentField().apply {
                        this.template_field_id = it.template_field_id
                        this.title = it.title
                        this.content = it.content
                    }
                }
            } else {
                arrayListOf<NewRecord.NewRecordContentField>()
            }
        }
    }
}
