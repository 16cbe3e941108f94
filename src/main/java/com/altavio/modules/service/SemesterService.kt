/*
 * Reads today's status and the most recent semester for the current school, and saves a semester
 * by either creating it or updating it.
 */
package com.altavio.modules.service

import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.SemesterModel
import com.altavio.modules.network.param.SemesterParam
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.semester.Semester
import com.altavio.modules.pojo.semester.SemesterTodayStatus
import io.reactivex.Observable

object SemesterService {

    private val semesterModel = RetrofitHelper.create("https://api.service.example", SemesterModel::class.java)

    fun getSemesterTodayStatus(): Observable<SemesterTodayStatus> {
        return RxApi.createApi(semesterModel.getSemesterTodayStatus(UserCache.THIS.currentSchoolId))
    }

    fun getSemesterRecent(): Observable<Semester> {
        return RxApi.createApi(semesterModel.getSemesterRecent(UserCache.THIS.currentSchoolId))
    }

    /**
     * An id of 0 sends the semester to the create endpoint. Any other id is also passed as the
     * update target; for example, id 12 updates semester 12.
     */
    fun updateOrCreateSemester(param: SemesterParam): Observable<Semester> {
        return if (param.id == 0) {
            RxApi.createApi(semesterModel.createSemester(param))
        } else {
            RxApi.createApi(semesterModel.updateSemester(param, param.id))
        }
    }
}
