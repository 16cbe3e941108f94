/*
 * Sets two parts of the campus table view's state from network calls bound to the hosting
 * activity's lifecycle. refreshMenu shows the menu only when the first page of a student's lesson
 * order records at a school is non-empty. refresh sets whether the school is bookable. On failure,
 * each call turns its feature off and shows the error message as a toast.
 */
package com.altavio.modules.view.parent.campus.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.pojo.lesson.ui.LessonOrderRecordItem
import com.altavio.modules.service.LessonService
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.parent.campus.ui.ICampusTableView

import retrofit2.Call
import retrofit2.Response

class CampusTablePresenter(val view: ICampusTableView) {

    fun refreshMenu(studentId: Int, schoolId: Int) {
        // Only page 1 is requested, and a single record on that page is enough to show the menu.
        LessonService.getLessonOrderRecords(
            studentId,
            schoolId,
            1
        ).compose(view.baseActivity.bindToLifecycle())
            .subscribe(object : DataCallback<PagingResponse<LessonOrderRecordItem>>() {
                override fun successful(
                    t: PagingResponse<LessonOrderRecordItem>,
                    response: Response<*>?
                ) {
                    if (t.results.isNotEmpty()) {
                        view.isShowMenu(true)
                    } else {
                        view.isShowMenu(false)
                    }
                }

                override fun failed(
                    message: String?,
                    call: Call<PagingResponse<LessonOrderRecordItem>>?
                ) {
                    view.isShowMenu(false)
                    view.showToast(message)
                }
            })
    }

    fun refresh(schoolId: Int) {
        SchoolService.THIS.getBookable(schoolId)
            .compose(view.baseActivity.bindToLifecycle())
            .subscribe(object : DataCallback<Boolean>() {
                override fun successful(bookable: Boolean?, response: Response<*>?) {
                    // A null result leaves the bookable state unchanged, whereas a failure forces
                    // it to false.
                    bookable?.let {
                        view.setBookable(it)
                    }
                }

                override fun failed(message: String?, call: Call<Boolean>?) {
                    view.setBookable(false)
                    view.showToast(message)
                }
            })
    }
}
