/*
 * Declares the Retrofit calls for creating and editing a class, adding, removing and transferring
 * its members, and requesting class or school invite codes. Each nested class is a mutable request
 * body for the call declared after it. Each call returns an Observable of a Retrofit Response, so
 * nothing is sent until it is subscribed, and a non-2xx status arrives as an ordinary value that
 * callers must inspect themselves.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.invite.response.InviteCodeResponse
import com.altavio.modules.pojo.invite.response.InviteSchoolCodeResponse
import com.altavio.modules.pojo.klass.Member
import com.altavio.modules.pojo.org.OrgClass
import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface KlassModel {

    class CreateClassParam {
        var name: String = ""
        var logo: String = ""
        var school_id: Int = 0
        /**
         * Defaults to true, so a create request sends true unless the caller turns it off.
         */
        var self_join: Boolean = true
    }

    /**
     * 创建班级
     */
    @POST("/org/api/v1/class/")
    fun postCreateClass(@Body params: CreateClassParam): Observable<Response<OrgClass>>

    /**
     * Both properties have non-null defaults, so neither can be absent from the object, and one
     * left unset still holds an empty string when the patch is serialized.
     */
    class EditClassParam {
        var name: String = ""
        var logo: String = ""
    }

    /**
     * 编辑班级
     */
    @PATCH("/org/api/v1/class/{class_id}/")
    fun patchEditClass(@Path("class_id") classId: Int, @Body params: EditClassParam): Observable<Response<OrgClass>>

    class AddMember {
        var members: ArrayList<Member> = ArrayList()
    }

    /**
     * 添加成员
     */
    @POST("/org/api/v1/class/{class_id}/add_members/")
    fun postAddMembers(@Path("class_id") classId: Int, @Body params: AddMember): Observable<Response<List<OrgClass.ClassUser>>>

    class UserIds {
        var user_ids: ArrayList<Int> = ArrayList()
    }

    /**
     * 删除成员
     */
    @HTTP(method = "DELETE", path = "/org/api/v1/class/{class_id}/delete_members/", hasBody = true)
    fun deleteMembers(@Path("class_id") classId: Int, @Body userIds: UserIds): Observable<Response<ResponseBody>>

    /**
     * 老师退出班级
     */
    @PUT("/org/api/v1/class/{class_id}/quit/")
    fun putQuitClass(@Path("class_id") classId: Int): Observable<Response<ResponseBody>>

    class TransferClass {
        var user: Int = 0
    }

    /**
     * 老师转移班级
     */
    @PUT("/org/api/v1/class/{class_id}/transfer_creator/")
    fun putTransferClass(@Path("class_id") classId: Int, @Body params: TransferClass): Observable<Response<ResponseBody>>

    // 班级邀请码
    class QRInvite {
        // Posted to postInviteQrCode, where purpose is a free string passed through unchanged.
        var class_id: Int = 0
        var purpose: String = ""
    }

    /**
     * 班级邀请二维码
     */
    @POST("/org/api/v1/invitation/class/")
    fun postInviteQrCode(@Body params: QRInvite): Observable<Response<InviteCodeResponse>>

    // 学校邀请码
    class QRInviteSchool {
        var school_id: Int = 0
        var purpose: String = ""
    }
    /**
     * 学校邀请二维码
     */
    @POST("/attendance/api/v1/card/")
    fun postInviteSchoolQrCode(@Body params: QRInviteSchool): Observable<Response<InviteSchoolCodeResponse>>
}
