/*
 * Sends a fire-and-forget request on the teacher-guide endpoint. The call is subscribed at once
 * and nothing is returned to the caller. Success is ignored and failures are only logged.
 */
package com.altavio.modules.service

import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.GuideModel
import com.altavio.modules.network.rx.RxApi
import com.orhanobut.logger.Logger

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

object GuideService {
    private var mGuideModel: GuideModel = RetrofitHelper.create("https://api.service.example", GuideModel::class.java)

    fun updateNeedTeacherGuide() {
        // The subscription is not kept, so the request cannot be cancelled from here.
        RxApi.createNoContentResponseApi(mGuideModel.updateNeedTeacherGuide()).subscribe(object : DataCallback<ResponseBody>() {
            override fun successful(t: ResponseBody?, response: Response<*>?) {}

            override fun failed(message: String?, call: Call<ResponseBody>?) {
                Logger.e(message)
            }
        })
    }

}
