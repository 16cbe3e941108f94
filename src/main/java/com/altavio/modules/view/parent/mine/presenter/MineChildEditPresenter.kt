/*
 * Drives the child-profile edit screen: it uploads a banner or avatar image through RxQiniu,
 * writes the returned media id into the given User, and saves the edited User through UserService.
 * Each request shows a loading dialog on subscribe and dismisses it in each result callback,
 * reporting through toasts. The User is changed in place, so an upload followed by updateUserInfo
 * sends the new media id to the server along with the other edits.
 */
package com.altavio.modules.view.parent.mine.presenter

import android.os.Handler
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.ChildSameNameError
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.mine.ui.IMineChildEditView
import com.altavio.utils.RxQiniu
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class MineChildEditPresenter(val view: IMineChildEditView) {

    fun uploadBanner(child: User, filePath: String) {
        // The single path is wrapped in a list because uploadFile takes a list of paths.
        val files: MutableList<String> = arrayListOf(filePath)
        // Because of the safe calls, a null from uploadFile means nothing is subscribed, so no
        // dialog and no toast appear. The upload runs on an IO thread, callbacks run on the main
        // thread, and the lifecycle binding ends the stream with the activity.
        RxQiniu.THIS.uploadFile("banner", files, false)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.compose(view.baseActivity.bindToLifecycle<List<Media>>())
                ?.subscribe(object : DataCallback<List<Media>>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: List<Media>, response: Response<*>) {
                        view.dismissDialog()
                        view.showToast(view.baseActivity.getString(R.string.hint_update_success))
                        // Only the first Media is used, since one file was sent, and an empty list
                        // would throw here. The id is set on the caller's User only and is not
                        // saved to the server until updateUserInfo runs.
                        child.banner = t[0].media_id
                        view.initBannerImage(child)
                    }

                    override fun failed(message: String, call: Call<List<Media>>) {
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }

    fun uploadAvatar(child: User, filePath: String) {
        val files: MutableList<String> = arrayListOf(filePath)
        // Same flow as uploadBanner, but the media id goes into avatar_id and the avatar view is
        // refreshed.
        RxQiniu.THIS.uploadFile("avatar", files, false)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.compose(view.baseActivity.bindToLifecycle<List<Media>>())
                ?.subscribe(object : DataCallback<List<Media>>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: List<Media>, response: Response<*>) {
                        view.dismissDialog()
                        view.showToast(view.baseActivity.getString(R.string.hint_update_success))
                        child.avatar_id = t[0].media_id
                        view.initAvatar(child)
                    }

                    override fun failed(message: String, call: Call<List<Media>>) {
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }

    fun updateUserInfo(child: User) {
        // The server update runs first. The doOnNext then writes the child into OrgCache on an IO
        // thread before the result moves to the main thread, so the cache already holds the edit
        // when the refresh event below is posted.
        UserService.THIS.updateUserInfo(child)
                ?.observeOn(Schedulers.io())
                ?.doOnNext {
                    OrgCache.THIS.updateUserCache(arrayListOf(child))
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : DataCallbackWithError<User, ChildSameNameError>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: User, response: Response<*>) {
                        view.dismissDialog()
                        view.showToast(MainApplication.getInstance().getString(R.string.hint_update_success))
                        // Tells subscribers to reload user data, which now includes this edit.
                        EventBus.getDefault().post(EventMessage("cache.user.refresh"))
                        // Handler() binds to the main looper because this callback runs on the
                        // main thread, and the page closes 500 ms after the toast.
                        Handler().postDelayed({
                            view.finishPage()
                        }, 500)
                    }

                    override fun failed(message: String, call: Call<User>) {
                        view.dismissDialog()
                        view.showToast(message)
                    }

                    // Only error code 100 shows a message; for any other code the dialog just
                    // closes.
                    override fun error(code: Int, error: com.altavio.modules.network.error.Error<ChildSameNameError>?) {
                        view.dismissDialog()
                        // 100: another child already has this name
                        if (error?.code == 100) {
                            view.showToast(MainApplication.getInstance().getString(R.string.error_same_name))
                        }
                    }
                })
    }

}
