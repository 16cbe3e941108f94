/*
 * Declares Retrofit GET calls for a school's lessons, lesson details, bookable lessons, purchase
 * records, remaining lesson hours and consumption records. All inputs travel as path segments or
 * query parameters. Every call returns an Observable of a Retrofit Response, so a non-2xx status
 * reaches subscribers as an ordinary value rather than an error. Paths mix the /v1/curriculum and
 * /curriculum/v1 prefixes, so each one is written out in full rather than shared.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.lesson.response.LessonConsumeRecordDataResponse
import com.altavio.modules.pojo.lesson.response.LessonDetailDataResponse
import com.altavio.modules.pojo.lesson.response.LessonPayRecordResponse
import com.altavio.modules.pojo.lesson.response.LessonResidueLessonHoursResponse
import com.altavio.modules.pojo.lesson.response.LessonTodayDataResponse
import io.reactivex.Observable
import java.util.ArrayList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Query values are sent as written. getLessons passes begin_at and end_at strings unformatted, so
 * callers build the date text. In getLessonOrderRecords a null student_id or school_id drops that
 * parameter from the URL, since Retrofit omits null query values. The paged calls take page and
 * page_size directly from the caller.
 */
interface LessonModel {
    /**
     * 获取老师的课程
     */
    @GET("/v1/curriculum/lessons/today/")
    fun getTeacherLessons(@Query("school_id") schoolId: Int): Observable<Response<LessonTodayDataResponse>>

    /**
     * 获取课程详情
     */
    @GET("/v1/curriculum/lessons/{lesson_id}/")
    fun getLessonDetail(@Path("lesson_id") lesson_id: Int): Observable<Response<LessonDetailDataResponse>>

    /**
     * 获取学生可预约的课程
     */
    @GET("/curriculum/v1/curriculum/student/")
    fun getStudentCanBookLessons(@Query("student_id") students: Int,
                                 @Query("school_id") schoolId: Int,
    ): Observable<Response<List<Lesson>>>

    /**
     * 时间段内的课程 (在日程上点课程使用)
     */
    @GET("/curriculum/v1/lessons/")
    fun getLessons(@Query("school_id") schoolId: Int,
                   @Query("teacher_id") teacher_id: Int,
                   @Query("begin_at") beginAt: String,
                   @Query("end_at") endAt: String,
    ): Observable<Response<ArrayList<Lesson>>>

    /**
     * 获取课程购买记录
     */
    @GET("/curriculum/v1/purchase/guardian/")
    fun getLessonOrderRecords(@Query("student_id") students: Int?,
                              @Query("school_id") schoolId: Int?,
                              @Query("show_disabled") show_disabled: Boolean,
                              @Query("page") page: Int,
                              @Query("page_size") page_size: Int
    ): Observable<Response<LessonPayRecordResponse>>


    /**
     * 获取剩余课时
     */
    @GET("/curriculum/v1/purchase/balance/")
    fun getResidueLessonHours(@Query("student_id") studentId: Int,
                              @Query("school_id") schoolId: Int,
    ): Observable<Response<LessonResidueLessonHoursResponse>>


    /**
     * 获取课程消耗记录
     */
    @GET("/curriculum/v1/booking/")
    fun getLessonHoursRecords(@Query("student_id") studentId: Int,
                              @Query("school_id") schoolId: Int,
                              @Query("finished") finished: Int,
                              @Query("status") status: String,
                              @Query("page") page: Int,
                              @Query("page_size") page_size: Int
    ): Observable<Response<LessonConsumeRecordDataResponse>>
}
