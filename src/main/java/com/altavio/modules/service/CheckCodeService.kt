/*
 * Creates check codes and submits sign-outs with them over a Retrofit CheckCodeModel. createCard
 * builds its params in place, sends them through RxApi.createApi and reduces the response to its
 * code string. postSignOut builds its own chain: it runs on io, treats success as a no-content
 * body, retries up to five times with RetryFunction, and delivers on the Android main thread.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.CheckCodeModel
import com.altavio.modules.network.rx.ResponseFunction
import com.altavio.modules.network.rx.RetryFunction
import com.altavio.modules.network.rx.RxApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import okhttp3.ResponseBody

/**
 * 校验码服务
 */
object CheckCodeService {
    private val checkCodeModel : CheckCodeModel = RetrofitHelper.create("https://api.campus.example", CheckCodeModel::class.java)

    /**
     * 创建二维码/校验码
     */
    fun createCard(userIds: ArrayList<Int>): Observable<String> =
            RxApi.createApi(
                    CheckCodeModel.CreateCardParams()
                            .apply {
                                this.user_ids = userIds
                                // The purpose is fixed, so every card created here is the same
                                // kind no matter which users are passed.
                                this.purpose = "parent2child_checkin_qrcode"
                            }
                            .let { checkCodeModel.createCard(it) })
                    .map { it.code }

    /**
     * 通过校验码签退
     */
    fun postSignOut(childIds: ArrayList<Int>, code: String): Observable<ResponseBody> =
            checkCodeModel.postSignOut(
                    CheckCodeModel.CheckInParams()
                            .apply {
                                // The ids and code go into the body as given; an empty list or
                                // code is sent unchanged.
                                this.child_ids = childIds
                                this.code = code
                            })
                    .subscribeOn(Schedulers.io())
                    .map(ResponseFunction.NoContentResponseFunction())
                    .retry(5, RetryFunction())
                    .observeOn(AndroidSchedulers.mainThread())
}
