/*
 * Drives a screen that shows a student's remaining lesson hours, the lessons they can still book,
 * and a paged list of hour records. A refresh chains three requests, each starting only after the
 * previous one emits: the hour count, then the bookable lesson titles, then the first record page.
 * Load-more fetches later pages. The currentPage counter is shared by both paths: a refresh resets
 * it, a load-more advances it, and a failed load-more rolls it back.
 */
package com.altavio.modules.view.common.lesson.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.pojo.lesson.ui.LessonResidueHourItem
import com.altavio.modules.service.LessonService
import com.altavio.modules.view.common.lesson.ui.ILessonResidueHourView
import com.altavio.utils.StringUtils
import retrofit2.Call
import retrofit2.Response

class LessonResidueHourPresenter(val view: ILessonResidueHourView) {

    /**
     * Last records page requested; it is 1 right after a refresh.
     */
    private var currentPage = 1

    fun refreshLessonResidueHour(studentId: Int, schoolId: Int) {
        currentPage = 1

        // residue hours, then bookable lesson titles, then the first page of records
        LessonService.getLessonResidueHours(studentId, schoolId)
                .compose(view.baseActivity.bindToLifecycle())
                .doOnNext { view.notifyResidueLessonHour(it.toInt()) }
                .flatMap {
                    // Joins the bookable titles with a blank line between them, so titles "A" and
                    // "B" become "A\n\nB".
                    LessonService.getStudentCanBookLessons(studentId, schoolId)
                            .map { StringUtils.join(it.map { it.title }.toTypedArray(), "\n\n") }
                }
                .doOnNext { view.notifyResidueLessons(it) }
                .flatMap {
                    // Reads currentPage, which this refresh has just reset to 1.
                    LessonService.getLessonResidueHoursRecords(studentId, schoolId, currentPage)
                }
                .subscribe(object : DataCallback<PagingResponse<LessonResidueHourItem>>() {
                    override fun successful(t: PagingResponse<LessonResidueHourItem>, response: Response<*>?) {
                        view.setRefreshing(false)
                        view.setLoadMoreEnable(t.has_more_results)
                        view.onRefreshData(t.results)
                    }

                    override fun failed(message: String, call: Call<PagingResponse<LessonResidueHourItem>>?) {
                        view.showToast(message)
                        view.setRefreshing(false)
                    }

                })
    }

    fun loadMoreLessonResidueHour(studentId: Int, schoolId: Int) {
        // The page is advanced before the request, and the failure handler checks this captured
        // copy.
        currentPage++
        val page = currentPage
        LessonService.getLessonResidueHoursRecords(studentId, schoolId, page)
                .subscribe(object : DataCallback<PagingResponse<LessonResidueHourItem>>() {
                    override fun successful(t: PagingResponse<LessonResidueHourItem>, response: Response<*>?) {
                        view.loadMoreComplete()
                        view.setLoadMoreEnable(t.has_more_results)
                        view.onLoadMoreData(t.results)
                    }

                    override fun failed(message: String?, call: Call<PagingResponse<LessonResidueHourItem>>?) {
                        // This rolls the page back only if no later call has changed it. For
                        // example, it goes from 1 to 2 and the request fails, so it returns to 1
                        // and the next load-more retries page 2. If a refresh reset it to 1
                        // meanwhile, 2 no longer matches and nothing changes.
                        if (currentPage == page) currentPage--
                        view.showToast(message)
                        view.loadMoreComplete()
                    }

                })
    }
}
