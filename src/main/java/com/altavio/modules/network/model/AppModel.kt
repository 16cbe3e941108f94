/*
 * Declares two Retrofit GETs for feature lists: a general one with no parameters, and a teacher
 * one scoped by a school_id query value. The two calls parse their replies into different element
 * types.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.app.response.AppInfoResponse
import com.altavio.modules.pojo.app.response.AppResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface AppModel {

    @GET("/bop/v1/features/main/")
    fun getMainApps(): Observable<Response<ArrayList<AppResponse>>>

    @GET("/bop/v1/features/main/teacher/")
    fun getTeacherMainApps(@Query("school_id") schoolId: Int): Observable<Response<ArrayList<AppInfoResponse>>>
}
