/*
 * Exposes draft-box requests (create, count, list, update, delete) as Observables, plus
 * submitDraft, which turns a draft and its media into a queued background upload. Count and list
 * are scoped to UserCache's current school id, read on each call. submitDraft first requests
 * storage permissions, then backs up the media files, then posts an "upload.schedule.add" EventBus
 * message. Its Observable reports the outcome as true or false instead of erroring.
 */
package com.altavio.modules.service

import android.Manifest

import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.constant.C
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.DraftBoxModel
import com.altavio.modules.network.response.draft.DraftBoxCountResponse
import com.altavio.modules.network.response.draft.DraftBoxResponse
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.draftbox.DraftBox
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.view.common.slientupload.AddScheduleParam
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile
import com.altavio.modules.view.common.slientupload.UploadScheduleService
import com.altavio.common.EventMessage
import com.altavio.utils.GsonHelper
import com.altavio.utils.PermissionHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import android.util.Pair

import java.util.Collections

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

object DraftBoxService {
    /**
     * Assigned only here, so every request in this object goes through this one model.
     */
    private var mDraftBoxModel: DraftBoxModel =
            RetrofitHelper.create("https://api.service.example", DraftBoxModel::class.java)

    fun createDraft(param: DraftBox): Observable<DraftBox> =
            RxApi.createApi(mDraftBoxModel.createDraft(param))

    fun getDraftBoxCount(): Observable<DraftBoxCountResponse> =
            RxApi.createApi(mDraftBoxModel.getDraftBoxCount(UserCache.THIS.currentSchoolId))

    /**
     * page is passed through unchanged; page size is fixed by C.Page.PAGE_SIZE.
     */
    fun getDraftBoxList(page: Int): Observable<DraftBoxResponse> =
            RxApi.createApi(mDraftBoxModel.getDraftBoxList(UserCache.THIS.currentSchoolId, page, C.Page.PAGE_SIZE))

    fun updateDraft(draftId: Int, param: DraftBox): Observable<DraftBox> =
            RxApi.createApi(mDraftBoxModel.updateDraft(draftId, param))

    fun deleteDrafts(draftIds: ArrayList<Int>?): Observable<ResponseBody> {
        val param = DraftBoxModel.DraftIdsParam()
        // A null list leaves draft_box_ids at whatever DraftBoxIdsParam sets by default.
        draftIds?.let { param.draft_box_ids = it }
        // Uses the no-content variant, so the caller gets the raw ResponseBody rather than a
        // parsed object.
        return RxApi.createNoContentResponseApi(mDraftBoxModel
                .deleteDrafts(param))
    }

    /**
     * Each subscription requests permissions again and runs the whole flow anew. It emits true
     * once the upload is queued and false on refusal or export failure. It never calls onComplete,
     * because the inner onComplete is empty.
     */
    fun submitDraft(activity: BaseActivity, recordDraft: RecordDraft?, mediaPathList: ArrayList<Media>?): Observable<Boolean> {
        return Observable.create {
            RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .flatMap {
                        // Throwing here sends refusal to onError, where it gets its own toast.
                        if (!it) throw PermissionHelper.PermissionRefusedException()
                        // The loading dialog opened here is closed in both onNext and onError.
                        activity.showLoadingDialog(activity.getString(R.string.hint_upload_file_exporting))
                        // Export runs on the io scheduler. Results come back on the main thread,
                        // because onNext and onError touch dialogs and toasts.
                        UploadScheduleService.THIS.bakUploadFilesObservable(activity, mediaPathList?.map {
                            return@map AddScheduleParamFile().apply {
                                // A local path is preferred; media with no local copy falls back
                                // to a URL built from media_id.
                                path = if (StringUtils.isNotEmpty(it.localPath)) it.localPath else UrlUtils.getUrl(it.media_id)
                                // type is used only when media_type is empty.
                                type = if (StringUtils.isNotEmpty(it.media_type)) it.media_type else it.type
                                fileId = it.media_id
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())

                    }
                    .subscribe(object : Observer<Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>>> {
                        override fun onSubscribe(d: Disposable) {
                            // Disposing the Observable returned to the caller also cancels the
                            // permission and export chain.
                            it.setDisposable(d)

                        }

                        override fun onNext(filePair: Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>>) {
                            val addScheduleParam = AddScheduleParam()
                            addScheduleParam.buinessType = "draft"
                            // Only the first list of the pair feeds the upload file paths, but
                            // both lists are stored in extra.
                            addScheduleParam.files = AddScheduleParam.getNeedUploadFilePaths(filePair.first)
                            addScheduleParam.isOriginal = true
                            // The draft travels as Gson JSON inside extra; a null recordDraft
                            // serializes as "null".
                            addScheduleParam.extra = AddScheduleParamExtra.createAddScheduleParamExtra(
                                    GsonHelper.THIS.gson.toJson(recordDraft),
                                    Collections.emptyList(),
                                    Collections.emptyList(),
                                    filePair.first,
                                    filePair.second
                            )
                            // This code does not upload anything; it posts the job for whichever
                            // EventBus subscriber handles "upload.schedule.add".
                            EventBus.getDefault().post(EventMessage("upload.schedule.add", addScheduleParam))
                            activity.dismissDialog()
                            // true means the job was posted, not that the upload finished.
                            it.onNext(true)
                        }

                        override fun onError(throwable: Throwable) {
                            activity.dismissDialog()
                            if (throwable is PermissionHelper.PermissionRefusedException)
                                activity.showToast(activity.getString(R.string.hint_allow_relate_permission))
                            else
                                activity.showToast(activity.getString(R.string.hint_upload_file_export_fail))
                            // Failures become false rather than an error, so callers only check
                            // the Boolean.
                            it.onNext(false)
                        }

                        override fun onComplete() {}
                    })
        }
    }
}
