/*
 * Requests an invite code for a set of children, marked as guardian or not. The arguments go into
 * InviteCodeParams before the call.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.InviteCodeModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.invite.response.InviteCodeResponse

import io.reactivex.Observable

object InviteService {
    private val inviteModel: InviteCodeModel = RetrofitHelper.create("https://api.service.example", InviteCodeModel::class.java)

    fun getInviteCode(
            childIds: ArrayList<Int>,
            isGuardian: Boolean
    ): Observable<InviteCodeResponse> {
        // Fields are set on a fresh params object for each call, so no state is shared between
        // requests.
        val params = InviteCodeModel.InviteCodeParams()
        params.child_ids = childIds
        params.is_guardian = isGuardian
        return RxApi.createApi(inviteModel.getInviteCode(params))
    }
}
