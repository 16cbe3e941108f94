/*
 * Loads pages of absence records for a view and lets the user approve or disapprove them. Refresh
 * and load-more share the currentPage counter: refresh resets it to 1 and load-more advances it.
 * Both turn the response's absences into list items, updating the user cache and the view's
 * load-more state along the way. Approve and disapprove send a decision through AbsenceService,
 * and disapprove first collects a reason in an input dialog. On success both post an unread-count
 * event and give the updated absence back to the view with its list position, while errors reach
 * the view as a toast through DataCallback's failed.
 */
package com.altavio.modules.view.common.absence.presenter

import android.app.Activity
import android.widget.EditText

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.event.message.MessageTeacherAbsenceUnreadCountEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.absence.response.AbsenceDataResponse
import com.altavio.modules.pojo.absence.ui.AbsenceLessonItem
import com.altavio.modules.pojo.absence.ui.AbsenceNormalItem
import com.altavio.modules.service.AbsenceService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.absence.ui.IAbsenceView
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class AbsencePresenter(private val mAbsenceView: IAbsenceView) {
    private var mDialog: MaterialDialog? = null
    /**
     * Page number of the most recent request. A refresh sets it to 1, and each load-more bumps it
     * before requesting, e.g. 1 → 2 → 3. A failed load-more steps it back, so the next attempt
     * asks for the same page again.
     */
    private var currentPage = 1

    fun refreshAbsence(isExpired: Int, classId: Int, studentId: Int, statuses: String) {
        this.currentPage = 1
        // Requests page 1 directly. The stream is composed with the activity's bindToLifecycle, so
        // it ends with that activity's lifecycle.
        AbsenceService.getAbsences(1, isExpired, classId, studentId, statuses)
                .compose(this.mAbsenceView.baseActivity.bindToLifecycle())
                .map { absenceDataResponse: AbsenceDataResponse ->
                    this@AbsencePresenter.mAbsenceView.setLoadMoreEnable(!StringUtils.isEmpty(absenceDataResponse.next))
                    // Users from the response are cached before any item is built.
                    UserService.THIS.updateUserCache(absenceDataResponse.users)
                    val dataList = arrayListOf<MultiItemEntity>()
                    // Only records labelled lesson or normal pass the filter. Records with any
                    // other label are dropped, so the list can be shorter than the page the server
                    // sent.
                    for (item in absenceDataResponse.absences
                            .filter { listOf("lesson", "normal").contains(it.obj_label) }) {
                        when (item.obj_label) {
                            "lesson" -> {
                                // Lesson items receive the whole response as well as the record.
                                // convert() runs before each item is added to the list.
                                val itemData = AbsenceLessonItem(item, absenceDataResponse)
                                itemData.convert()
                                dataList.add(itemData)
                            }
                            "normal" -> {
                                val itemData = AbsenceNormalItem(item)
                                itemData.convert()
                                dataList.add(itemData)
                            }
                            else -> {
                                val itemData = AbsenceNormalItem(item)
                                itemData.convert()
                                dataList.add(itemData)
                            }
                        }
                    }
                    dataList
                }.subscribe(object : DataCallback<List<MultiItemEntity>>() {
                    override fun successful(t: List<MultiItemEntity>, response: Response<*>?) {
                        // The refresh indicator is stopped on both success and failure.
                        this@AbsencePresenter.mAbsenceView.setRefreshing(false)
                        this@AbsencePresenter.mAbsenceView.onRefreshData(t)
                    }

                    override fun failed(message: String?, call: Call<List<MultiItemEntity>>?) {
                        this@AbsencePresenter.mAbsenceView.setRefreshing(false)
                        this@AbsencePresenter.mAbsenceView.showToast(message)
                    }
                })

    }

    fun loadMoreAbsence(isExpired: Int, classId: Int, studentId: Int, statuses: String) {
        // The counter is advanced before the request, so the call below asks for the new page.
        ++this.currentPage
        AbsenceService.getAbsences(currentPage, isExpired, classId, studentId, statuses)
                .compose(this.mAbsenceView.baseActivity.bindToLifecycle())
                .map { absenceDataResponse: AbsenceDataResponse ->
                    if (StringUtils.isNotEmpty(absenceDataResponse.next)) {
                        this@AbsencePresenter.mAbsenceView.loadMoreComplete()
                    } else {
                        this@AbsencePresenter.mAbsenceView.loadMoreEnd()
                    }
                    UserService.THIS.updateUserCache(absenceDataResponse.users)
                    val dataList = arrayListOf<MultiItemEntity>()
                    for (item in absenceDataResponse.absences
                            .filter { listOf("lesson", "normal").contains(it.obj_label) }) {
                        when (item.obj_label) {
                            "lesson" -> {
                                val itemData = AbsenceLessonItem(item, absenceDataResponse)
                                itemData.convert()
                                dataList.add(itemData)
                            }
                            "normal" -> {
                                val itemData = AbsenceNormalItem(item)
                                itemData.convert()
                                dataList.add(itemData)
                            }
                            else -> {
                            }
                        }
                    }
                    dataList
                }.subscribe(object : DataCallback<List<MultiItemEntity>>() {
                    override fun successful(t: List<MultiItemEntity>, response: Response<*>?) {
                        // The converted items are handed to the view through onLoadMoreData rather
                        // than onRefreshData.
                        this@AbsencePresenter.mAbsenceView.onLoadMoreData(t)
                    }

                    override fun failed(message: String?, call: Call<List<MultiItemEntity>>?) {
                        // Rolling the counter back keeps pages in step. Without it, a retry after
                        // a failure on page 3 would ask for page 4.
                        --this@AbsencePresenter.currentPage
                        // loadMoreComplete rather than loadMoreEnd keeps load-more available so
                        // the user can retry.
                        this@AbsencePresenter.mAbsenceView.loadMoreComplete()
                        this@AbsencePresenter.mAbsenceView.showToast(message)
                    }
                })
    }

    fun approveAbsence(position: Int, absentId: Int, type: String) {
        // The loading dialog is shown before the request and dismissed on both outcomes.
        this.mAbsenceView.showLoadingDialog()
        AbsenceService.handleAbsence(absentId, "approved", "")
                .subscribe(object : DataCallback<Absence>() {
                    override fun successful(absence: Absence, response: Response<*>?) {
                        this@AbsencePresenter.mAbsenceView.dismissDialog()
                        // The event is posted so EventBus subscribers can update the unread
                        // absence count after the status changes.
                        EventBus.getDefault().post(MessageTeacherAbsenceUnreadCountEvent())
                        // The server's returned absence goes back with its position so the view
                        // can update that row.
                        this@AbsencePresenter.mAbsenceView.notifyAbsence(position, absence)
                    }

                    override fun failed(message: String, call: Call<Absence>?) {
                        this@AbsencePresenter.mAbsenceView.dismissDialog()
                        this@AbsencePresenter.mAbsenceView.showToast(message)
                    }
                })
    }

    fun disapproveAbsence(position: Int, absentId: Int, type: String) {
        // Ask for a reason first, then send the disapproval with it
        Observable.create<String> { observableEmitter ->
            EtuDialog.Builder(this@AbsencePresenter.mAbsenceView.baseActivity as Activity).apply {
                negativeText(R.string.cancel)
                positiveText(R.string.ok)
                inputHint(MainApplication.getInstance().getString(R.string.absent_reason))
                onNegative { dialog, button, contentView -> dialog.dismiss() }
                onPositive { dialog, button, contentView ->
                    val editText = contentView.findViewById<android.view.View>(R.id.etu_alert_et_input) as EditText
                    val reason = editText.text.toString()
                    observableEmitter.onNext(reason.trim())
                    dialog.dismiss()
                }
                show()
            }
        }.flatMap { s ->
            this@AbsencePresenter.mAbsenceView.showLoadingDialog()
            // The loading dialog appears only after a reason is given. The reason is then sent
            // with the disapproved status, and the request's result continues down the stream.
            AbsenceService.handleAbsence(absentId, "disapproved", s)
        }.subscribe(object : DataCallback<Absence>() {
            override fun successful(absence: Absence, response: Response<*>?) {
                // Success dismisses the loading dialog, posts the unread-count event and updates
                // the row, just as approveAbsence does.
                this@AbsencePresenter.mAbsenceView.dismissDialog()
                this@AbsencePresenter.mDialog?.dismiss()
                EventBus.getDefault().post(MessageTeacherAbsenceUnreadCountEvent())
                this@AbsencePresenter.mAbsenceView.notifyAbsence(position, absence)
            }

            override fun failed(message: String, call: Call<Absence>?) {
                // On failure the loading dialog is closed and the server message is shown as a
                // toast. The row is left as it was.
                this@AbsencePresenter.mAbsenceView.dismissDialog()
                this@AbsencePresenter.mAbsenceView.showToast(message)
            }
        })
    }
}
