/*
 * Drives the QR code screen in two steps. createQrCode fetches card data for the given child ids,
 * turns it into a bitmap off the main thread and hands it to the view, keeping the save button
 * hidden until a bitmap arrives. saveToGallery asks for storage write permission, snapshots the
 * view from getSnapShotView to a file, inserts it into the media store and broadcasts a scan
 * request before toasting the saved path. Both chains use the view's base activity as their
 * context, cast to Context or Activity.
 */
package com.altavio.modules.view.parent.checkcode.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.altavio.modules.network.DataCallback
import com.altavio.modules.service.CheckCodeService
import com.altavio.modules.view.parent.checkcode.ui.ICheckCodeQrCodeView
import com.altavio.utils.ImageUtils
import com.altavio.utils.QrCodeUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import retrofit2.Call
import retrofit2.Response

class CheckCodeQrPresenter(val view: ICheckCodeQrCodeView) {

    fun createQrCode(childrenIds: ArrayList<Int>) {
        CheckCodeService.createCard(childrenIds)
                .compose(view.baseActivity.bindToLifecycle())
                .observeOn(Schedulers.io())
                .map { QrCodeUtils.createCode(view.baseActivity as Context, it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<Bitmap>() {
                    override fun successful(t: Bitmap, response: Response<*>?) {
                        view.createQrCodeImage(t)
                        view.saveButtonVisible(true)
                    }

                    override fun failed(message: String, call: Call<Bitmap>?) {
                        view.showErrorUIShow(message)
                        view.saveButtonVisible(false)
                    }

                    override fun onComplete() {
                        view.dismissUIShow()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        view.showUILoading()
                        // The save button is hidden from the start of the request and again on
                        // failure, so it becomes visible only after a bitmap has been shown.
                        view.saveButtonVisible(false)
                    }
                })
    }

    fun saveToGallery() {
        val rxPermissions = RxPermissions(view.baseActivity as Activity)
        // The snapshot is taken only when flatMap subscribes to this observable after permission
        // is granted, and it emits one file on an IO thread.
        val observable: Observable<File> = Observable.create<File> {
            val file = ImageUtils.takeViewShotAndSaveToFile(view.getSnapShotView())
            it.onNext(file)
        }.subscribeOn(Schedulers.io())
        rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .flatMap {
                    // A denied permission throws inside flatMap, which RxJava routes to onError,
                    // so its message reaches the user as a toast.
                    if (it) {
                        observable
                    } else {
                        throw Exception("请允许相关权限")
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    //将图片保存图库
                    MediaStore.Images.Media.insertImage(view.baseActivity.contentResolver, it.absolutePath, "", "")
                    //刷新图库
                    val uri = Uri.fromFile(it)
                    // The scan broadcast asks the media scanner to index the file so gallery apps
                    // can list it.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                    view.baseActivity.sendBroadcast(intent)
                }
                .subscribe(object : Observer<File> {

                    override fun onNext(t: File) {
                        view.showToast("已保存至 ${t.absoluteFile}")
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {

                    }

                    // Permission denial and exceptions from the snapshot, media insertion or
                    // broadcast all end here as a toast of their message.
                    override fun onError(e: Throwable) {
                        view.showToast(e.message)
                    }
                })
    }
}
