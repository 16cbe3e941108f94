/*
 * Fetches a parent timeline through TimelineService and hands the converted entries to an
 * ITimelineParentView, either as a fresh list or as an extra page. Both methods build the same Rx
 * chain: the request is bound to the activity lifecycle, the request and the conversion of each
 * result into a timeline UI item run on the io scheduler, and the view callbacks run on the main
 * thread. The view's stopLoad is called on success and on failure alike.
 */
package com.altavio.modules.view.common.timeline.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.TimelineResponse
import com.altavio.modules.service.TimelineService
import com.altavio.modules.view.common.timeline.view.ITimelineParentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response

class TimelineParentPresenter(timelineParentView: ITimelineParentView): TimelinePresenter(timelineParentView) {

    /**
     * The constructor argument is also passed to the superclass; this property keeps it as
     * ITimelineParentView so the parent-only callbacks can be reached.
     */
    var timelineParentView = timelineParentView

    fun refreshTimelineParent(userIds: List<Int>,
                              childScope: String?, filterType: String, startAt: String?, endAt: String?, maxPosition: String) {
        // All arguments go unchanged to the service; on success the view receives the list through
        // refreshComplete.
        TimelineService.THIS.getParentTimeline(userIds, childScope, filterType, startAt, endAt, maxPosition)
                .compose(timelineParentView.baseActivity.bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map {
                    // Clearing first makes the list hold only this response's converted results,
                    // so 10 results always give exactly 10 UI items.
                    it.timelineUIList.clear()
                    it.timelineUIList.addAll(it.results.map {
                        it.toTimelineUI()
                    })
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<TimelineResponse>() {
                    override fun successful(t: TimelineResponse?, response: Response<*>?) {
                        // A null body skips the view update, but stopLoad below still runs.
                        if (t != null) {
                            timelineParentView.refreshComplete(t.timelineUIList,
                                    t.count,
                                    t.has_more_results, t.min_position)
                        }
                        timelineParentView.stopLoad()
                    }

                    // stopLoad runs before the toast, and a null message shows no toast.
                    override fun failed(message: String?, call: Call<TimelineResponse>?) {
                        timelineParentView.stopLoad()
                        if (message != null) {
                            timelineParentView.showToast(message)
                        }
                    }
                })
    }

    /**
     * This is the same request and conversion as the refresh, but the result goes to
     * loadMoreComplete.
     */
    fun loadMoreTimelineParent(userIds: List<Int>,
                               childScope: String?, filterType: String, startAt: String?, endAt: String?, maxPosition: String) {
        TimelineService.THIS.getParentTimeline(userIds, childScope, filterType, startAt, endAt, maxPosition)
                .compose(timelineParentView.baseActivity.bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map {
                    // This clear works the same way as in the refresh, giving one list per
                    // response.
                    it.timelineUIList.clear()
                    it.timelineUIList.addAll(it.results.map {
                        it.toTimelineUI()
                    })
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<TimelineResponse>() {
                    override fun successful(t: TimelineResponse?, response: Response<*>?) {
                        if (t != null) {
                            timelineParentView.loadMoreComplete(t.timelineUIList,
                                    t.count,
                                    t.has_more_results, t.min_position)
                        }
                        timelineParentView.stopLoad()
                    }

                    // Failure handling here matches the refresh path.
                    override fun failed(message: String?, call: Call<TimelineResponse>?) {
                        timelineParentView.stopLoad()
                        if (message != null) {
                            timelineParentView.showToast(message)
                        }
                    }
                })
    }
}
