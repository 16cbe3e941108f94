/*
 * Backs the QR invite screen. It fetches an invite code for a class, or for a school when the
 * class id is 0, shows the code's expiry text, and renders the code as a bitmap off the main
 * thread. It can also save a snapshot of a view to the gallery after the storage permission is
 * granted, or share that snapshot through WXHelper. All results and errors go back through
 * IInviteQRView.
 */
package com.altavio.modules.view.teacher.klass.presenter

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.invite.InviteCode
import com.altavio.modules.service.KlassService
import com.altavio.modules.view.teacher.klass.ui.IInviteQRView
import com.altavio.utils.ImageUtils
import com.altavio.utils.QrCodeUtils
import com.altavio.utils.WXHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import retrofit2.Call
import retrofit2.Response

class InviteQRPresenter (var iInviteQRView: IInviteQRView){

    /**
     * 根据班级id（为0时根据学校id）获取二维码
     */
    fun postInviteQrCode(classId: Int, purpose: String,schoolId: Int){
        // A class id of 0 selects the school endpoint. For example, classId 0 and schoolId 5
        // request a code for school 5, and classId 12 ignores schoolId.
        if (classId !=0){
            // The chain switches threads three times: the expiry text is set on the main thread,
            // the bitmap is built on an io thread, and the result is delivered on the main thread.
            KlassService.postInviteQrCode(classId, purpose)
                    .map(InviteCode.InviteCodeConvertFunction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { iInviteQRView.setCodeExpireStr(String.format(MainApplication.getInstance().getString(R.string.hint_invite_qr_expire_72), it.expireAt)) }
                    .observeOn(Schedulers.io())
                    .map {
                        // Building the QR bitmap is kept off the main thread by the
                        // observeOn(Schedulers.io()) above it.
                        QrCodeUtils.createCode(iInviteQRView.baseActivity, it.code)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DataCallback<Bitmap>(){
                        override fun successful(t: Bitmap?, response: Response<*>?) {
                            t?.let { iInviteQRView.createQrCodeImage(it) }
                        }

                        override fun failed(message: String?, call: Call<Bitmap>?) {
                            // On failure the same message goes to both a toast and the error UI.
                            iInviteQRView.showToast(message)
                            iInviteQRView.showErrorUIShow(message)
                        }
                    })
        }else{
            // This branch matches the class branch except for the endpoint and the conversion
            // function.
            KlassService.postInviteSchoolQrCode(schoolId, purpose)
                    .map(InviteCode.InviteSchoolCodeConvertFunction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { iInviteQRView.setCodeExpireStr(String.format(MainApplication.getInstance().getString(R.string.hint_invite_qr_expire_72), it.expireAt)) }
                    .observeOn(Schedulers.io())
                    .map {
                        QrCodeUtils.createCode(iInviteQRView.baseActivity, it.code)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DataCallback<Bitmap>(){
                        override fun successful(t: Bitmap?, response: Response<*>?) {
                            t?.let { iInviteQRView.createQrCodeImage(it) }
                        }

                        override fun failed(message: String?, call: Call<Bitmap>?) {
                            iInviteQRView.showToast(message)
                            iInviteQRView.showErrorUIShow(message)
                        }
                    })
        }

    }

    /**
     * 保存到本地
     */
    fun saveToGallery(){
        // The permission request is tied to the view's activity.
        val rxPermission = RxPermissions((iInviteQRView.baseActivity))

        // Observable.create runs its body only on subscription, so the snapshot is taken and
        // written on an io thread, and only after flatMap subscribes to it once permission is
        // granted.
        val mShareObservable = Observable.create(ObservableOnSubscribe<File> { subscriber -> subscriber.onNext(ImageUtils.takeViewShotAndSaveToFile(iInviteQRView.getSnapShotView())) }
        ).subscribeOn(Schedulers.io())

        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .flatMap {
                    // request emits a Boolean. Throwing on false turns a denial into onError, so
                    // the exception's message is shown as a toast.
                    if (it){
                        return@flatMap mShareObservable
                    }else{
                        throw Exception("请允许相关权限")
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext{
                    // The file is inserted into MediaStore and a media-scan broadcast is sent for
                    // its URI, both on the main thread before onNext.
                    MediaStore.Images.Media.insertImage(iInviteQRView.baseActivity.contentResolver, it.absolutePath, "", "")
                    val uri = Uri.fromFile(it)
                    iInviteQRView.baseActivity.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri))
                }
                .subscribe(object : Observer<File> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // The success toast appears once for each saved file.
                    override fun onNext(file: File) {
                        iInviteQRView.showToast(MainApplication.getInstance().getString(R.string.save_success))
                    }

                    // This handles both a permission denial and a failure while taking or saving
                    // the snapshot.
                    override fun onError(e: Throwable) {
                        iInviteQRView.showToast(e.message)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Runs on the caller's thread and requests no permission: it writes the snapshot file and
     * passes its absolute path to WXHelper.
     */
    fun shareToWeChat(){
        val file = ImageUtils.takeViewShotAndSaveToFile(iInviteQRView.getSnapShotView())
        WXHelper.getInstance().shareImage(file.absolutePath)

    }

}
