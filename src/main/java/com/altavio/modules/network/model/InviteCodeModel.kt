/*
 * Declares a Retrofit call that posts InviteCodeParams as the request body and emits the
 * InviteCodeResponse wrapped in a Retrofit Response.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.invite.response.InviteCodeResponse
import io.reactivex.Observable
import java.util.ArrayList
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface InviteCodeModel {
    /**
     * 获取学生的邀请码
     */
    @POST("/org/api/v1/invitation/kith/")
    fun getInviteCode(@Body params: InviteCodeParams): Observable<Response<InviteCodeResponse>>

    class InviteCodeParams {
        var is_guardian: Boolean = false
        // Starts as an empty list, so callers add the child ids before posting.
        var child_ids: ArrayList<Int> = ArrayList()
    }
}
