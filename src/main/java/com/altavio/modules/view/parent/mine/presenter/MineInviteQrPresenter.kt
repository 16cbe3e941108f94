/*
 * Drives an invite QR screen through the view it is given: it loads cached child users, shows
 * their avatars and a hint naming them, fetches an invite code from InviteService, shows the
 * expiry text and action buttons, then renders the code as a QR bitmap. Work moves between io
 * threads for cache reads, string building and QR encoding, and the main thread for each view
 * call. Saving and sharing both take a snapshot of the view from getSnapShotView after a storage
 * permission check.
 */
package com.altavio.modules.view.parent.mine.presenter

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.invite.InviteCode
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.InviteService
import com.altavio.modules.view.parent.mine.ui.IMineInviteQrView
import com.altavio.utils.ImageUtils
import com.altavio.utils.PermissionHelper
import com.altavio.utils.QrCodeUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.WXHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class MineInviteQrPresenter(val view: IMineInviteQrView) {

    /**
     * One chained stream per call; the view is updated in a fixed order: avatars, relation hint,
     * buttons and expiry text, then the QR image.
     */
    fun initInviteQrData(childIds : ArrayList<Int> , isGuardian: Boolean) {
        Observable
                .just(childIds)
                .flatMap{
                    Observable.create(
                            ObservableOnSubscribe<ArrayList<User>> {
                                // Reads the users for the given ids from OrgCache on an io thread
                                // and emits them as one list; onComplete is never called here.
                                it.onNext(ArrayList(OrgCache.THIS.getUserCacheByIdList(childIds)))
                            }
                    ).subscribeOn(Schedulers.io())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext{ users ->
                    view.initChildAvatar(users)
                }
                .flatMap{ users ->
                    Observable.create(
                            ObservableOnSubscribe<String> {
                                val userList = ArrayList<String>()
                                // only the first three children are named in the hint
                                users.forEach { user ->
                                    if (userList.size < 3){
                                        userList.add(user.childNameAndNickName)
                                    }
                                }
                                // The kept names are joined with commas, so names A, B and C give
                                // "A,B,C" as the argument of the hint_with string.
                                val childRelation = MainApplication.getInstance().getString(R.string.hint_with, StringUtils.join(userList.iterator(),","))
                                it.onNext(childRelation)
                            }
                    ).subscribeOn(Schedulers.io())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext{ childRelation ->
                    view.initChildRelation(childRelation)
                }
                .flatMap {
                    // The relation string is dropped here; the request uses childIds and
                    // isGuardian from the method arguments, not the cached users.
                    InviteService.getInviteCode(childIds, isGuardian)
                }
                .map(InviteCode.InviteCodeConvertFunction())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { inviteCode ->
                    view.saveToGalleryButtonVisible(true)
                    view.shareButtonVisible(true)
                    // expireAt is put into the hint_invite_qr_expire format as it is, with no date
                    // formatting.
                    val inviteExpireHint = String.format(MainApplication.getInstance().getString(R.string.hint_invite_qr_expire), inviteCode.expireAt)
                    view.setCodeExpireStr(inviteExpireHint)
                }
                .observeOn(Schedulers.io())
                .map {
                    // Switching to io just above keeps QR encoding off the main thread, after the
                    // buttons and expiry text have been updated.
                    QrCodeUtils.createCode(view.baseActivity, it.code)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<Bitmap>() {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun successful(t: Bitmap, response: Response<*>) {
                        // Only the finished bitmap reaches the view here; the buttons were already
                        // made visible when the code arrived.
                        view.createQrCodeImage(t)
                    }

                    override fun failed(message: String?, call: Call<Bitmap>) {
                        // The same failure message is shown both as a toast and in the error UI.
                        view.showToast(message)
                        view.showErrorUIShow(message)
                    }
                })
    }


    /**
     * Asks for write storage access, saves a snapshot of the view to a file on io, then registers
     * that file with MediaStore and a media scan on the main thread.
     */
    fun saveToGallery(){
        val rxPermission = RxPermissions(view.baseActivity)
        // Built before the request, but it runs only if the flatMap below subscribes to it after
        // permission is granted.
        val snapShotObservable : Observable<File> = Observable.create(
                ObservableOnSubscribe<File> { emitter ->
                    emitter.onNext(ImageUtils.takeViewShotAndSaveToFile(view.getSnapShotView()))
                }).subscribeOn(Schedulers.io())
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .flatMap { granted ->
                    if (granted) {
                        snapShotObservable
                    } else {
                        // Throwing inside flatMap turns a denied permission into onError, which
                        // shows this fixed message as a toast.
                        throw Exception("请允许相关权限")
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // insertImage copies the file into MediaStore with an empty title and
                    // description; the scan broadcast below also reports the saved file's own
                    // path.
                    MediaStore.Images.Media.insertImage(view.baseActivity.contentResolver, it.absolutePath, "", "")
                    val uri = Uri.fromFile(it)
                    view.baseActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                }
                .subscribe(object : Observer<File> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: File) {
                        // Reports the absolute path of the snapshot file that was saved.
                        view.showToast("已保存至 ${t.absoluteFile}")
                    }

                    override fun onError(e: Throwable) {
                        view.showToast(e.message)
                    }

                })
    }

    fun shareToWeChat(){
        PermissionHelper.requestPermission(view.baseActivity, object : PermissionHelper.OnPermissionRequest {
            override fun allowed() {
                // Unlike saveToGallery, the snapshot and the share run directly inside the allowed
                // callback, on whatever thread PermissionHelper calls it from.
                ImageUtils.takeViewShotAndSaveToFile(view.getSnapShotView()).let {
                    WXHelper.getInstance().shareImage(it.absolutePath)
                }
            }

            override fun refused() {
                // On refusal, shows the hint_allow_access_local_file text through
                // PermissionHelper, and nothing is shared.
                PermissionHelper.showRefusedHint(MainApplication.getInstance().getString(R.string.hint_allow_access_local_file), view.baseActivity)
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
