/*
 * Loads a student's lesson order records page by page for a paging view. Refreshing always asks
 * for page 1, while loading more asks for whatever page the caller passes, so the caller tracks
 * the page number and the presenter keeps no state. Both requests are tied to the view's activity
 * lifecycle. On success the view stops its busy indicator, updates whether more can load from
 * has_more_results, then gets the results.
 */
package com.altavio.modules.view.common.lesson.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.pojo.lesson.ui.LessonOrderRecordItem
import com.altavio.modules.service.LessonService
import com.altavio.modules.view.common.lesson.ui.ILessonOrderRecordView
import retrofit2.Call
import retrofit2.Response

class LessonOrderRecordPresenter(val view: ILessonOrderRecordView) {

    /**
     * Always requests page 1. On failure the refresh indicator is stopped before the message
     * toast, so the list never stays stuck refreshing.
     */
    fun refreshOrders(studentId: Int?, schoolId: Int?) {
        LessonService.getLessonOrderRecords(studentId, schoolId, 1)
                .compose(view.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<PagingResponse<LessonOrderRecordItem>>() {
                    override fun successful(t: PagingResponse<LessonOrderRecordItem>, response: Response<*>?) {
                        view.setRefreshing(false)
                        view.setLoadMoreEnable(t.has_more_results)
                        view.onRefreshData(t.results)
                    }

                    override fun failed(message: String?, call: Call<PagingResponse<LessonOrderRecordItem>>?) {
                        view.setRefreshing(false)
                        view.showToast(message)
                    }

                })
    }

    /**
     * The caller supplies the page number to fetch. Whether the request succeeds or fails,
     * loadMoreComplete is called first so the view can accept another load-more.
     */
    fun loadMoreOrders(page: Int, studentId: Int?, schoolId: Int?) {

        LessonService.getLessonOrderRecords(studentId, schoolId, page)
                .compose(view.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<PagingResponse<LessonOrderRecordItem>>() {
                    override fun successful(t: PagingResponse<LessonOrderRecordItem>, response: Response<*>?) {
                        view.loadMoreComplete()
                        view.setLoadMoreEnable(t.has_more_results)
                        view.onLoadMoreData(t.results)
                    }

                    override fun failed(message: String?, call: Call<PagingResponse<LessonOrderRecordItem>>?) {
                        view.loadMoreComplete()
                        view.showToast(message)
                    }

                })
    }
}
