/*
 * Wraps the absence API in RxJava Observables: each call builds a request, hands it to the
 * Retrofit-created AbsenceModel, and returns a stream that runs once subscribed. getAbsences and
 * handleAbsence build their chains themselves, mapping through ResponseFunction, subscribing on
 * the io scheduler and delivering on the Android main thread. The other calls leave that wiring to
 * RxApi.createApi. getAbsences reads the role and school from UserCache on every call, so its
 * query depends on the cached user state at that moment.
 */
package com.altavio.modules.service

import com.altavio.constant.C
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.AbsenceModel
import com.altavio.modules.network.param.AbsenceCancelParam
import com.altavio.modules.network.param.AbsenceCreateParam
import com.altavio.modules.network.response.AbsenceDetailResponse
import com.altavio.modules.network.response.AbsenceDurationResponse
import com.altavio.modules.network.rx.ResponseFunction
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.absence.response.AbsenceDataResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 请假、用假相关的接口服务
 */
object AbsenceService {
    /**
     * One proxy is created on first access of the object and shared by every call below.
     */
    private val mAbsenceModel: AbsenceModel = RetrofitHelper.create("https://api.campus.example", AbsenceModel::class.java)

    /**
     * [getAbsencesByClassId] 获取ClassId相关的请假列表
     * [getAbsencesByStudentId] 获取StudentId相关的请假列表
     * [getAbsencesByStatus] 获取特定状态下的请假列表
     */
    fun getAbsences(page: Int, isExpired: Int, classId: Int, studentId: Int, statuses: String) : Observable<AbsenceDataResponse> {
        val isParent = UserCache.THIS.currentRoleIsParent()
        // Parents send the school id "0" instead of a real school; every other role sends the
        // cached current school.
        val currentSchoolId = if(isParent) "0" else UserCache.THIS.getCurrentSchool()
        // The filters are exclusive and checked in order. A nonzero classId wins over studentId,
        // and statuses is used only when both are 0. For example, classId=5 with studentId=7
        // queries by class only and ignores statuses.
        return when {
            classId != 0 -> {
                mAbsenceModel.getAbsencesByClassId(page, currentSchoolId, isExpired, classId, C.Page.PAGE_SIZE, 1)
                        .map(ResponseFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
            }
            studentId != 0 -> {
                mAbsenceModel.getAbsencesByStudentId(page, currentSchoolId, isExpired, studentId.toString(), C.Page.PAGE_SIZE, 1)
                        .map(ResponseFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
            }
            else -> {
                // The status query goes out as a loose key/value map, so only the keys put here
                // reach the server.
                val map = hashMapOf<String, String>()
                map["page"] = page.toString()
                map["school_id"] = currentSchoolId
                map["page_size"] = C.Page.PAGE_SIZE.toString()
                map["statuses"] = statuses
                // is_expired is included only when it is 0; any other value leaves the key out of
                // the query entirely.
                if(isExpired == 0) {
                    map["is_expired"] = isExpired.toString()
                }
                mAbsenceModel.getAbsencesByStatus(map)
                        .map(ResponseFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
            }
        }
    }

    /**
     * 批准或拒绝请假申请
     */
    fun handleAbsence(absentId: Int, status: String, opinion: String) : Observable<Absence> {
        // The body carries only the new status and the opinion text; the absence itself is
        // addressed by absentId in the call.
        val body = AbsenceModel.AbsenceHandleBody()
        body.status = status
        body.opinion = opinion
        return mAbsenceModel.handleAbsences(absentId, body)
                .map(ResponseFunction())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    /**
     * 获取用假时长
     */
    fun getAbsenceDuration(childId: Int, schoolId: Int) : Observable<AbsenceDurationResponse> {
        val observable = mAbsenceModel.getAbsenceDuration(childId, schoolId)
        return RxApi.createApi(observable)
    }

    /**
     * 创建用假
     */
    fun createAbsence(param: AbsenceCreateParam) : Observable<Absence> {
        val observable = mAbsenceModel.createAbsence(param)
        return RxApi.createApi(observable)
    }

    /**
     * 取消用假申请
     */
    fun cancelAbsence(absenceId: Int): Observable<Absence> {
        // The cancel request sends a freshly constructed param object with no fields set,
        // alongside the id.
        val param = AbsenceCancelParam()
        val observable = mAbsenceModel.cancelAbsence(absenceId, param)
        return RxApi.createApi(observable)
    }

    /**
     * 获取家长用假历史，需要用到childId，子系统叫用假
     */
    fun getParentAbsenceHistory(childId: Int, schoolId: Int): Observable<PagingResponse<Absence>> {
        // The childId is sent as a string, and 90 is a fixed argument here rather than something
        // the caller chooses.
        return RxApi.createApi(mAbsenceModel.getParentAbsenceHistory(childId.toString(), 90, schoolId))
    }

    /**
     * 获取请假 / 用假详情
     */
    fun getAbsenceById(absenceId: Int) : Observable<AbsenceDetailResponse> {
        val observable = mAbsenceModel.getAbsenceById(absenceId)
        return RxApi.createApi(observable)
    }
}
