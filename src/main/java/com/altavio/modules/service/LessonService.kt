/*
 * Fetches lesson data for the current school and user and turns server responses into UI items for
 * lists and detail screens. Most methods pass a LessonModel call through RxApi, move to the IO
 * scheduler for conversion, then switch back to the Android main thread. The list methods build
 * LessonPagerItem lists, and the paged methods compute has_more_results from the total count and
 * the page number. Two methods return the raw API result with no conversion.
 */
package com.altavio.modules.service

import android.util.Pair
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.LessonModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.lesson.response.LessonDetailDataResponse
import com.altavio.modules.pojo.lesson.response.LessonTodayDataResponse
import com.altavio.modules.pojo.lesson.ui.LessonDetail
import com.altavio.modules.pojo.lesson.ui.LessonOrderRecordItem
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem
import com.altavio.modules.pojo.lesson.ui.LessonResidueHourItem
import com.altavio.utils.LetuUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

object LessonService {
    /**
     * Built once and shared by all methods; its base URL is fixed.
     */
    private val lessonModel = RetrofitHelper.create("https://api.schoolapp.example", LessonModel::class.java)

    /**
     * The range runs from today to three days later, both as yyyy-MM-dd strings. Calendar.add
     * carries past month and year ends. The raw Response is kept next to the converted items.
     */
    fun getNext4DaysLessons(): Observable<Pair<Response<ArrayList<Lesson>>, ArrayList<LessonPagerItem>>> {
        //从学校返回的时区来取时间
        var calendar = Calendar.getInstance(TimeZone.getTimeZone(LetuUtils.getSchoolConfig().timezone))
        var sdf = SimpleDateFormat("yyyy-MM-dd")
        // The formatter must use the school's zone too, or near midnight the device's default zone
        // could print a different day.
        sdf.timeZone = calendar.timeZone

        val start = sdf.format(calendar.time)
        calendar.add(Calendar.DAY_OF_MONTH,3)
        val end = sdf.format(calendar.time)

        // School id and profile id are read at call time; the map step turns only the lesson list
        // into pager items.
        return RxApi.createResponseApi(lessonModel.getLessons(UserService.THIS.currentSchoolId,OrgCache.THIS.myProfile.id,start,end))
                .observeOn(Schedulers.io())
                .map { pair -> Pair(pair.first,LessonPagerItem.LessonPagerFunction().apply(pair.second)) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getTodayLessons(): Observable<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>> {
        // The results are copied into a new ArrayList so that LessonPagerFunction can take them as
        // it does in the four-day method.
        return RxApi.createResponseApi(lessonModel.getTeacherLessons(UserService.THIS.currentSchoolId))
                .observeOn(Schedulers.io())
                .map { pair -> Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>(pair.first, LessonPagerItem.LessonPagerFunction().apply(ArrayList(pair.second.results))) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLessonDetail(lessonId:Int):Observable<LessonDetail>
    {
        return RxApi.createApi(lessonModel.getLessonDetail(lessonId))
                .observeOn(Schedulers.io())
                .map{
                    // The item gets both the result and the whole response, and convert() runs on
                    // the IO thread before the item is emitted.
                    val item = LessonDetail(it.result,it)
                    item.convert()
                    item
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Calls the same endpoint as getLessonDetail but returns the response unconverted and without
     * extra thread switches.
     */
    fun getLessonInfo(lessonId: Int):Observable<LessonDetailDataResponse>
    {
        return RxApi.createApi(lessonModel.getLessonDetail(lessonId))
    }

    fun getLessonOrderRecords(studentId:Int?,schoolId:Int?,page: Int):Observable<PagingResponse<LessonOrderRecordItem>>
    {
        return RxApi.createApi(lessonModel.getLessonOrderRecords(studentId,schoolId,true,page,C.Page.PAGE_SIZE))
                .observeOn(Schedulers.io())
                .map {
                    val paging = PagingResponse<LessonOrderRecordItem>()
                    // Treats page as 1-based. With a page size of 20, page 2 has shown 40 records,
                    // so a count of 45 means more remain and a count of 40 means none.
                    paging.has_more_results = it.count > (page * C.Page.PAGE_SIZE)
                    paging.results = ArrayList()
                    it.results.forEach { responseItem ->
                        val item = LessonOrderRecordItem(responseItem,it.schools)
                        item.convert()
                        paging.results!!.add(item)
                    }
                    paging
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLessonResidueHours(studentId: Int,schoolId: Int):Observable<Double>
    {
        return RxApi.createApi(lessonModel.getResidueLessonHours(studentId,schoolId))
                .observeOn(Schedulers.io())
                .map {
                    // The remaining hours are the balance plus the unused hours, so 3.5 and 2.0
                    // give 5.5.
                    it.balance + it.unused
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLessonResidueHoursRecords(studentId: Int, schoolId: Int,page: Int):Observable<PagingResponse<LessonResidueHourItem>>
    {
        // The 1 and "booked" arguments are fixed for every call; only the student, school and page
        // vary.
        return RxApi.createApi(lessonModel.getLessonHoursRecords(studentId,schoolId,1,"booked",page,C.Page.PAGE_SIZE))
                .observeOn(Schedulers.io())
                .map {
                    val response = PagingResponse<LessonResidueHourItem>()
                    response.has_more_results = it.count > (page * C.Page.PAGE_SIZE)
                    response.results = ArrayList()
                    it.results.forEach { record ->
                        val item = LessonResidueHourItem(record,it)
                        item.convert()
                        response.results!!.add(item)
                    }
                    response
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returned straight from RxApi, with no conversion and no further thread switching here.
     */
    fun getStudentCanBookLessons(studentId: Int,schoolId: Int):Observable<List<Lesson>>
    {
        return RxApi.createApi(lessonModel.getStudentCanBookLessons(studentId,schoolId))
    }
}
