/*
 * Fetches student, teacher and staff archive data as Observables through RxApi.createApi. Every
 * request is scoped to UserCache's current school, read at the moment the call is made, so
 * switching schools changes what later calls return.
 */
package com.altavio.modules.service

import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.ArchiveModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.archive.response.ArchiveResponse
import com.altavio.modules.pojo.archive.response.StaffInfoResponse

import io.reactivex.Observable

/**
 * 档案相关的接口服务
 */
object ArchiveService {
    private val archiveModel: ArchiveModel = RetrofitHelper.create("https://api.campus.example", ArchiveModel::class.java)

    /**
     * 获取学生档案信息
     */
    fun getStudentArchive(studentId: Int) : Observable<ArchiveResponse> {
        // Student and teacher lookups share one endpoint and are told apart only by the type
        // string in the last argument.
        return RxApi.createApi(archiveModel.getArchive(studentId, UserCache.THIS.currentSchoolId, "student"))
    }

    /**
     * 获取教师档案信息
     */
    fun getTeacherArchive(teacherId: Int) : Observable<ArchiveResponse> {
        return RxApi.createApi(archiveModel.getArchive(teacherId, UserCache.THIS.currentSchoolId, "teacher"))
    }

    /**
     * 获取员工（教职工）信息
     */
    fun getStaffInfo(userId: Int) : Observable<StaffInfoResponse> {
        // Staff info uses a separate endpoint, and its arguments put the school id before the user
        // id.
        return RxApi.createApi(archiveModel.getStaffInfo(UserCache.THIS.currentSchoolId, userId))
    }
}
