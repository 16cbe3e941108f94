/*
 * Declares the school endpoints: listing a user's schools; reading a school's detail, config,
 * features and allowed actions; joining, quitting and recording the last used school; and handling
 * class invitations and join applications. Calls emit the full HTTP Response, so callers check the
 * status, and the ones returning Object or ResponseBody carry no typed result. getSchoolList and
 * getSchoolListByChildId build identical requests, and their boxed user argument is dropped from
 * the query when null. Three small nested classes serve as request bodies, each filled once
 * through its constructor.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.CampusItemParam;
import com.altavio.modules.network.param.HandleInvitationJoinClassParam;
import com.altavio.modules.network.param.HandleJoinSchoolParam;
import com.altavio.modules.network.param.LastSchoolParam;
import com.altavio.modules.network.response.SchoolSearchResponse;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolModuleConfig;
import com.altavio.modules.pojo.school.response.MySchoolResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * School - 校园相关
 */
public interface SchoolModel {
    /**
     * 获取当前用户所在的校园列表
     *
     * @param user
     * @return School's data is PagingResponse
     */
    @GET("/org/api/v1/school/")
    Observable<Response<PagingResponse<School>>> getSchoolList(
            @Query("user") Integer user);
    /**
     * 获取当前用户所在的校园列表
     *
     * @param user
     * @return School's data is PagingResponse
     */
    @GET("/org/api/v1/school/")
    Observable<Response<PagingResponse<School>>> getSchoolListObservable(
            @Query("user") Integer user,
            @Query("page_size")Integer page_size);
    /**
     * 获取家长校园列表
     *
     * @return School's data is PagingResponse
     */
    @GET("/org/api/v1/school/")
    Observable<Response<PagingResponse<School>>> getSchoolListByChildId(
            @Query("user") Integer userId);

    /**
     * 获取当前用户在校园中的可用操作
     *
     * @param school_id
     * @return School's data is SchoolModuleConfig
     */
    @GET("/org/api/v1/school/{school_id}/my_actions/")
    Observable<Response<List<SchoolModuleConfig>>> getSchoolModuleConfig(
            @Path("school_id") int school_id);

    /**
     * 获取校园的功能列表
     *
     * @param school_id
     * @return CampusItemParam 列表
     */
    @GET("/org/api/v1/school/{school_id}/features/")
    Observable<Response<List<CampusItemParam>>> getBookAble(
            @Path("school_id") int school_id);

    /**
     * 获取校园详情
     *
     * @param school_id [整型]: 校园ID
     * @param show_deleted [整型]: 是否显示已删除记录
     */
    @GET("/org/api/v1/school/{school_id}/")
    Observable<Response<School>> getSchoolDetail(
            @Path("school_id") int school_id,
            @Query("show_deleted") int showDelete);

    /**
     * 获取学校配置校园配置
     *
     * @param school_id
     * @return School.SchoolConfig
     */
    @GET("/org/api/v1/school/{school_id}/config/")
    Observable<Response<School.SchoolConfig>> getSchoolConfigById(
            @Path("school_id") int school_id);


    /**
     * 退出某一校园
     *
     * @param school_id [整型]: 校园ID
     */
    @PUT("/org/api/v1/school/{school_id}/quit/")
    Observable<Response<Object>> quitSchool(
            @Path("school_id") int school_id);

    /**
     * 更新当前用户最后使用校园设置
     *
     * @param school_id [整型]: 校园ID
     */
    @PATCH("/org/api/v1/user/last_school/")
    Observable<Response<Object>> updateLastSchool(
            @Body UpdateLastSchoolParams params);

    /**
     * Pairs with updateLastSchool and patchLastSchool, which both PATCH
     * /org/api/v1/user/last_school/ with different body types. This call takes no arguments and
     * returns one School.
     */
    @GET("/org/api/v1/user/my_last_school/")
    Observable<Response<School>> getLastSchoolWithConfig();


    /**
     * 搜索校园
     *
     * @param keyword 关键词
     */
    @GET("/schools/search/")
    Observable<Response<SchoolSearchResponse>> searchSchool(
            @Query("keyword") String keyword,
            @Query("page_size") int page_size);

    /**
     * 申请加入校园
     *
     * @param school_id 目标校园ID
     * @param reason    申请理由
     */
    @POST("/org/api/v1/school/join_application/")
    Observable<Response<Object>> sendJoinSchoolApplication(
            @Body JoinSchoolApplicationParams params);


    /**
     * 更新当前用户最后使用的校园
     *
     * @param param 学校参数
     */
    @PATCH("/org/api/v1/user/last_school/")
    Observable<Response<ResponseBody>> patchLastSchool(
            @Body LastSchoolParam param);

    @HTTP(method = "DELETE", path = "/org/api/v1/school/join_application/by_school/", hasBody = true)
    Observable<Response<ResponseBody>> deleteJoinSchoolApplying(
            @Body DeleteJoinSchoolApplyingParams params);

    /**
     * Returns one MySchoolResponse instead of the paged list that getSchoolList gives.
     */
    @GET("/org/api/v1/my_schools/")
    Observable<Response<MySchoolResponse>> getMySchools();


    /**
     * 获取老师邀请列表
     *
     * @param status 状态
     * @param app_name 角色
     */
    @GET("/org/api/v1/invitation/class/user/my/")
    Observable<Response<List<ClassInvitaion>>> getMyClassInvitations(
            @Query("status") String status,
            @Query("role") String app_name
    );

    /**
     * 处理老师邀请
     *
     * @param inv_class_user_id
     * @param param 处理
     */
    @PATCH("/org/api/v1/invitation/class/user/{inv_class_user_id}/status/")
    Observable<Response<ResponseBody>> handleInvitationJoinClass(
            @Path("inv_class_user_id") Integer inv_class_user_id,
            @Body HandleInvitationJoinClassParam param);

    /**
     * 处理用户加入学校申请
     *
     * @param application_id
     * @param param 处理
     */
    @PATCH("/org/api/v1/school/join_application/{application_id}/status/")
    Observable<Response<ResponseBody>> handleJoinSchool(
            @Path("application_id") Integer application_id,
            @Body HandleJoinSchoolParam param);

    /**
     * Body for updateLastSchool. It holds only the school id, which the constructor sets once.
     */
    class UpdateLastSchoolParams {
        int school_id;

        /**
         * The field is package-private with no setter here, so in this code only the constructor
         * sets the id.
         */
        public UpdateLastSchoolParams(int school_id) {
            this.school_id = school_id;
        }
    }

    /**
     * Body for deleteJoinSchoolApplying, sent inside the DELETE request.
     */
    class DeleteJoinSchoolApplyingParams {
        int school_id;

        public DeleteJoinSchoolApplyingParams(int school_id) {
            this.school_id = school_id;
        }
    }

    /**
     * Body for sendJoinSchoolApplication. The reason is not checked here, so null or empty text is
     * sent as given.
     */
    class JoinSchoolApplicationParams {
        int school_id;
        String reason;

        public JoinSchoolApplicationParams(int school_id, String reason) {
            this.school_id = school_id;
            this.reason = reason;
        }
    }
}
