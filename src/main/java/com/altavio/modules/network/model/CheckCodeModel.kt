/*
 * Declares Retrofit calls for parent pickup: fetching the current user's pickup children, posting
 * a check-in with a code and child ids, and creating a card for a purpose and a set of users.
 * Request bodies are the nested param classes below.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.checkcode.response.CheckCodeCardResponse
import com.altavio.modules.pojo.checkcode.response.CheckCodePickUpChildrenResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CheckCodeModel {

    @GET("/org/api/v1/user/my_pickup_children/")
    fun getMyPickUpChildren(): Observable<Response<CheckCodePickUpChildrenResponse>>

    /**
     * 家长签退签到
     */
    @POST("/attendance/api/v1/dailystate/parent_pickup_checkin/")
    fun postSignOut(@Body params: CheckInParams): Observable<Response<ResponseBody>>

    @POST("/attendance/api/v1/card/")
    fun createCard(@Body params: CreateCardParams): Observable<Response<CheckCodeCardResponse>>

    /**
     * child_ids starts as an empty mutable list, so callers can add ids to it in place before
     * posting.
     */
    class CheckInParams {
        var code: String = ""
        var child_ids = kotlin.collections.ArrayList<Int>()
    }

    /**
     * Both fields are nullable and start null, so callers set only what they have.
     */
    class CreateCardParams {
        var purpose: String? = null
        var user_ids: kotlin.collections.ArrayList<Int>? = null
    }
}
