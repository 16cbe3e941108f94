/*
 * Turns a scanned QR string into one of three parent flows: a class invitation, a relative
 * invitation, or a child pickup. `handleCode` first strips http(s) links down to their last path
 * segment. It then asks `CodeService` what kind of code it is and switches to the matching private
 * handler. Each handler fetches its data, hands the result to `IScanView` on the main thread, and
 * emits a single `VoidData`. The one subscriber in `handleCode` owns the loading dialog and maps
 * failures to error dialogs, using the code type remembered in a shared local variable.
 */
package com.altavio.modules.view.parent.scan.presenter

import android.net.Uri
import android.view.View

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.rx.VoidFunction.VoidData
import com.altavio.modules.pojo.checkcode.response.CheckCodePickUpChildrenResponse.Status
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.CheckCodeService
import com.altavio.modules.service.CodeService
import com.altavio.modules.service.SchoolService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.scan.ui.IScanView
import com.altavio.utils.LetuUtils
import com.altavio.utils.SortUtils
import com.altavio.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

/**
 * Holds no state of its own beyond the view; every flow starts from `handleCode`, and several
 * steps cast `view` to `BaseActivity`, so the view must also be that activity.
 */
class ScanPresenter(val view: IScanView) {
    companion object {
        /**
         * Matched against the whole path of the scanned URI, not a suffix, so a different path
         * prefix falls through to normal decoding.
         */
        const val SCHOOL_VERIFICATION_PATH = "/h/school-certification/wechat"
    }

    // For http(s) links the code is the last path segment; anything else is used as is
    private fun decodeResult(code: String): String {
        val decodeCode: String
        val uri = Uri.parse(code)
        if ("http" != uri.scheme && "https" != uri.scheme)
            decodeCode = code
        else
            decodeCode = uri.path.substring(uri.path.lastIndexOf("/") + 1, uri.path.length)
        return decodeCode
    }

    fun handleCode(qrCode: String) {
        val uri = Uri.parse(qrCode)
        // For the school verification link, scanning is switched off and an alert is shown whose
        // button closes the activity; no network call is made.
        if (uri.path == SCHOOL_VERIFICATION_PATH) {
            view.decodeQrEnable(false)
            LetuUtils.showAlert(view as BaseActivity, MainApplication.getInstance().getString(R.string.hint_scan_scan_with_wechat), View.OnClickListener{
                view.activityFinish()
            })
            return
        }
        val code = decodeResult(qrCode)
        if (StringUtils.isEmpty(code))
            return
        // Written inside the `flatMap` on an IO thread and read later in the main-thread
        // callbacks. It stays empty if `verifyInviteCode` itself fails, so those failures fall
        // into the else branches below.
        var resultType: String = ""
        Observable.just(code)
                .subscribeOn(Schedulers.io())
                .flatMap { CodeService.verifyInviteCode(code) }
                .flatMap { it ->
                    resultType = it.type
                    // The type string picks the handler whose `Observable` replaces the stream; an
                    // unknown type throws, which ends the stream with an error instead of a value.
                    when (it.type) {
                        "class_invitation" -> handleParentClassInvitation(code)
                        "invitationkith" -> handleInviteCode(code)
                        "school2parent_pickup_student_qrcode" -> handleParentPickupStudent(code)
                        else -> throw  Exception("该二维码错误")
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallbackWithError<VoidData, CodeError>() {
                    // Decoding is disabled here before any network work starts. Each of the three
                    // outcome callbacks below dismisses the dialog opened here.
                    override fun onSubscribe(disposable: Disposable) {
                        view.decodeQrEnable(false)
                        view.showLoadingDialog()
                    }

                    override fun successful(voidData: VoidData?, response: Response<*>?) {
                        view.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<VoidData>?) {
                        view.dismissDialog()
                        // Only class invitations get their own message, shown with the purpose
                        // text; every other type gets the generic wrong-code message.
                        when(resultType){
                            "class_invitation" -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_scan_failed), view.baseActivity.getString(R.string.scan_parent_class_invitation_purpose))
                            else -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_scan_failed), view.baseActivity.getString(R.string.hint_error_qr_code))
                        }
                    }

                    override fun error(code: Int, error: Error<CodeError>) {
                        view.dismissDialog()
                        // HTTP status is checked before the code type: 403 means no pickup
                        // permission and 404 means an unknown code, for any type.
                        when (code) {
                            403 -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_check_failed), view.baseActivity.getString(R.string.hint_not_pick_up_permission))
                            404 -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_scan_failed), view.baseActivity.getString(R.string.hint_error_qr_code))
                            else -> when (resultType) {
                                "school2parent_pickup_student_qrcode" -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_check_failed), view.baseActivity.getString(R.string.hint_invalid_qr_code))
                                else -> LetuUtils.showAlert(view as BaseActivity, error.detail, View.OnClickListener{view.activityFinish()})
                            }
                        }
                    }
                })

    }

    /**
     * Uses only the first info entry, so an empty response throws on `it[0]` and errors the
     * stream. The child ids are passed as a `HashSet`, so duplicate ids are requested once. The
     * users are pinyin-sorted, copied into an `ArrayList`, and given to `view.inviteKith` with the
     * guardian flag before being mapped to `VoidData`.
     */
    private fun handleInviteCode(code: String): Observable<VoidData> {
        return CodeService.getInviteCodeInfo(code).observeOn(Schedulers.io())
                .map { it[0] }
                .flatMap { codeInfo ->
                    UserService.THIS.getUsersByIds(HashSet(codeInfo.child_ids))
                            .observeOn(Schedulers.io())
                            .map { it ->
                                SortUtils.sortByPinyin(it)
                                ArrayList<User>(it)
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { list ->
                                view.inviteKith(code, list, codeInfo.is_guardian)
                            }
                }
                .map { VoidData() }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes the first result only; an invitation whose purpose is "teacher" is rejected by
     * throwing, so a parent cannot accept it through this screen.
     */
    private fun handleParentClassInvitation(code: String): Observable<VoidData> {
        return CodeService.getClassInvitation(code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { response ->
                    val result = response.results[0]
                    if ("teacher" == result.purpose) {
                        throw Exception()
                    }
                    // A one-element id set is sent, and the first returned class is handed to the
                    // view together with the invitation result.
                    val classIds = HashSet<Int>()
                    classIds.add(result.class_id)
                    SchoolService.THIS.getClassesByIds(classIds)
                            .doOnNext {
                                view.classInvitation(code, result, it[0])
                    }
                }
                .map { VoidData() }
                .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * Builds a sectioned list of the children this code may pick up, then either signs out
     * directly or lets the view choose.
     */
    private fun handleParentPickupStudent(code: String): Observable<VoidData> {
        return CodeService.getMyPickUpChildren(code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { obj: ArrayList<Status> ->
                    val guardianKids = ArrayList<User>()
                    val familyKids = ArrayList<User>()
                    obj.forEach { status ->
                        val user = OrgCache.THIS.getUserCacheById(status.child_id)
                        // A fresh `State` replaces whatever state the cached user held.
                        // `isLeftSchool` is true only for the status string "out_school".
                        user.state = User.State()
                        user.state.isLeftSchool = "out_school" == status.status
                        if (UserRelationsCache.THIS.isChildGuardian(user.id)) {
                            guardianKids.add(user)
                            user.state.isRelationGuardian = true
                        } else {
                            familyKids.add(user)
                            user.state.isRelationGuardian = false
                        }
                    }
                    SortUtils.sortByPinyin(guardianKids)
                    SortUtils.sortByPinyin(familyKids)
                    val list= ArrayList<SectionEntity<User>>()
                    // A header is added only for a non-empty group. A header entry has no user
                    // (`t` is null), so `list.size == 2` means exactly one child under one header.
                    if (guardianKids.isNotEmpty())
                        list.add(object : SectionEntity<User>(true, MainApplication.getInstance().getString(R.string.my_kids)){})
                    list.addAll(guardianKids.map { t->object:SectionEntity<User>(t){} })

                    if (familyKids.isNotEmpty())
                        list.add(object : SectionEntity<User>(true, MainApplication.getInstance().getString(R.string.followd_children)){})
                    list.addAll(familyKids.map { t->object:SectionEntity<User>(t){} })
                    list
                }
                .doOnNext { list ->
                    val isExistStudent = list.isNotEmpty()
                    val isExistInSchoolStudent =
                            if (list.isNotEmpty())
                                // Headers map to null and are never equal to false, so this is
                                // true only when at least one real child is still in school.
                                list.mapTo(arrayListOf<Boolean?>()){it.t?.state?.isLeftSchool}.contains(false)
                            else false
                    // Branches are tested in order. Example: one guardian child in school gives
                    // [header, child], size 2, and is signed out at once. Two such children give
                    // size 3 and go to `pickupStudent`. If every child has left school, the "left
                    // school" hint is shown.
                    when {
                        list.isEmpty() -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_check_failed), view.baseActivity.getString(R.string.hint_not_pick_up_permission))
                        !isExistInSchoolStudent -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_friendly), view.baseActivity.getString(R.string.hint_scan_student_has_left_school))
                        isExistStudent && list.size == 2 && list[1].t?.state?.isLeftSchool ?: false -> view.showErrorDialog(view.baseActivity.getString(R.string.hint_friendly), view.baseActivity.getString(R.string.hint_scan_student_has_left_school))
                        isExistStudent && list.size == 2 -> {
                            // A separate subscription whose outcome is not joined to the outer
                            // stream. It posts an empty selection list with the code, and the
                            // outer stream still emits `VoidData` right away.
                            CheckCodeService.postSignOut(ArrayList(), code)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : DataCallbackWithError<ResponseBody, Error<*>>() {
                                        override fun successful(t: ResponseBody?, response: Response<*>?) {
                                            view.dismissDialog()
                                            view.showSuccessToast(view.baseActivity.getString(R.string.hint_scan_student_pickup_success))
                                        }

                                        override fun failed(message: String?, call: Call<ResponseBody>?) {
                                            view.dismissDialog()
                                            // A dialog appears only when a message exists; with a
                                            // null message the loading dialog is just dismissed.
                                            message?.run {
                                                view.showErrorDialog(view.baseActivity.getString(R.string.hint_check_failed), message)
                                            }
                                        }

                                        override fun error(code: Int, error: Error<Error<*>>?) {
                                            view.dismissDialog()
                                            // Same rule for server errors: a null error only
                                            // dismisses the dialog, otherwise its `detail` is
                                            // shown.
                                            error?.run {
                                                view.showErrorDialog(view.baseActivity.getString(R.string.hint_check_failed), error.detail)
                                            }
                                        }
                                    })
                        }
                        else -> view.pickupStudent(code, list)
                    }
                }
                .map { VoidData() }
                .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Error body type for the `handleCode` subscriber; a missing field keeps its default of an
     * empty string, an empty list or zero.
     */
    class CodeError {
        var reason: String = ""
        var data: ArrayList<String> = ArrayList()
        var code: Int = 0
    }
}
