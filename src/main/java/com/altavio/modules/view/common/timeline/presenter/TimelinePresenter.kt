/*
 * Presenter that sends timeline actions to the service singletons and feeds each result back to
 * ITimelineView. The actions are deleting and posting comments, liking, deleting a timeline,
 * loading one record, and translating text. Each method builds a request, subscribes with a
 * DataCallback or DataCallbackWithError, and the overrides drive the view's dialogs, toasts,
 * loading states and notify methods. Every chain except translateText is composed with
 * timelineView.baseActivity.bindToLifecycle(). The presenter keeps no state besides the view, so
 * row positions given in are handed back unchanged to the view when the response arrives.
 */
package com.altavio.modules.view.common.timeline.presenter

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.TimelineCache
import com.altavio.modules.event.timeline.TimelineDeleteEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.TimelineDeleteError
import com.altavio.modules.network.param.TimelineCommentSubmit
import com.altavio.modules.network.response.TimelineCommentSubmitResponse
import com.altavio.modules.network.response.TimelineLikeSubmitResponse
import com.altavio.modules.network.response.TranslateTextReaponse
import com.altavio.modules.network.rx.VoidFunction
import com.altavio.modules.pojo.timeline.Timeline
import com.altavio.modules.service.NotificationService
import com.altavio.modules.service.SearchService
import com.altavio.modules.service.TimelineService
import com.altavio.modules.service.TranslateService
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.modules.view.common.timeline.view.ITimelineView
import com.altavio.utils.LetuUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Open class whose only field is the view; every method depends on timelineView and its
 * baseActivity being usable when it is called.
 */
open class TimelinePresenter(val timelineView: ITimelineView) {

    /**
     * Shows the loading dialog first, and both callbacks dismiss it, so it closes whether the
     * delete succeeds or fails.
     */
    fun deleteComment(timelinePosition: Int, commentId: Int, commentPosition: Int, objId: String, objLabel: String) {
        timelineView.showLoadingDialog()
        TimelineService.THIS.deleteComment(commentId, objId, objLabel)
                .compose(timelineView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<ResponseBody>() {

                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        timelineView.dismissDialog()
                        timelineView.showToast(MainApplication.getInstance().getResources().getString(R.string.hint_delete_success))
                        // Both positions come straight from the caller, so the view removes the
                        // comment at commentPosition inside the timeline at timelinePosition.
                        timelineView.notifyDeleteComment(timelinePosition, commentPosition)
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        timelineView.dismissDialog()
                        timelineView.showToast(message)
                    }
                })
    }


    /**
     * Builds a text comment for the object identified by objId and objLabel, then asks the view to
     * append the returned comment.
     */
    fun commentSubmit(timelinePosition: Int, content: String, replyCommentId: Int, objId: String, objLabel: String) {
        val submit = TimelineCommentSubmit()
        submit.content = content
        submit.type = "text"

        // A replyCommentId of 0 marks a top-level comment, and reply_comment_id keeps whatever
        // default TimelineCommentSubmit gives it; for example, 42 sends a reply to comment 42.
        if (replyCommentId != 0) {
            submit.reply_comment_id = replyCommentId
        }

        submit.object_id = objId
        submit.object_label = objLabel

        // throttleFirst keeps the first emission of this chain and drops any further ones within
        // the following five seconds.
        TimelineService.THIS.submitComment(submit)
                .throttleFirst(5, TimeUnit.SECONDS)
                .compose(timelineView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<TimelineCommentSubmitResponse>() {
                    override fun successful(t: TimelineCommentSubmitResponse?, response: Response<*>?) {
                        // A null body produces neither a view update nor a toast.
                        if (t != null) {
                            timelineView.notifyComment(timelinePosition, t.toTimelineComment())
                        }
                    }

                    override fun failed(message: String?, call: Call<TimelineCommentSubmitResponse>?) {
                        timelineView.showToast(message)
                    }
                })
    }


    fun likeSubmit(isLiked: Boolean, objId: String, objLabel: String, timelinePosition: Int) {
        // The Boolean is sent as 1 for liked and 0 otherwise, and the same isLiked is passed back
        // to notifyLike along with the converted like.
        TimelineService.THIS.submitLike(if (isLiked) 1 else 0, objId, objLabel)
                .throttleFirst(5, TimeUnit.SECONDS)
                .compose(timelineView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<TimelineLikeSubmitResponse>() {
                    override fun successful(t: TimelineLikeSubmitResponse?, response: Response<*>?) {
                        if (t != null) {
                            timelineView.notifyLike(timelinePosition, t.toTimelineLike(), isLiked)
                        }
                    }

                    override fun failed(message: String?, call: Call<TimelineLikeSubmitResponse>?) {
                        timelineView.showToast(message)
                    }
                })
    }


    /**
     * Deletes the whole timeline item, and dismissDialog is called in every branch: error, success
     * and failure.
     */
    fun deleteTimelineByObjLabel(objLabel: String, objId: String, timelinePosition: Int) {
        TimelineService.THIS.deleteTimelineByObjLabel(objLabel, objId)
                .compose(timelineView.baseActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallbackWithError<ResponseBody, TimelineDeleteError>() {
                    // Only a 400 response yields a message; any other code just closes the dialog
                    // without telling the user.
                    override fun error(code: Int, error: Error<TimelineDeleteError>?) {
                        timelineView.dismissDialog()
                        if (code == 400) {
                            // parseErrorContent is called with the error and the
                            // TimelineDeleteError class before detail or errors are read.
                            parseErrorContent(error, TimelineDeleteError::class.java)
                            if (error != null) {
                                // With a Chinese current language the detail text is shown.
                                // Otherwise the reason of the first entry in errors is used,
                                // falling back to detail when errors is null or empty. For
                                // example, with two entries only the first one's reason appears.
                                if (LetuUtils.isCurrentLanguageChina()) {
                                    timelineView.showToast(error.detail)
                                } else {
                                    if (error.errors != null && error.errors!!.isNotEmpty()) {
                                        timelineView.showToast(error.errors!![0].reason)
                                    } else {
                                        timelineView.showToast(error.detail)
                                    }
                                }
                            }
                        }
                    }

                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        // The row is removed from the view before the success toast. A
                        // TimelineDeleteEvent carrying the same objId and objLabel is then posted
                        // on the default EventBus, so other subscribers can drop the item too.
                        timelineView.notifyDeleteTimeline(timelinePosition)
                        timelineView.dismissDialog()
                        timelineView.showToast(MainApplication.getInstance().resources.getString(R.string.hint_delete_success))

                        val event = TimelineDeleteEvent()
                        event.objId = objId
                        event.objLabel = objLabel

                        EventBus.getDefault().post(event)
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        timelineView.dismissDialog()
                        // A null message shows no toast.
                        message?.let { timelineView.showToast(it) }
                    }
                })

    }


    /**
     * Loads a single record for a notification and wraps it in a Timeline with object_id set to
     * targetId and object_label "record". The one-element TimelineUI list is then shown as the
     * timeline's content.
     */
    fun getRecordByNotification(targetId: String, sourceId: String, sourceLabel: String) {
        NotificationService.THIS.getRecordByNotification(targetId, sourceId, sourceLabel)
                .observeOn(Schedulers.io())
                .compose(timelineView.baseActivity.bindToLifecycle())
                .map {
                    val timeline = Timeline()
                    timeline.object_id = targetId
                    timeline.object_label = "record"
                    timeline.read_count = it.read_count
                    timeline.data = it

                    // Parent builds use the no-argument conversion; other roles pass the cached
                    // school member ids and the topped timeline ids from TimelineCache.
                    if (LetuUtils.isCurrentBuildRoleParent()) arrayListOf(timeline.toTimelineUI())
                    else arrayListOf(timeline.toTimelineUI(OrgCache.THIS.schoolMemberIds, TimelineCache.getTopedTimelineIds()))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallbackWithError<ArrayList<TimelineUI>, Error<VoidFunction.VoidData>>() {
                    override fun successful(t: ArrayList<TimelineUI>?, response: Response<*>?) {
                        if (t != null) {
                            // The loading UI is hidden only when the body is non-null. The list
                            // then goes to refreshComplete with the fixed arguments 1, false and
                            // an empty string, the same as in getRecordBySearch.
                            timelineView.dismissUIShow()
                            timelineView.refreshComplete(t, 1, false, "")
                        }
                    }

                    override fun failed(message: String?, call: Call<ArrayList<TimelineUI>>?) {
                        timelineView.dismissUIShow()
                        timelineView.showToast(message)
                    }

                    // Shows the loading UI as soon as the subscription starts; every other
                    // callback here calls dismissUIShow.
                    override fun onSubscribe(d: Disposable) {
                        timelineView.showUILoading()
                    }

                    // A 404 switches to the error UI with the deleted-timeline message; other
                    // codes only hide the loading UI.
                    override fun error(code: Int, error: Error<Error<VoidFunction.VoidData>>?) {
                        timelineView.dismissUIShow()
                        if (code == 404) {
                            timelineView.showErrorUIShow(MainApplication.getInstance().getString(R.string.timeline_has_been_delete))
                        }
                    }
                })
    }


    /**
     * Same flow as getRecordByNotification, except object_id is the record id as text. This
     * version also hides the loading UI before checking the body for null.
     */
    fun getRecordBySearch(recordId: Int) {
        SearchService.THIS.getRecordOriginalData(recordId)
                .observeOn(Schedulers.io())
                .compose(timelineView.baseActivity.bindToLifecycle())
                .map {
                    val timeline = Timeline()
                    timeline.object_id = recordId.toString()
                    timeline.object_label = "record"
                    timeline.data = it
                    timeline.read_count = it.read_count

                    if (LetuUtils.isCurrentBuildRoleParent()) arrayListOf(timeline.toTimelineUI())
                    else arrayListOf(timeline.toTimelineUI(OrgCache.THIS.schoolMemberIds, TimelineCache.getTopedTimelineIds()))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallbackWithError<ArrayList<TimelineUI>, Error<VoidFunction.VoidData>>() {
                    override fun successful(t: ArrayList<TimelineUI>?, response: Response<*>?) {
                        timelineView.dismissUIShow()
                        if (t != null) {
                            timelineView.refreshComplete(t, 1, false, "")
                        }
                    }

                    override fun failed(message: String?, call: Call<ArrayList<TimelineUI>>?) {
                        timelineView.dismissUIShow()
                        timelineView.showToast(message)
                    }

                    override fun onSubscribe(d: Disposable) {
                        timelineView.showUILoading()
                    }

                    override fun error(code: Int, error: Error<Error<VoidFunction.VoidData>>?) {
                        timelineView.dismissUIShow()
                        if (code == 404) {
                            timelineView.showErrorUIShow(MainApplication.getInstance().getString(R.string.timeline_has_been_delete))
                        }
                    }
                })
    }



    /**
     * Translates one text into the default locale's language code, for example "en" under an
     * English locale. The result is reported for the row at position.
     */
    fun translateText(text: String, position: Int) {
        timelineView.showLoadingDialog()
        // This chain has no lifecycle binding or observeOn, so it uses whatever threading
        // TranslateService returns. Both callbacks dismiss the loading dialog shown just before.
        TranslateService.THIS.translateText(text, Locale.getDefault().language).subscribe(object : DataCallback<TranslateTextReaponse>() {
            override fun successful(t: TranslateTextReaponse?, response: Response<*>?) {
                timelineView.dismissDialog()
                if (t != null) {
                    timelineView.notifyTextTranslate(t.content, position)
                }
            }

            override fun failed(message: String?, call: Call<TranslateTextReaponse>?) {
                timelineView.dismissDialog()
                // A null failure message closes the dialog without a toast.
                message?.let { timelineView.showToast(it) }
            }
        })
    }

}
