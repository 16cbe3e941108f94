/*
 * Drives the account-binding screen by sending requests through AccountService and UserService and
 * reporting the outcome back to the IAccountView. Each public method shows a loading dialog,
 * starts one request tied to the view's activity lifecycle with bindToLifecycle, and closes the
 * dialog first in both callbacks. A non-null result goes to a view method specific to that action,
 * and a non-null error message goes to showError. patchUser is the only chained flow: it first
 * resolves an avatar id, uploading a new image only when AccountDataControl reports a change, then
 * sends the profile patch.
 */
package com.altavio.modules.view.common.account.presenter

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.param.UserPatchParam
import com.altavio.modules.network.param.WeiXinOrMagnetBindParam
import com.altavio.modules.pojo.account.ui.AccountBindData
import com.altavio.modules.pojo.account.ui.MagnetQRCode
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.AccountService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.account.AccountDataControl
import com.altavio.modules.view.common.account.ui.IAccountView
import com.altavio.utils.RxQiniu

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

/**
 * 《账号绑定主页面逻辑处理类》
 */
class AccountPresenter(accountView: IAccountView) {

    /**
     * Every callback in this class reports to this view; it is assigned once in init and not
     * changed afterwards.
     */
    private lateinit var mAccountView: IAccountView

    init {
        mAccountView = accountView
    }

    /**
     * 从服务器获取绑定的账号信息
     */
    fun bind() {
        // The dialog opens before the request, and each callback below closes it before checking
        // the result.
        mAccountView.showLoadingDialog()
        AccountService.bind()
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<ArrayList<AccountBindData>>() {
                    override fun successful(t: ArrayList<AccountBindData>?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        // A null list closes the dialog but leaves the screen unchanged and shows
                        // no error.
                        if (t == null) return
                        mAccountView.getBindDataList(t)
                    }
                    override fun failed(message: String?, call: Call<ArrayList<AccountBindData>>) {
                        mAccountView.dismissDialog()
                        // A failure without a message closes the dialog silently; the same rule
                        // holds in every failed callback here.
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }

    /**
     * 修改用户信息、头像
     * @param userPatchParam 修改内容参数
     */
    fun patchUser(userPatchParam: UserPatchParam) {
        // With no cached profile the method returns before the dialog opens, so nothing is sent
        // and the view gets no feedback.
        val user = OrgCache.THIS.getMyProfile() ?: return

        mAccountView.showLoadingDialog()

        // 头像 id 可能需要修改
        val avatar_src: Observable<String>
        // Only a changed avatar triggers an upload; otherwise the cached id is reused so the patch
        // still carries an avatar id.
        if (AccountDataControl.isAvatarChanged()) {
            // 上传图片
            avatar_src = RxQiniu.THIS.uploadFile("avatar", arrayListOf(AccountDataControl.avatarFilePath), false)
                    .map { mediaModels ->
                        if (mediaModels.isEmpty()) throw IllegalAccessException()
                        // The upload list holds a single path, so only the first returned media id
                        // is used. An empty result throws, ending the chain with an error before
                        // the patch is sent.
                        mediaModels[0].media_id
                    }
        } else {
            avatar_src = Observable.just(user.avatar_id)
        }

        // 修改请求
        avatar_src.flatMap { avatar ->
            userPatchParam.avatar_id = avatar
            // The resolved id is written into the caller's param object, so the caller's instance
            // is changed as a side effect. The upload and the patch are subscribed on the io
            // scheduler and observed on the main thread, because the callbacks update the view.
            UserService.THIS.patchUserInfo(user.id, userPatchParam)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<User>() {
                    override fun successful(t: User?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        if (t == null) return
                        // The user object returned by the server is passed to the view.
                        mAccountView.refreshSuccesss(t)
                    }

                    override fun failed(message: String?, call: Call<User>) {
                        mAccountView.dismissDialog()
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }

    /**
     * 绑定微信
     * @param weiXinBindParam 需要发送至服务器的参数
     */
    fun postBindWeiXin(weiXinBindParam: WeiXinOrMagnetBindParam) {
        mAccountView.showLoadingDialog()
        // WeChat and magnet binding both call AccountService.postBind; only the view method given
        // the returned Int differs.
        AccountService.postBind(weiXinBindParam)
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<Int>() {
                    override fun successful(t: Int?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        if (t == null) return
                        mAccountView.bindWeiXinSuccess(t.toInt())
                    }
                    override fun failed(message: String?, call: Call<Int>) {
                        mAccountView.dismissDialog()
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }

    /**
     * 解绑微信
     * @param bindId 绑定 id
     */
    fun deleteUnBindWeiXin(bindId: Int) {
        mAccountView.showLoadingDialog()
        AccountService.deleteUnbind(bindId)
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<ResponseBody>() {
                    override fun successful(t: ResponseBody?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        // Success does not depend on the body, so the view is told to unbind even
                        // when the body is null.
                        mAccountView.unbindWeiXin()
                    }
                    override fun failed(message: String?, call: Call<ResponseBody>) {
                        mAccountView.dismissDialog()
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }

    /**
     * 绑定磁条卡
     * @param magnetBindParam 需要发送至服务器的参数
     */
    fun postBindMagnet(magnetBindParam: WeiXinOrMagnetBindParam) {
        mAccountView.showLoadingDialog()
        // This is the same request as postBindWeiXin, but its result is routed to
        // bindMagnetSuccess.
        AccountService.postBind(magnetBindParam)
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<Int>() {
                    override fun successful(t: Int?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        if (t == null) return
                        mAccountView.bindMagnetSuccess(t.toInt())
                    }
                    override fun failed(message: String?, call: Call<Int>) {
                        mAccountView.dismissDialog()
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }

    /**
     * 解绑磁条卡
     * @param bindId 绑定 id
     */
    fun deleteUnBindMagnet(bindId: Int) {
        mAccountView.showLoadingDialog()
        // This calls the same unbind request as deleteUnBindWeiXin, keyed only by bindId; only the
        // success callback differs.
        AccountService.deleteUnbind(bindId)
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<ResponseBody>() {
                    override fun successful(t: ResponseBody?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        mAccountView.unbindMagnet()
                    }
                    override fun failed(message: String?, call: Call<ResponseBody>) {
                        mAccountView.dismissDialog()
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }

    /**
     * 获取磁条卡二维码信息，并交给页面打开
     */
    fun getMagnetQRCode() {
        mAccountView.showLoadingDialog()
        AccountService.getMagnetQRCode()
                .compose(mAccountView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<MagnetQRCode>() {
                    override fun successful(t: MagnetQRCode?, response: Response<*>) {
                        mAccountView.dismissDialog()
                        if (t == null) return
                        // The whole MagnetQRCode object is handed to the view, which decides what
                        // to open from it.
                        mAccountView.openUri(t)
                    }
                    override fun failed(message: String?, call: Call<MagnetQRCode>) {
                        mAccountView.dismissDialog()
                        if (message == null) return
                        mAccountView.showError(message)
                    }
                })
    }
}
