/*
 * Fetches home-screen app lists as Observables through RxApi.createApi over a Retrofit AppModel.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.AppModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.app.response.AppInfoResponse
import com.altavio.modules.pojo.app.response.AppResponse

import io.reactivex.Observable

/**
 * 获取app的相关信息
 */
object AppService {
    private val appModel: AppModel = RetrofitHelper.create("https://api.campus.example", AppModel::class.java)

    /**
     * This list is unscoped: no school or role is passed.
     */
    fun getMainApps() : Observable<ArrayList<AppResponse>> {
        val observable = appModel.getMainApps()
        return RxApi.createApi(observable)
    }

    /**
     * 获取教师端主页/更多的应用信息
     */
    fun getTeacherMainApps() : Observable<ArrayList<AppInfoResponse>> {
        // The teacher list is scoped to the school that UserService reports as current when the
        // call is made.
        val observable = appModel.getTeacherMainApps(UserService.THIS.currentSchoolId)
        return RxApi.createApi(observable)
    }
}
