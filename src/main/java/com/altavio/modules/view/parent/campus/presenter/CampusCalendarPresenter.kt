/*
 * Loads campus calendar events for a date range and hands them to an ICampusCalendarView.
 * loadCalendarEvent zips calendar events, festival events flagged with is_festival, and lesson
 * info, then merges festivals into the per-day event map. loadTeacherSchoolCalendar zips the
 * teacher calendar with lesson info and keeps only the calendar map. Both subscriptions are bound
 * to the view activity's lifecycle and share mDisposable, so starting a load cancels a
 * still-running earlier one.
 */
package com.altavio.modules.view.parent.campus.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.campus.CampusCalendar
import com.altavio.modules.service.CampusService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.campus.ui.ICampusCalendarView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3

import retrofit2.Call
import retrofit2.Response

class CampusCalendarPresenter(private val mCalendarView: ICampusCalendarView) {
    /**
     * Holds the latest load from either method and is replaced in each onSubscribe, so only one
     * load stays live at a time.
     */
    private var mDisposable: Disposable? = null

    fun loadCalendarEvent(start: String, end: String, schoolId: Int, childId: Int) {
        // zip emits only after every source has emitted, pairing their first items; an error from
        // any source errors the combined stream.
        Observable.zip(
            CampusService.THIS.getSchoolCalendar(start, end, schoolId, childId),
            CampusService.THIS.getSchoolFestival(schoolId, start, end).map { groupFestivalEventList ->
                groupFestivalEventList.forEach {
                    it.value.forEach {
                        // Flags each festival event, since after the merge festival and calendar
                        // events share the same per-day lists.
                        it.is_festival = true
                    }
                }
                groupFestivalEventList
            },
            CampusService.THIS.getSchoolLessonInfo(schoolId, start, end).doOnNext {
                // Lesson info reaches the view as a side effect on arrival, before the zip emits;
                // the combiner ignores it (t3 is unused).
                mCalendarView.notifyLessonInfo(it)
            },
            Function3<HashMap<String, ArrayList<CampusCalendar.Event>>,
                    HashMap<String, ArrayList<CampusCalendar.Event>>,
                    HashMap<String, CampusCalendar.Event>,
                    HashMap<String, ArrayList<CampusCalendar.Event>>> { t1,
                                                                        t2,
                                                                        t3 ->
                run {
                    // merge the festival events into the calendar events by day
                    t2.keys.forEach {
                        // Example: t1 {"d1":[a]} and t2 {"d1":[f],"d2":[g]} give
                        // {"d1":[a,f],"d2":[g]}; t1 is mutated in place and t2's lists are
                        // inserted by reference, not copied.
                        t2[it]?.let { newEventList ->
                            if (t1.containsKey(it)) {
                                t1[it]?.addAll(newEventList)
                            } else {
                                t1[it] = newEventList
                            }
                        }
                    }
                    t1
                }
            }
        ).compose(mCalendarView.getBaseActivity().bindToLifecycle())
            .subscribe(object :
                DataCallback<HashMap<String, ArrayList<CampusCalendar.Event>>>() {
                // Disposing a live previous load stops its result from reaching the view later,
                // and its progress view is dismissed before the new one is shown.
                override fun onSubscribe(disposable: Disposable) {
                    mDisposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                            mCalendarView.dismissProgressView()
                        }
                    }
                    mDisposable = disposable
                    mCalendarView.showProgressView()
                }

                override fun successful(
                    stringListMap: HashMap<String, ArrayList<CampusCalendar.Event>>,
                    response: Response<*>?
                ) {
                    mCalendarView.dismissProgressView()
                    mCalendarView.notifyEvent(stringListMap)
                }

                override fun failed(
                    message: String,
                    call: Call<HashMap<String, ArrayList<CampusCalendar.Event>>>
                ) {
                    mCalendarView.dismissProgressView()
                    mCalendarView.showToast(message)
                }
            })
    }

    /**
     * The school id comes from UserService's current school, and no festival data is fetched or
     * merged.
     */
    fun loadTeacherSchoolCalendar(start: String, end: String) {
        Observable.zip(
            CampusService.THIS.getTeacherSchoolCalendar(start, end),
            CampusService.THIS.getSchoolLessonInfo(
                UserService.THIS.getCurrentSchoolId(),
                start,
                end
            ).doOnNext {
                mCalendarView.notifyLessonInfo(it)
            },
            BiFunction<HashMap<String, ArrayList<CampusCalendar.Event>>, HashMap<String, CampusCalendar.Event>,
                HashMap<String, ArrayList<CampusCalendar.Event>>> { t1, _ ->
                t1
            }
        ).compose(mCalendarView.getBaseActivity().bindToLifecycle())
            .subscribe(object :
                DataCallback<HashMap<String, ArrayList<CampusCalendar.Event>>>() {
                // Shares mDisposable with loadCalendarEvent, so a teacher load cancels a pending
                // student load and vice versa.
                override fun onSubscribe(disposable: Disposable) {
                    mDisposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                            mCalendarView.dismissProgressView()
                        }
                    }
                    mDisposable = disposable
                    mCalendarView.showProgressView()
                }

                override fun successful(
                    stringListMap: HashMap<String, ArrayList<CampusCalendar.Event>>,
                    response: Response<*>?
                ) {
                    mCalendarView.dismissProgressView()
                    mCalendarView.notifyEvent(stringListMap)
                }

                override fun failed(
                    message: String,
                    call: Call<HashMap<String, ArrayList<CampusCalendar.Event>>>
                ) {
                    mCalendarView.dismissProgressView()
                    mCalendarView.showToast(message)
                }
            })
    }
}
