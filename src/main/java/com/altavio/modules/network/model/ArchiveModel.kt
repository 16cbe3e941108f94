/*
 * Declares Retrofit GETs for a user's concise archive and a teacher's staff info. Both are keyed
 * by a user id and a school id, but with the roles swapped: the archive takes the user in the path
 * and the school as a query, while staff info takes the school in the path and the user as a
 * query. The archive call also sends a free-form type string.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.archive.response.ArchiveResponse
import com.altavio.modules.pojo.archive.response.StaffInfoResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ArchiveModel {

    @GET("/white_book/v1/archives/users/{user_id}/concisely/")
    fun getArchive(@Path("user_id") userId: Int, @Query("school_id") schoolId: Int, @Query("type") type: String): Observable<Response<ArchiveResponse>>

    /**
     * 获取老师工作信息
     */
    @GET("/org/api/v1/school/{school_id}/staff-info/")
    fun getStaffInfo(@Path("school_id") schoolId: Int, @Query("user_id") userId: Int): Observable<Response<StaffInfoResponse>>
}
