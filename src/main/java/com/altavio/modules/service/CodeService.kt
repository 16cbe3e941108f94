/*
 * Wraps the code-related endpoints of one Retrofit-built CodeModel as RxJava Observables, one
 * method per request, each passing a code string or a params object to RxApi.createApi. Some
 * methods reshape the result with map before returning it. All methods share the single codeModel
 * instance. getTeacherCheckCode also reads the current school id and profile id at call time.
 */
package com.altavio.modules.service

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.CodeModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.network.rx.VoidFunction
import com.altavio.modules.pojo.checkcode.response.CheckCodePickUpChildrenResponse
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.code.response.CodeInviteKithResponse
import com.altavio.modules.pojo.code.response.CodeSchoolInvitationResponse
import com.altavio.modules.pojo.code.response.CodeVerifyResponse

import io.reactivex.Observable

object CodeService {
    /**
     * Built once, when CodeService is first accessed, and shared by every request in this object.
     */
    private val codeModel: CodeModel =
        RetrofitHelper.create("https://api.service.example", CodeModel::class.java)

    fun verifyInviteCode(code: String): Observable<CodeVerifyResponse> =
            RxApi.createApi(codeModel.inviteCodeVerify(CodeModel.InviteCodeVerifyParams(code)))

    fun getInviteCodeInfo(code: String): Observable<ArrayList<CodeInviteKithResponse>> = RxApi.createApi(codeModel.getInviteCodeInfo(code))

    fun getClassInvitation(code: String): Observable<CodeClassInvitationResponse> = RxApi.createApi(codeModel.getClassInvitation(code))

    /**
     * childIds is copied into an array because the params object takes an Array, not the
     * ArrayList.
     */
    fun parentAcceptClassInvitation(code: String, role: Int, childIds: ArrayList<Int>): Observable<Any> {
        return RxApi.createApi(codeModel.parentAcceptClassInvitation(CodeModel.ParentAcceptClassInvitationParams(
                code,
                role,
                childIds.toTypedArray()
        )));
    }

    fun teacherAcceptClassInvitation(
            code: String, role: Int, reason: String
    ): Observable<Any> =
            RxApi.createApi(codeModel.teacherAcceptClassInvitation(
                    CodeModel.TeacherAcceptClassInvitationParams(
                            code, role, reason
                    )
            ))

    fun getMyPickUpChildren(code: String): Observable<ArrayList<CheckCodePickUpChildrenResponse.Status>> {
        // Callers get only the status list from the response, not the wrapper object.
        return RxApi.createApi(codeModel.getMyPickUpChildren(code)).map {it.status}
    }

    fun handleSchoolInvitation(code: String): Observable<VoidFunction.VoidData> {
        // The response body is dropped and replaced by a fresh VoidData, so subscribers get a
        // signal for each emission but no server data.
        return RxApi.createApi(codeModel.schoolInvitation(CodeModel.SchoolInvitationParams(code))).map {VoidFunction.VoidData()}
    }

    fun webLogin(code: String): Observable<VoidFunction.VoidData> = RxApi.createApi(codeModel.webLogin(code))


    /**
     * School id and profile id are read when this is called, not cached. The result is the first
     * entry's code, or "" when the list is empty; with two entries, only the first one's code is
     * returned.
     */
    fun getTeacherCheckCode(): Observable<String> =
            RxApi.createApi(codeModel.getTeacherCheckCode(
                    UserService.THIS.currentSchoolId,
                    "school2teacher_come_qrcode",
                    OrgCache.THIS.myProfile.id.toString()
            )).map { if (it.isEmpty()) "" else it[0].code }

    fun getSchoolInvitation(code: String): Observable<CodeSchoolInvitationResponse> {
        return RxApi.createApi(codeModel.getSchoolInvitation(code))
    }

}
