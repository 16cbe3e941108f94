/*
 * Turns a scanned QR string into an action on the scan screen. handleCode cuts web links down to
 * their last path segment and asks CodeService to verify the code. It then routes on the returned
 * type to one of the handle methods, each of which calls the view and yields a VoidData, so every
 * branch has the same result type. One callback then closes the screen on success or picks an
 * error dialog, using the type recorded during routing.
 */
package com.altavio.modules.view.parent.scan.presenter

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.rx.VoidFunction
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.service.CodeService
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.parent.scan.ui.IScanTeacherView
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Response

class ScanTeacherPresenter(val view: IScanTeacherView) {

    // Web links carry the code as their last path segment
    private fun decodeResult(code: String): String {
        val uri = Uri.parse(code)
        return when (uri.scheme) {
            "http", "https" -> uri.path!!.substring(uri.path!!.lastIndexOf("/") + 1, uri.path!!.length)
            else -> code
        }
    }

    fun handleCode(qrCode: String) {
        val uri = Uri.parse(qrCode)
        // The check compares the whole path, so a link with this path matches whatever its host
        // is. Scanning is turned off, and closing the alert finishes the screen.
        if (uri.path == SCHOOL_VERIFICATION_PATH) {
            view.decodeQrEnable(false)
            LetuUtils.showAlert(view as BaseActivity, MainApplication.getInstance().getString(R.string.hint_scan_scan_with_wechat), View.OnClickListener {
                view.activityFinish()
            })
            return
        }

        val code = decodeResult(qrCode)

        // Empty codes return silently before decoding is disabled, so the scanner stays active.
        if (StringUtils.isEmpty(code)) {
            return
        }

        // Set inside the chain once verification answers, so the callbacks can tailor their
        // messages. It stays empty when verification itself fails.
        var type = ""

        Observable.just(code)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    CodeService.verifyInviteCode(code)
                }
                .flatMap {
                    type = it.type
                    return@flatMap when (it.type) {
                        "school_invitation" -> handleSchoolInvitation(code)
                        "class_invitation" -> handleTeacherClassInvitation(code)
                        "school_invitation_staff" -> handleTeacherSchoolInvitation(code)
                        "qrcode_login" -> handleWebLogin(code)
                        else -> {
                            // Unrecognised types end the stream with an error instead of a result.
                            throw Exception("该二维码错误")
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallbackWithError<VoidFunction.VoidData, CodeError>() {
                    override fun onSubscribe(disposable: Disposable) {
                        // Runs before the request goes out and stops further scans while this one
                        // is in flight.
                        view.decodeQrEnable(false)
                        view.showLoadingDialog()
                    }

                    override fun successful(t: VoidFunction.VoidData, response: Response<*>) {

                        view.dismissDialog()
                        // API 26 and above finish at once. Older versions wait 500 ms on the main
                        // looper first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            view.activityFinish()
                        } else {
                            Handler(Looper.getMainLooper()).postDelayed({
                                view.activityFinish()
                            }, 500)
                        }
                    }

                    override fun failed(message: String, call: Call<VoidFunction.VoidData>) {
                        view.dismissDialog()
                        // Class invitations get their own message, which matches the error
                        // handleTeacherClassInvitation raises for parent-purpose invitations.
                        if (type != "class_invitation") {
                            view.showErrorDialog(view.baseActivity.getString(R.string.hint_scan_failed), view.baseActivity.getString(R.string.hint_error_qr_code))
                        } else {
                            view.showErrorDialog(view.baseActivity.getString(R.string.hint_scan_failed), view.baseActivity.getString(R.string.scan_teacher_class_invitation_purpose))
                        }
                    }

                    override fun error(code: Int, e: Error<CodeError>) {
                        view.dismissDialog()
                        // A 404 means the code is unknown. Otherwise the pickup type gets a
                        // check-failed dialog, and every other type shows the server's detail text
                        // and finishes the screen on dismiss.
                        if (code == 404) {
                            view.showErrorDialog(view.baseActivity.getString(R.string.hint_scan_failed), view.baseActivity.getString(R.string.hint_error_qr_code))
                        } else {
                            if (type == "school2parent_pickup_student_qrcode") {
                                view.showErrorDialog(view.baseActivity.getString(R.string.hint_check_failed), view.baseActivity.getString(R.string.hint_invalid_qr_code))
                            } else {
                                LetuUtils.showAlert(view as BaseActivity, e.detail, View.OnClickListener {
                                    view.activityFinish()
                                })
                            }
                        }
                    }
                })
    }


    fun handleWebLogin(code: String): Observable<VoidFunction.VoidData> {

        // Emits one item and, as a side effect, hands the code to the view for web login.
        return Observable.just(VoidFunction.VoidData())
                .doOnNext {
                    view.webLogin(code)
                }
    }


    private fun handleTeacherClassInvitation(code: String): Observable<VoidFunction.VoidData> {
        return CodeService.getClassInvitation(code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Assumes there is at least one result and uses only the first invitation.
                    val invitation = it.results[0]

                    if (invitation.purpose == "parent") {
                        // Invitations meant for parents end the stream with an error here.
                        return@flatMap Observable.error<List<OrgClass>>(Exception())
                    }

                    // The class lookup takes a set of ids. Here the set holds only this
                    // invitation's class, and the view gets the first class returned.
                    val postParam = HashSet<Int>()
                    postParam.add(invitation.class_id)

                    SchoolService.THIS.getClassesByIds(postParam)
                            .doOnNext { classes ->
                                view.classInvitation(code, invitation, classes[0])
                            }
                }
                .map {
                    // Mapped to VoidData so this branch matches the type that handleCode expects.
                    VoidFunction.VoidData()
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun handleSchoolInvitation(code: String): Observable<VoidFunction.VoidData> {
        // Shows the bind-success toast for each item that CodeService emits.
        return CodeService.handleSchoolInvitation(code).doOnNext {
            view.showSuccessToast(MainApplication.getInstance().getString(R.string.hint_bind_success))
        }
    }

    private fun handleTeacherSchoolInvitation(code: String): Observable<VoidFunction.VoidData> {
        return CodeService.getSchoolInvitation(code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Runs after the switch to the main thread, so the view call happens on the UI
                    // thread.
                    view.schoolInvitation(it.school_id)
                }.map {
                    VoidFunction.VoidData()
                }
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Error body shape passed as the type argument to DataCallbackWithError. Its fields default to
     * zero, an empty string and an empty list.
     */
    class CodeError {
        var code: Int = 0
        var reason: String = ""
        var data: ArrayList<String> = ArrayList()
    }

    companion object {
        const val SCHOOL_VERIFICATION_PATH = "/h/school-certification/wechat"
    }
}
