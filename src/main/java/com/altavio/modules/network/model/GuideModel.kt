/*
 * Declares one PUT to the user config endpoint whose default argument is a new NeedTeacherGuide
 * with need_teacher_guide false, so calling it with no argument sends false.
 */
package com.altavio.modules.network.model

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

interface GuideModel {

    @PUT("/org/api/v1/user/my_config/")
    fun updateNeedTeacherGuide(@Body param: NeedTeacherGuide = NeedTeacherGuide()): Observable<Response<ResponseBody>>

    class NeedTeacherGuide {
        var need_teacher_guide: Boolean = false
    }
}
