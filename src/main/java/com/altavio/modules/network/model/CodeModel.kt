/*
 * Groups Retrofit calls driven by a scanned or typed code: class, parent and school invitations,
 * teacher check codes, pickup status, card lookup and web login. Each returns an Observable of a
 * Retrofit Response, so HTTP status is visible and nothing is sent until subscription. Request
 * bodies are the nested param classes at the end. teacherAcceptClassInvitation and
 * parentAcceptClassInvitation hit the same PUT path and differ only in their body, where role
 * defaults to 1 for teachers and 0 for parents.
 */
package com.altavio.modules.network.model

import com.altavio.modules.network.rx.VoidFunction
import com.altavio.modules.pojo.checkcode.response.CheckCodePickUpChildrenResponse
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.code.response.CodeInviteKithResponse
import com.altavio.modules.pojo.code.response.CodeSchoolInvitationResponse
import com.altavio.modules.pojo.code.response.CodeTeacherCheckResponse
import com.altavio.modules.pojo.code.response.CodeVerifyResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getTeacherCheckCode sends user_ids as one string, so any list of ids has to be joined into a
 * string before the call. webLogin parses its reply as VoidFunction.VoidData, and the accept and
 * school invitation calls parse into Any, which leaves those bodies untyped. child_ids in
 * ParentAcceptClassInvitationParams and reason in TeacherAcceptClassInvitationParams have no
 * defaults, so they must be passed whenever those classes are constructed.
 */
interface CodeModel {

    /**
     * 通过邀请码获取班级邀请
     */
    @GET("/org/api/v1/invitation/class/")
    fun getClassInvitation(@Query("kii_code") code: String): Observable<Response<CodeClassInvitationResponse>>

    /**
     * 获取教师的校验码
     */
    @GET("/attendance/api/v1/school/{school_id}/card/")
    fun getTeacherCheckCode(@Path("school_id") schoolId: Int, @Query("purpose") purpose: String, @Query("user_ids") userIds: String): Observable<Response<ArrayList<CodeTeacherCheckResponse>>>

    /**
     * 教师接受班级邀请
     */
    @PUT("/org/api/v1/invitation/class/accept/")
    fun teacherAcceptClassInvitation(@Body params: CodeModel.TeacherAcceptClassInvitationParams): Observable<Response<Any>>

    /**
     * 家长接受班级邀请
     */
    @PUT("/org/api/v1/invitation/class/accept/")
    fun parentAcceptClassInvitation(@Body params: CodeModel.ParentAcceptClassInvitationParams): Observable<Response<Any>>

    /**
     * 扫码网页登录
     */
    @PATCH("/org/sso/login/qrcode/{code}/")
    fun webLogin(@Path("code") code: String): Observable<Response<VoidFunction.VoidData>>

    /**
     * 获取签退信息
     */
    @GET("/attendance/api/v1/dailystate/pickup_children_status/")
    fun getMyPickUpChildren(@Query("code") code: String): Observable<Response<CheckCodePickUpChildrenResponse>>

    /**
     * 获取家长邀请码信息
     */
    @GET("/org/api/v1/invitation/kith/")
    fun getInviteCodeInfo(@Query("kii_code") code: String): Observable<Response<ArrayList<CodeInviteKithResponse>>>

    /**
     * 校验家长邀请码
     */
    @POST("/kii/api/v1/invite_code/verify/")
    fun inviteCodeVerify(@Body params: CodeModel.InviteCodeVerifyParams): Observable<Response<CodeVerifyResponse>>

    /**
     * 园长邀请 接受园长教职工邀请码
     */
    @PATCH("/org/api/v1/invitation/school/")
    fun schoolInvitation(@Body body: CodeModel.SchoolInvitationParams): Observable<Response<Any>>

    /**
     * 根据码获取卡片信息
     */
    @GET("/attendance/api/v1/card/{code}/")
    fun getSchoolInvitation(@Path("code") code: String): Observable<Response<CodeSchoolInvitationResponse>>

    /**
     * 校验邀请码参数
     */
    class InviteCodeVerifyParams(
            var code: String = ""
    )

    /**
     * 家长邀请 输入校验码
     */
    class ParentAcceptClassInvitationParams(
            var kii_code: String = "",
            var role : Int = 0,
            var child_ids: Array<Int>
    )

    /**
     * 教职工邀请 输入校验码
     */
    class TeacherAcceptClassInvitationParams(
            var kii_code: String = "",
            var role: Int = 1,
            var reason: String
    )

    /**
     * 园长邀请 输入邀请码
     */
    class SchoolInvitationParams(
            var kii_code: String = ""
    )
}
