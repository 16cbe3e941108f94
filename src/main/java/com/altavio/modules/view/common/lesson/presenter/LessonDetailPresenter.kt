/*
 * Loads a lesson's detail and its feed for the lesson screen, and translates individual feed
 * items. A refresh fetches the detail, shows it, then fetches the first feed page, while a
 * load-more fetches the page after the stored cursor. Network calls and item conversion run on io
 * threads, and view updates run on the Android main thread. The minPosition field is shared by
 * both paths, so a refresh should store a cursor before load-more uses it.
 */
package com.altavio.modules.view.common.lesson.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.TranslateTextReaponse
import com.altavio.modules.pojo.feed.FeedSimpleItem
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.service.FeedService
import com.altavio.modules.service.LessonService
import com.altavio.modules.service.TranslateService
import com.altavio.modules.view.common.lesson.ui.ILessonDetailView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

class LessonDetailPresenter(val lessonDetailView: ILessonDetailView) {

    /**
     * Paging cursor: initially empty, then replaced by each page's min_position and passed as the
     * cursor for the next load-more request.
     */
    private var minPosition = ""

    /**
     * The feed request starts only after the detail has reached the view, so an error from the
     * detail fetch ends the chain without requesting the feed.
     */
    fun refreshDetailData(lesson: Lesson) {
        LessonService.getLessonDetail(lesson.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { detail ->
                    lessonDetailView.notifyLessonDetail(detail)
                }
                .observeOn(Schedulers.io())
                .flatMap { FeedService.THIS.getFeedByLesson(lesson.id, null) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { it ->
                    minPosition = it.min_position
                    // Load-more stays enabled only while the server reports more results, and the
                    // cursor has already been updated from this same page.
                    lessonDetailView.setLoadMoreEnable(it.has_more_results)
                }
                .observeOn(Schedulers.io())
                .map { it.records.map { feedRecord -> FeedSimpleItem(feedRecord, it).apply { this.convert() } } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<List<FeedSimpleItem>>() {
                    // Hides the spinner, then replaces the view's list with the converted first
                    // page.
                    override fun successful(t: List<FeedSimpleItem>, response: Response<*>?) {
                        lessonDetailView.setRefreshing(false)
                        lessonDetailView.onRefreshData(t)
                    }

                    // Shows the spinner as soon as the chain is subscribed, before either request
                    // completes.
                    override fun onSubscribe(disposable: Disposable) {
                        lessonDetailView.setRefreshing(true)
                    }

                    // Reached for a failure in either step, so onRefreshData is not called and the
                    // spinner is still cleared.
                    override fun failed(message: String?, call: Call<List<FeedSimpleItem>>?) {
                        lessonDetailView.setRefreshing(false)
                        lessonDetailView.showToast(message)
                    }
                })
    }

    /**
     * Requests the page after minPosition and appends it through onLoadMoreData instead of
     * replacing the list.
     */
    fun loadMoreDetailData(lesson: Lesson) {
        FeedService.THIS.getFeedByLesson(lesson.id, minPosition)
                .doOnNext { it ->
                    minPosition = it.min_position
                    lessonDetailView.setLoadMoreEnable(it.has_more_results)
                }
                .observeOn(Schedulers.io())
                .map { it.records.map { feedRecord -> FeedSimpleItem(feedRecord, it).apply { this.convert() } } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<List<FeedSimpleItem>>() {
                    override fun successful(t: List<FeedSimpleItem>, response: Response<*>?) {
                        lessonDetailView.onLoadMoreData(t)
                        // Reached on success; a failed page shows a toast and also ends load-more.
                        lessonDetailView.loadMoreComplete()
                    }

                    override fun failed(message: String?, call: Call<List<FeedSimpleItem>>?) {
                        lessonDetailView.showToast(message)
                        lessonDetailView.loadMoreComplete()
                    }
                })
    }

    /**
     * Requests a translation into the device's language code, such as "de", and shows a loading
     * dialog until the request succeeds or fails.
     */
    fun translateText(text: String, item: FeedSimpleItem) {
        lessonDetailView.showLoadingDialog()
        TranslateService.THIS.translateText(text, Locale.getDefault().language)
                .subscribe(object : DataCallback<TranslateTextReaponse>() {
                    override fun successful(t: TranslateTextReaponse, response: Response<*>?) {
                        lessonDetailView.dismissDialog()
                        // Stores the translation on the passed item itself, so the view is handed
                        // that same object to redraw.
                        item.translateText = t.content
                        lessonDetailView.notifyTextTranslate(item)
                    }

                    override fun failed(message: String?, call: Call<TranslateTextReaponse>?) {
                        lessonDetailView.dismissDialog()
                        lessonDetailView.showToast(message)
                    }
                })
    }
}
