/*
 * Exposes parent account binding and phone-change calls as RxJava Observables over a Retrofit
 * AccountModel. bind, postBind and getMagnetQRCode go through RxApi.createApi, hop to the io
 * scheduler to convert the response into UI data, then switch back to the Android main thread.
 * bind casts the converted list to ArrayList, and postBind reduces its result to a nullable id.
 * deleteUnbind wires its own chain, treats success as a no-content body and retries up to five
 * times through RetryFunction. Changing a phone number takes two calls: the verified credential's
 * id is what putChangePhoneCredential takes.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.AccountModel
import com.altavio.modules.network.param.PhoneCredentialParam
import com.altavio.modules.network.param.WeiXinOrMagnetBindParam
import com.altavio.modules.network.response.PhoneCredentialResponse
import com.altavio.modules.network.rx.ResponseFunction
import com.altavio.modules.network.rx.RetryFunction
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.account.ui.AccountBindData
import com.altavio.modules.pojo.account.ui.MagnetQRCode
import com.altavio.utils.LetuUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * 家长个人账户和绑定相关接口
 */
object AccountService {
    /**
     * Created once on first access of the object and reused by every call here.
     */
    private val mAccountModel : AccountModel = RetrofitHelper.create("https://api.campus.example", AccountModel::class.java)

    /**
     * [bind] 获取绑定列表
     * [postBind] 投递绑定
     * [deleteUnbind] 删除已绑定账号
     * [getMagnetQRCode] 获取 WeChat 磁铁二维码
     */

    /**
     * 获取家长个人账号绑定列表
     */
    fun bind() : Observable<ArrayList<AccountBindData>> =
            RxApi.createApi(mAccountModel.bind())
                    .observeOn(Schedulers.io())
                    .map { it.map { it.toAccountBindData() } as ArrayList<AccountBindData> }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 微信绑定帐号
     */
    fun postBind(weiXinBindParam: WeiXinOrMagnetBindParam) : Observable<Int?> =
            RxApi.createApi(mAccountModel.postBind(weiXinBindParam))
                    .observeOn(Schedulers.io())
                    .map { it.toBindWeiXinData()?.id }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 取消绑定微信
     */
    fun deleteUnbind(bindId: Int) : Observable<ResponseBody> =
            mAccountModel.deleteUnbind(bindId)
                    .subscribeOn(Schedulers.io())
                    .map(ResponseFunction.NoContentResponseFunction())
                    .retry(5, RetryFunction())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 获取WeChat磁铁二维码
     */
    fun getMagnetQRCode() : Observable<MagnetQRCode> =
            RxApi.createApi(mAccountModel.postMagnetQRCode())
                    .observeOn(Schedulers.io())
                    .map { it.toMagnetQRCode() }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 校验手机号码和验证码是否正确并返回credential
     */
    fun checkPhoneNumberAndCreateCredential(globalPrefix: String, phoneNum: String, verifyCode: String) : Observable<PhoneCredentialResponse> {
        val param = PhoneCredentialParam()
        // app_name is the current build role in lower case, so the request is tagged with
        // whichever app variant is running.
        param.app_name = LetuUtils.getCurrentBuildRole().toLowerCase()
        param.code = verifyCode
        param.phone_number = phoneNum
        param.global_prefix = globalPrefix
        // The phone number, prefix and code are sent as given; nothing is checked before the
        // request.
        val observable = mAccountModel.checkPhoneNumberAndCreateCredential(param)
        return RxApi.createApi(observable)
    }

    /**
     * 使用 credential_id 更换用户手机号码
     */
    fun putChangePhoneCredential(credentialId: Int) : Observable<ResponseBody> {
        val observable = mAccountModel.putChangePhoneCredential(credentialId)
        // Uses the no-content variant, so success yields a raw ResponseBody rather than a parsed
        // object.
        return RxApi.createNoContentResponseApi(observable)
    }
}
