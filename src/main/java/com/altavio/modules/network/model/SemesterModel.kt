/*
 * Declares Retrofit calls to create and update a semester, fetch a school's most recent semester,
 * and fetch where today stands against its semester.
 */
package com.altavio.modules.network.model

import com.altavio.modules.network.param.SemesterParam
import com.altavio.modules.pojo.semester.Semester
import com.altavio.modules.pojo.semester.SemesterTodayStatus
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface SemesterModel {

    @POST("/org/api/v1/semester/")
    fun createSemester(@Body param: SemesterParam): Observable<Response<Semester>>

    @GET("/org/api/v1//school/{school_Id}/semester/recent/")
    fun getSemesterRecent(@Path("school_Id") schoolId: Int): Observable<Response<Semester>>

    @PUT("/org/api/v1/semester/{semester_id}/")
    fun updateSemester(@Body param: SemesterParam, @Path("semester_id") semesterId: Int): Observable<Response<Semester>>

    /**
     * 学期还未开始，已开始，已结束
     */
    @GET("/org/api/v1/school/{school_id}/semester/today/status/")
    fun getSemesterTodayStatus(@Path("school_id") schoolId: Int): Observable<Response<SemesterTodayStatus>>
}
