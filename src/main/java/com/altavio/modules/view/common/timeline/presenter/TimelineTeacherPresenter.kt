/*
 * Backs the teacher timeline screen: it loads and pages the timeline, converts each entry into a
 * UI item and pins or unpins entries, reporting every outcome to an ITimelineTeacherView.
 * refreshTimelineTeacher chains optional steps in a fixed order: school members (first time only),
 * teacher apps, upcoming lessons, and then either the top-rated feed with pinned entries in front
 * or the filtered teacher feed. The set of pinned ids in TimelineCache is shared state. The
 * top-rated refresh replaces it, topSubmit adds to it and cancelTop removes from it. Every mapping
 * step reads it to mark items and to drop duplicates of pinned entries. Pin changes are also
 * broadcast as TimelineTopUpdateEvent on EventBus.
 */
package com.altavio.modules.view.common.timeline.presenter

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.common.EventMessage
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.cache.TimelineCache
import com.altavio.modules.event.timeline.TimelineTopUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.TimelineTopDeleteError
import com.altavio.modules.network.error.TimelineTopSubmitError
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.network.response.TimelineResponse
import com.altavio.modules.network.response.TimelineTopSubmitResponse
import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.org.SchoolData
import com.altavio.modules.pojo.timeline.Timeline
import com.altavio.modules.pojo.top.TopResponse
import com.altavio.modules.service.AppService
import com.altavio.modules.service.LessonService
import com.altavio.modules.service.SchoolService
import com.altavio.modules.service.TimelineService
import com.altavio.modules.view.common.timeline.view.ITimelineTeacherView
import com.altavio.utils.LetuUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * Extends TimelinePresenter and adds the teacher-specific flows: main-page apps, lessons, the
 * pinned-plus-top-rated feed, and pinning.
 */
class TimelineTeacherPresenter : TimelinePresenter {

    /**
     * The same view object is also passed to the parent constructor, and it is kept here with its
     * teacher type so notifyApps, notifyLessons and notifyTop can be called.
     */
    var timelineTeacherView: ITimelineTeacherView

    /**
     * Becomes true after the first successful school-members fetch. No method of this class resets
     * it, so later main-page refreshes from this presenter skip that request.
     */
    var isLoadedSchoolMembers = false

    constructor(timelineTeacherView: ITimelineTeacherView) : super(timelineTeacherView) {
        this.timelineTeacherView = timelineTeacherView
    }

    /**
     * 置顶接口返回的数据格式和动态接口不一样，
     * 利用 RxJava 把置顶数据转为动态的格式，并放在精选动态的前面
     * @param showOnMainPage 是否要显示 app模块 和 课程
     * @param isTopRated     是否是获取 top 数据
     * @param filterTeacher  过滤条件
     */
    fun refreshTimelineTeacher(showOnMainPage: Boolean, isTopRated: Boolean, filterTeacher: TimelineModel.TimelineTeacherQueryFilter) {
        // Builds the timeline source but does not start it, so it is subscribed only after the app
        // and lesson steps have emitted. isTopRated picks between the pinned-plus-top-rated feed
        // and the filtered teacher feed.
        val getTimeLineObservable =
                { isTopRated: Boolean, filterMeta: TimelineModel.TimelineTeacherQueryFilter ->
                    val getTimeLineObservable: Observable<TimelineResponse>
                    if (isTopRated) {
                        // Pinned path, in order: fetch the pinned list, convert it to Timeline
                        // objects, record their ids in TimelineCache, then fetch top-rated and
                        // merge the two.
                        getTimeLineObservable = TimelineService.THIS
                                .getTopTimeline()
                                .compose(timelineTeacherView.baseActivity
                                        .bindToLifecycle<ArrayList<TopResponse>>())
                                .observeOn(Schedulers.io())
                                .map {
                                    // The top endpoint returns a different shape, so each
                                    // TopResponse is rebuilt as a Timeline already flagged as
                                    // pinned. For example, a TopResponse with id "t1", obj_id "a"
                                    // and created_by "u" becomes object_id "a", top_id "t1" and
                                    // topped_by "u".
                                    val timelineList = ArrayList<Timeline>()
                                    for (topResponse in it) {
                                        val timeline = Timeline()
                                        timeline.object_id = topResponse.obj_id
                                        timeline.object_label = topResponse.obj_label
                                        timeline.top = Timeline.TimelineTop()
                                        timeline.top?.showTop = true
                                        timeline.top?.isTop = true
                                        timeline.top?.topped_by = topResponse.created_by
                                        timeline.top?.top_id = topResponse.id
                                        timeline.data = topResponse.data
                                        timelineList.add(timeline)
                                    }
                                    timelineList
                                }
                                .flatMap {
                                    // Clears the cache and then fills it, so the pinned set
                                    // mirrors the server's current list instead of growing across
                                    // refreshes. The list is emitted once for the next step.
                                    Observable.create<List<Timeline>> { e ->
                                        TimelineCache.clearTopedTimelineIds()
                                        TimelineCache.putTopedTimelineIds(ArrayList(
                                                it.map { it.object_id }
                                        ))
                                        e.onNext(it)
                                    }
                                }
                                .flatMap {
                                    // timelineList is the converted pinned list; it is captured
                                    // here and merged into the top-rated results below.
                                    timelineList ->
                                    TimelineService.THIS
                                            .getTopRatedTimeline("")
                                            .observeOn(Schedulers.io())
                                            .map {
                                                // Removes top-rated entries that are already pinned
                                                // so they are not shown twice. With pinned ids [a,
                                                // b] and results [c, a, d], the loop leaves [c, d],
                                                // and the insert below gives [a, b, c, d] with
                                                // pinned entries first in server order.
                                                val topedTimelineIds = TimelineCache.getTopedTimelineIds()
                                                val iterator = it.results.iterator()
                                                while (iterator.hasNext()) {
                                                    if (topedTimelineIds.contains(iterator.next().object_id)) {
                                                        iterator.remove()
                                                    }
                                                }
                                                it.results.addAll(0, timelineList)
                                                it
                                            }
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                    } else {
                        // Filtered path: pinned entries are not prepended, and the cached pinned
                        // ids are left as they were.
                        getTimeLineObservable = TimelineService.THIS.getTeacherTimeline(filterMeta, "")
                    }
                    getTimeLineObservable
                }

        // The emitted value only starts the chain; each step reads the captured parameters
        // instead.
        Observable.just(showOnMainPage)
                .flatMap {
                    // Off the main page, apps and members are skipped; the empty list just feeds
                    // the next flatMap.
                    if (!showOnMainPage)
                        Observable.just(ArrayList<TeacherApp>())
                    else {
                        if (isLoadedSchoolMembers)
                            Observable.just(SchoolData())
                        else {
                            // The guide flag is false while members load and is set true only once
                            // they arrive. Other listeners are also notified through the
                            // "school.members.refresh" message.
                            GuideCache.updateLoadSchoolMembersIsComplete(false)
                            SchoolService.THIS
                                    .schoolMembers
                                    .map {
                                        EventBus.getDefault().post(EventMessage<Any>("school.members.refresh"))
                                        isLoadedSchoolMembers = true
                                        GuideCache.updateLoadSchoolMembersIsComplete(true)
                                    }
                        }.flatMap {
                            // Apps are fetched on every main-page refresh, whichever member branch
                            // ran. They are mapped on an io thread and handed to the view on the
                            // main thread before the timeline request starts.
                            AppService.getTeacherMainApps()
                                    .observeOn(Schedulers.io())
                                    .map(TeacherApp.TeacherAppMapFunction())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext {
                                        timelineTeacherView.notifyApps(it)
                                    }
                        }
                    }
                }
                .flatMap {
                    // Lessons load only on the main page, and only when the school has at least
                    // one of the two modules; otherwise the chain goes straight to the timeline
                    // source.
                    if (showOnMainPage && (
                            SchoolCache.hasSchoolModule("curriculum-view")
                                    || SchoolCache.hasSchoolModule("read-timetable"))) {
                        LessonService.getNext4DaysLessons()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    // The server's Date header, not the device clock, is the
                                    // reference for finding the current lesson. A null body gives
                                    // position 0. Because of the `!!`, a missing header ends the
                                    // chain in its error path.
                                    val date = it.first.headers().getDate("Date")!!
                                    val lessons = it.first.body()
                                    val position = if (lessons != null) Lesson.getCurrentLessonPosition(lessons, date) else 0
                                    // it.first is the raw HTTP response used for the date and the
                                    // body; it.second is what the view displays.
                                    timelineTeacherView.notifyLessons(it.second, position)
                                }
                                .observeOn(Schedulers.io())
                                .flatMap { getTimeLineObservable(isTopRated, filterTeacher) }
                    } else getTimeLineObservable(isTopRated, filterTeacher)
                }
                .compose(timelineTeacherView.baseActivity
                        .bindToLifecycle<TimelineResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { timelineResponse ->
                    val schoolMemberIds = OrgCache.THIS.schoolMemberIds
                    // Member ids and pinned ids are read here, after the top-rated path has
                    // refreshed the pinned set, so new items are marked against the current state.
                    val topedTimelineIds = TimelineCache.getTopedTimelineIds()
                    with(timelineResponse) {
                        // The list is cleared first so timelineUIList holds exactly one UI item
                        // per result, in the same order.
                        timelineUIList.clear()
                        timelineUIList.addAll(results.map { it.toTimelineUI(schoolMemberIds, topedTimelineIds) })
                    }
                    timelineResponse
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(timelineTeacherView.baseActivity.bindToLifecycle<TimelineResponse>())
                .subscribe(object : DataCallback<TimelineResponse>() {
                    // stopLoad runs even when the body is null, so the loading indicator always
                    // ends.
                    override fun successful(timelineResponse: TimelineResponse?, response: Response<*>?) {
                        if (timelineResponse != null) {
                            timelineTeacherView.refreshComplete(timelineResponse.timelineUIList, timelineResponse.count, timelineResponse.has_more_results, timelineResponse.min_position)
                        }
                        timelineTeacherView.stopLoad()
                    }

                    // A null message stops loading without showing a toast.
                    override fun failed(message: String?, call: Call<TimelineResponse>?) {
                        timelineTeacherView.stopLoad()
                        if (message != null) timelineTeacherView.showToast(message)
                    }
                })
    }

    /**
     * 上拉加载更多精选动态
     *
     * @param maxPosition 请求参数
     */
    fun loadMoreTopRatedTimelineTeacher(maxPosition: String) {
        // Loads a later page of the top-rated feed from maxPosition; pinned entries are not
        // prepended again.
        TimelineService.THIS
                .getTopRatedTimeline(maxPosition)
                .compose(timelineTeacherView.baseActivity
                        .bindToLifecycle<TimelineResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // This applies the same duplicate filter as the refresh path, so entries shown
                    // pinned at the top do not reappear on later pages.
                    val topedTimelineIds = TimelineCache.getTopedTimelineIds()
                    val iterator = it.results.iterator()
                    while (iterator.hasNext()) {
                        if (topedTimelineIds.contains(iterator.next().object_id)) {
                            iterator.remove()
                        }
                    }

                    // The conversion matches the refresh path, using member and pinned ids read at
                    // this moment.
                    val schoolMemberIds = OrgCache.THIS.schoolMemberIds
                    val topedTimelineIds2 = TimelineCache.getTopedTimelineIds()
                    with(it) {
                        timelineUIList.clear()
                        timelineUIList.addAll(results.map { it.toTimelineUI(schoolMemberIds, topedTimelineIds2) })
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<TimelineResponse>() {
                    override fun successful(timelineResponse: TimelineResponse?, response: Response<*>?) {
                        // The result goes to loadMoreComplete rather than refreshComplete, with
                        // the same four values.
                        if (timelineResponse != null) timelineTeacherView.loadMoreComplete(timelineResponse!!.timelineUIList, timelineResponse.count, timelineResponse.has_more_results, timelineResponse.min_position)
                        timelineTeacherView.stopLoad()
                    }

                    override fun failed(message: String?, call: Call<TimelineResponse>?) {
                        timelineTeacherView.stopLoad()
                        if (message != null) timelineTeacherView.showToast(message)
                    }
                })
    }

    /**
     * 上拉加载更多老师的动态
     */
    fun loadMoreTimelineTeacher(filterTeacher: TimelineModel.TimelineTeacherQueryFilter, maxPosition: String) {
        // Pages the filtered teacher feed. Pinned entries are not removed here; the pinned set
        // only marks items during conversion.
        TimelineService.THIS
                .getTeacherTimeline(filterTeacher, maxPosition)
                .compose(timelineView.baseActivity.bindToLifecycle<TimelineResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { timelineResponse ->
                    with(timelineResponse) {
                        val schoolMemberIds = OrgCache.THIS.schoolMemberIds
                        val topedTimelineIds2 = TimelineCache.getTopedTimelineIds()
                        timelineUIList.clear()
                        // Each result maps to one UI item; clearing first keeps the list to this
                        // page only.
                        timelineUIList.addAll(results.map {
                            it.toTimelineUI(schoolMemberIds, topedTimelineIds2)
                        })
                    }

                    timelineResponse
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<TimelineResponse>() {
                    override fun successful(timelineResponse: TimelineResponse?, response: Response<*>?) {
                        if (timelineResponse != null) timelineTeacherView.loadMoreComplete(timelineResponse.timelineUIList, timelineResponse.count, timelineResponse.has_more_results, timelineResponse.min_position)
                        timelineTeacherView.stopLoad()
                    }

                    override fun failed(message: String?, call: Call<TimelineResponse>?) {
                        timelineTeacherView.stopLoad()
                        if (message != null) timelineTeacherView.showToast(message)
                    }
                })
    }

    /**
     * 置顶动态
     *
     * @param objId            动态的 id
     * @param timelinePosition 动态在列表中的位置
     */
    fun topSubmit(objId: String, objLabel: String, timelinePosition: Int) {
        // The loading dialog opens before the request, and each of the three callbacks below
        // dismisses it.
        timelineTeacherView.showLoadingDialog()
        TimelineService.THIS
                .submitTop(objId, objLabel)
                .compose(timelineTeacherView.baseActivity
                        .bindToLifecycle<TimelineTopSubmitResponse>())
                .subscribe(object : DataCallbackWithError<TimelineTopSubmitResponse, TimelineTopSubmitError>() {
                    override fun successful(t: TimelineTopSubmitResponse?, response: Response<*>?) {
                        // The cache is updated first so any later conversion marks this entry as
                        // pinned.
                        TimelineCache.addTopedTimeline(objId)
                        // The new top id and creator come from the response; both are null if the
                        // body is null.
                        timelineTeacherView.notifyTop(objId, timelinePosition, true, t?.id, t?.created_by)
                        timelineTeacherView.dismissDialog()
                        timelineTeacherView.showToast(MainApplication.getInstance().resources.getString(R.string.timeline_option_top_success))
                        // The event reports the current user's profile id as the pinner, not the
                        // response's created_by. It carries the new top id so other screens can
                        // update the same entry.
                        val event = TimelineTopUpdateEvent()
                        event.isTop = true
                        event.toppedBy = OrgCache.THIS.myProfile.id
                        event.topId = t?.id
                        event.objId = objId
                        event.objLabel = objLabel
                        EventBus.getDefault().post(event)
                    }

                    override fun failed(message: String?, call: Call<TimelineTopSubmitResponse>?) {
                        timelineTeacherView.dismissDialog()
                        if (message != null) timelineTeacherView.showToast(message)
                    }

                    // Only code 400 shows a message; other codes just close the dialog. A Chinese
                    // locale shows detail. Other locales show the first error's reason, or detail
                    // when errors is null or empty.
                    override fun error(code: Int, error: Error<TimelineTopSubmitError>?) {
                        timelineTeacherView.dismissDialog()
                        if (code == 400) {
                            parseErrorContent(error, TimelineTopSubmitError::class.java)
                            if (error != null) {
                                if (LetuUtils.isCurrentLanguageChina())
                                    timelineTeacherView.showToast(error.detail)
                                else {
                                    if (error.errors != null && !error.errors.isEmpty())
                                        timelineTeacherView.showToast(error.errors[0].reason)
                                    else
                                        timelineTeacherView.showToast(error.detail)
                                }
                            }
                        }
                    }

                })
    }

    /**
     * 取消置顶
     *
     * @param objId            动态的 id
     * @param topId            置顶的id
     * @param timelinePosition timelineUIList 的索引
     */
    fun cancelTop(objId: String, objLabel: String, topId: String, timelinePosition: Int) {
        // Follows the same dialog and callback pattern as topSubmit.
        timelineTeacherView.showLoadingDialog()
        TimelineService.THIS
                .deleteTop(objId, objLabel)
                .compose(timelineTeacherView.baseActivity
                        .bindToLifecycle<ResponseBody>())
                .subscribe(object : DataCallbackWithError<ResponseBody, TimelineTopDeleteError>() {
                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        // Removing the id from the cache means later conversions no longer mark
                        // the entry as pinned. The view receives topId with isTop false and null
                        // id and creator.
                        TimelineCache.removeTopedTimeline(objId)
                        timelineTeacherView.notifyTop(topId, timelinePosition, false, null, null)
                        timelineTeacherView.dismissDialog()
                        timelineTeacherView.showToast(MainApplication.getInstance().resources.getString(R.string.timeline_option_cancel_top_success))
                        // The event clears the pinner and top id so listeners can drop the pinned
                        // state for this object.
                        val event = TimelineTopUpdateEvent()
                        event.isTop = false
                        event.toppedBy = null
                        event.topId = null
                        event.objId = objId
                        event.objLabel = objLabel
                        EventBus.getDefault().post(event)
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        timelineTeacherView.dismissDialog()
                        if (message != null) timelineTeacherView.showToast(message)
                    }

                    override fun error(code: Int, error: Error<TimelineTopDeleteError>?) {
                        timelineTeacherView.dismissDialog()
                        // Unlike topSubmit, both 400 and 404 show a message here, chosen by locale
                        // in the same way.
                        if (code == 400 || code == 404) {
                            parseErrorContent(error, TimelineTopDeleteError::class.java)
                            if (error != null) {
                                if (LetuUtils.isCurrentLanguageChina())
                                    timelineTeacherView.showToast(error.detail)
                                else {
                                    if (error.errors != null && !error.errors.isEmpty())
                                        timelineTeacherView.showToast(error.errors[0].reason)
                                    else
                                        timelineTeacherView.showToast(error.detail)
                                }
                            }
                        }
                    }

                })
    }
}
