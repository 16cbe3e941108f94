/*
 * Turns a filled-in new record into a background upload job. submitRecord asks for storage
 * permissions and backs up the record's media files on an IO thread. Then, on the main thread, it
 * builds an AddScheduleParam holding the files and the serialized record and posts it on EventBus
 * for another component to upload. The outcome reaches the caller as a Boolean: true after the job
 * is posted, false after any error, with a loading dialog shown in between.
 */
package com.altavio.modules.view.common.newrecord.presenter

import android.util.Pair

import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.common.EventMessage
import com.altavio.modules.pojo.newrecord.NewRecordWholeDTO
import com.altavio.modules.pojo.newrecord.cache.RecordAddDraftsCache
import com.altavio.modules.view.common.slientupload.AddScheduleParam
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile
import com.altavio.modules.view.common.slientupload.UploadScheduleService
import com.altavio.utils.GsonHelper
import com.altavio.utils.PermissionHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.altavio.utils.statistic.setStatisticEventId
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class NewRecordPresenter {

    fun submitRecord(activity: BaseActivity, newRecordWholeDTO: NewRecordWholeDTO): Observable<Boolean> {
        // A refused permission throws PermissionRefusedException inside flatMap, which skips the
        // backup and lands in onError.
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            RxPermissions(activity)
                .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .flatMap { t ->
                    if (!t) throw PermissionHelper.PermissionRefusedException()
                    activity.showLoadingDialog(activity.getString(R.string.hint_upload_file_exporting))
                    // The backup yields a pair of file lists; the first supplies the files to
                    // upload, and both lists go into the extra data.
                    UploadScheduleService.THIS.bakUploadFilesObservable(
                        activity,
                        newRecordWholeDTO.mediaList?.map {
                            val file = AddScheduleParamFile()
                            // A media item with a local path is uploaded from disk; otherwise its
                            // path is the URL built from media_id.
                            file.path =
                                if (StringUtils.isNotEmpty(it.localPath)) it.localPath else UrlUtils.getUrl(it.media_id)
                            file.type = if (StringUtils.isNotEmpty(it.media_type)) it.media_type else it.type
                            file.fileId = it.media_id
                            file
                        }
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                }
                .subscribe(object : Observer<Pair<MutableList<AddScheduleParamFile>, MutableList<AddScheduleParamFile>>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Disposing the returned Observable disposes this inner subscription,
                        // which also stops the permission request and the backup.
                        emitter.setDisposable(d)

                    }

                    override fun onNext(t: Pair<MutableList<AddScheduleParamFile>, MutableList<AddScheduleParamFile>>) {
                        // Starts a timed statistics event for the upload; its end is not sent
                        // here.
                        activity.setStatisticEventId("storyUpload_time").put(
                            "name",
                            "storyUpload_time"
                        ).sendTimeBeginEvent(activity)

                        val addScheduleParam = AddScheduleParam()
                        addScheduleParam.buinessType = "record"
                        // Only the entries of the first list that getNeedUploadFilePaths selects
                        // become the files to upload.
                        addScheduleParam.files = AddScheduleParam.getNeedUploadFilePaths(t.first)
                        addScheduleParam.isOriginal = newRecordWholeDTO.mediaIsOriginal

                        addScheduleParam.extra = AddScheduleParamExtra.createAddScheduleParamExtra(
                            GsonHelper.THIS.gson.toJson(
                                newRecordWholeDTO.newRecordSubmit
                            ),
                            newRecordWholeDTO.newRecordSubmit.users?.let {
                                // A null user list and an empty one both give an empty id list, so
                                // the extra never receives null here.
                                if (it.isNotEmpty()) {
                                    it.map { usersBean -> usersBean.user_id }
                                } else {
                                    listOf()
                                }
                            } ?: listOf(),
                            newRecordWholeDTO.tags,
                            t.first,
                            t.second
                        )

                        // The presenter does not upload anything itself; it hands the job off
                        // through this event key.
                        EventBus.getDefault().post(EventMessage<AddScheduleParam>("upload.schedule.add", addScheduleParam))
                        // The cached draft for this record type is cleared only after the job has
                        // been posted.
                        RecordAddDraftsCache.clearRecordAddDraftsCache(newRecordWholeDTO.templateRecordTypeId)
                        activity.dismissDialog()
                        emitter.onNext(true)
                    }

                    override fun onError(e: Throwable) {
                        activity.dismissDialog()
                        // Permission refusal and backup failure get different toasts, and either
                        // way the caller receives false instead of an error.
                        if (e is PermissionHelper.PermissionRefusedException)
                            activity.showToast(activity.getString(R.string.hint_allow_relate_permission))
                        else activity.showToast(activity.getString(R.string.hint_upload_file_export_fail))
                        emitter.onNext(false)
                    }
                })
        }
    }


}
