/*
 * Retrofit endpoints for leave requests. They create a request, change its status to cancel it or
 * record a decision, list requests under various filters, and read details, duration and a paged
 * history. Four list calls hit the same path and differ only in which query parameters they send.
 * getAbsencesByStatus takes a free-form map, so any mix of those parameters can be sent.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.AbsenceCancelParam;
import com.altavio.modules.network.param.AbsenceCreateParam;
import com.altavio.modules.network.response.AbsenceDetailResponse;
import com.altavio.modules.network.response.AbsenceDurationResponse;
import com.altavio.modules.pojo.absence.response.Absence;
import com.altavio.modules.pojo.absence.response.AbsenceDataResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * cancelAbsence and handleAbsences PATCH the same status URL and differ only in body class.
 * Create, cancel, handle, duration and history use the /attendance/api/v1 prefix, while list and
 * detail use /v1/attendance.
 */
public interface AbsenceModel {
    //创建请假
    @POST("/attendance/api/v1/absence/")
    Observable<Response<Absence>> createAbsence(@Body AbsenceCreateParam absenceCreateParam);
    //取消请假
    @PATCH("/attendance/api/v1/absence/{absence_id}/status/")
    Observable<Response<Absence>> cancelAbsence(@Path("absence_id") int absence_id, @Body AbsenceCancelParam absenceCancelParam);
    //处理请假
    @PATCH("/attendance/api/v1/absence/{absent_id}/status/")
    Observable<Response<Absence>> handleAbsences(@Path("absent_id") int absent_id, @Body AbsenceHandleBody body);
    //请假列表
    @GET("/v1/attendance/absence/")
    Observable<Response<AbsenceDataResponse>> getAbsences(@Query("page") int page, @Query("school_id") String school_id, @Query("is_expired") int is_expired, @Query("page_size") int page_size, @Query("order_by_status") int order_by_status);

    //请假列表 传student_id
    @GET("/v1/attendance/absence/")
    Observable<Response<AbsenceDataResponse>> getAbsencesByStudentId(@Query("page") int page, @Query("school_id") String school_id, @Query("is_expired") int is_expired, @Query("user_ids") String user_id, @Query("page_size") int page_size, @Query("order_by_status") int order_by_status);

    //请假列表 传class_id
    @GET("/v1/attendance/absence/")
    Observable<Response<AbsenceDataResponse>> getAbsencesByClassId(@Query("page") int page, @Query("school_id") String school_id,
                                                                   @Query("is_expired") int is_expired, @Query("class_id") int class_id,
                                                                   @Query("page_size") int page_size, @Query("order_by_status") int order_by_status);

    //请假列表 传 Map<String, String> 和status
    @GET("/v1/attendance/absence/")
    Observable<Response<AbsenceDataResponse>> getAbsencesByStatus(@QueryMap Map<String, String> params);

    //请假详情
    @GET("/v1/attendance/absence/{absence_id}/")
    Observable<Response<AbsenceDetailResponse>> getAbsenceById(@Path("absence_id") int absence_id);

    //请假时长
    @GET("/attendance/api/v1/absence/duration/")
    Observable<Response<AbsenceDurationResponse>> getAbsenceDuration(@Query("user_id") int user_id, @Query("school_id") int school_id);

    /**
     * Unlike the other lists, results come wrapped in the generic PagingResponse. user_ids is one
     * string, so several students must be joined by the caller first.
     */
    @GET("/attendance/api/v1/absence/")
    Observable<Response<PagingResponse<Absence>>> getParentAbsenceHistory(@Query("user_ids") String student_id, @Query("page_size") int page_size, @Query("school_id") int school_id);

    /**
     * Body for handleAbsences; neither field is checked or limited on this side, so any string is
     * sent as given.
     */
    class AbsenceHandleBody {
        public String opinion;//判决意见
        public String status;//判决结果
    }
}
