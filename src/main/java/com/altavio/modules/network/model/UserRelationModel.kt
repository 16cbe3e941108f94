/*
 * Declares Retrofit calls that link a user to a child by invite code and change a user relation's
 * role, guardian, name and permissions. The name call and the four permission calls all PATCH the
 * same user_relation/{relation_id}/ path, each with a body class holding one property, so a
 * request carries only that field. Role uses PUT on a role subpath, and setting a guardian POSTs
 * to a path keyed by the child id instead of the relation id.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.invite.response.FollowChildrenWithCodeResponse
import com.altavio.modules.pojo.org.UserRelation
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserRelationModel {

    /**
     * All three properties are Strings defaulting to empty, and kii_code carries the invite code
     * used by followChildrenWithCode.
     */
    class FollowChildrenWithCodeParam {
        var kii_code = ""
        var relation_name = ""
        var relation_type = ""
    }

    /**
     * 使用邀请码关注孩子
     */
    @PATCH("/org/api/v1/invitation/kith/code/")
    fun followChildrenWithCode(@Body params: FollowChildrenWithCodeParam): Observable<Response<FollowChildrenWithCodeResponse>>

    /**
     * role defaults to 0 when the class is built without an argument.
     */
    class UpdateUserRelationRoleParams(var role: Int = 0)

    /**
     * 更新角色
     */
    @PUT("/org/api/v1/user_relation/{relation_id}/role/")
    fun updateUserRelationRole(@Path("relation_id") id: Int, @Body param: UpdateUserRelationRoleParams): Observable<Response<UserRelation>>

    class UpdateUserRelationAsGuardian(var guardian_id: Int = 0)

    /**
     * 设置监护人
     */
    @POST("/org/api/v1/user/{child_id}/guardian/")
    fun updateUserRelationAsGuardian(@Path("child_id") child_id: Int, @Body param: UpdateUserRelationAsGuardian): Observable<Response<UserRelation>>

    class UpdateUserRelationRelationName(var relation_name: String = "")

    /**
     * 配置关系名称
     */
    @PATCH("/org/api/v1/user_relation/{relation_id}/")
    fun updateUserRelationName(@Path("relation_id") id: Int, @Body param: UpdateUserRelationRelationName): Observable<Response<UserRelation>>

    /**
     * Unlike the classes above, this permission flag and the ones below have no default, so each
     * must be passed at construction.
     */
    class UpdateUserRelationCanAddRecord(var can_add_record: Boolean)

    /**
     * 修改权限 我是否针对该学生, 有无添加课程记录的权限
     */
    @PATCH("/org/api/v1/user_relation/{relation_id}/")
    fun updateUserRelationCanAddRecord(@Path("relation_id") id: Int, @Body param: UpdateUserRelationCanAddRecord): Observable<Response<UserRelation>>

    class UpdateUserRelationCanViewTeacherRecord(var can_view_teacher_record: Boolean)

    /**
     * 修改权限 我是否针对该学生, 有无看到其他老师的课程记录的权限
     */
    @PATCH("/org/api/v1/user_relation/{relation_id}/")
    fun updateUserRelationCanViewTeacherRecord(@Path("relation_id") id: Int, @Body param: UpdateUserRelationCanViewTeacherRecord): Observable<Response<UserRelation>>

    class UpdateUserRelationCanPickUpChild(var can_pickup_child: Boolean)

    /**
     * 修改权限 我是否针对该学生, 有无接送孩子的权限
     */
    @PATCH("/org/api/v1/user_relation/{relation_id}/")
    fun updateUserRelationCanPickUpChild(@Path("relation_id") id: Int, @Body param: UpdateUserRelationCanPickUpChild): Observable<Response<UserRelation>>

    class UpdateUserRelationCanCommentTeacherRecord(var can_comment_teacher_record: Boolean)

    /**
     * 修改权限 我是否针对该学生, 有无评论老师的课程记录的权限
     */
    @PATCH("/org/api/v1/user_relation/{relation_id}/")
    fun updateUserRelationCanCommentTeacherRecord(@Path("relation_id") id: Int, @Body param: UpdateUserRelationCanCommentTeacherRecord): Observable<Response<UserRelation>>


}
