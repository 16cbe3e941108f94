/*
 * Declares one Retrofit GET that returns the current user's children's class info, scoped by a
 * school_id query value.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.classinfo.response.ChildrenClassInfoResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ChildrenClassInfoModel {

    @GET("/org/api/v1/my-children/classes/")
    fun getChildrenClassInfo(@Query("school_id") schoolId: Int): Observable<Response<ChildrenClassInfoResponse>>
}
