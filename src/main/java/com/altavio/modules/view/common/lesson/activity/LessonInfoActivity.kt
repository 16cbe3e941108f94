/*
 * Shows one lesson's details and its attendance summary for the lesson id passed in the launch
 * intent. autoRefresh chains two requests: the lesson detail is stored in a field, and the
 * attendance query is then built from that lesson's type, start time and class or student ids. On
 * success, initLesson fills the header fields and initAttendance draws up to six avatars plus an
 * arrived/total count. Views are hidden whenever their value is empty. A "cache.user.refresh"
 * event on the EventBus redraws only the attendance block, which stays hidden until attendance
 * data exists.
 */
package com.altavio.modules.view.common.lesson.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jakewharton.rxbinding2.view.RxView
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.attendance.data.Attendance
import com.altavio.modules.pojo.lesson.response.LessonDetailDataResponse
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.DailyStateService
import com.altavio.modules.service.LessonService
import com.altavio.modules.service.UserService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.SortUtils
import com.altavio.utils.StringUtils

import java.util.ArrayList
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class LessonInfoActivity: BaseHeadActivity() {
    /**
     * Zero means the intent carried no id; onCreateView closes the screen in that case.
     */
    private var lessonId: Int = 0
    /**
     * Assigned in the map step of autoRefresh before the flatMap step reads it, so it is set
     * whenever attendance is set by the same chain.
     */
    private lateinit var lessonDetailDataResponse: LessonDetailDataResponse
    /**
     * Set only by a successful attendance response with non-null data; initAttendance checks
     * isInitialized before using it.
     */
    private lateinit var attendance: Attendance

    override fun getLayout(): Int = R.layout.lesson_info_layout

    override fun getHeadTitle(): Int = R.string.lesson_detail

    companion object {
        /**
         * The extra key must match the one read in onCreateView, or the screen sees id 0 and
         * closes.
         */
        fun openLessonInfoActivity(context: Context, lessonId: Int) {
            val intent = Intent(context, LessonInfoActivity::class.java)
            intent.putExtra("lesson_id", lessonId)
            context.startActivity(intent)
        }
    }

    /**
     * Runs on the main thread because initAttendance changes views; events with any other action
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCacheRefresh(eventMessage: EventMessage<*>) {
        if ("cache.user.refresh" == eventMessage.action) {
            initAttendance()
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // EventBus throws if the same subscriber registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        lessonId = intent.getIntExtra("lesson_id", 0)
        // The screen closes before initView, initObserver and autoRefresh run, so no request is
        // made with an invalid id.
        if (lessonId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            this.finish()
            return
        }
        // initView wires the pull-to-refresh listener and initObserver the attendance click before
        // the first load starts.
        initView()
        initObserver()
        autoRefresh()
    }

    /**
     * Also called by pull-to-refresh; each call re-fetches both the lesson and its attendance and
     * redraws both blocks.
     */
    fun autoRefresh() {
        setRefreshing(true)

        // bindToLifecycle ties the request chain to the activity's lifecycle.
        LessonService.getLessonInfo(lessonId)
                .compose(bindToLifecycle<LessonDetailDataResponse>())
                .map { it: LessonDetailDataResponse ->
                    this.lessonDetailDataResponse = it
                    // The map emits Unit, so the next step reads the lesson from the field rather
                    // than from its input.
                    return@map
                }
                .flatMap {
                    val result = lessonDetailDataResponse.result
                    // For "normal" lessons, attendance is queried by class ids joined with commas,
                    // for example [3, 7] becomes "3,7". For all other types it is queried by
                    // booked student ids. The unused filter is passed as null.
                    if ("normal" == result.type) {
                        DailyStateService.THIS.getLessonAttendance(result.begin_at, StringUtils.join(result.class_ids.toTypedArray(), ","), null)
                    } else {
                        DailyStateService.THIS.getLessonAttendance(result.begin_at, null, StringUtils.join(result.booked_student_ids.toTypedArray(), ","))
                    }
                }
                .subscribe(object : DataCallback<Attendance>() {
                    // The spinner is stopped and the content container shown before any field is
                    // filled.
                    override fun successful(data: Attendance?, response: Response<*>?) {
                        setRefreshing(false)
                        val containerLayout = findViewById<LinearLayout>(R.id.containerLayout)
                        containerLayout.visibility = View.VISIBLE
                        if (lessonDetailDataResponse != null) {
                            initLesson()
                        }

                        if (data != null) {
                            attendance = data

                            // initAttendance draws from the field just assigned; the user cache
                            // update follows after that.
                            initAttendance()

                            // Updates the user cache for the ids in the response's userColumn.
                            UserService.THIS.updateUserCacheByIds(data.userColumn)
                        }
                    }

                    // On failure, the existing content is left as it is and only the message is
                    // shown.
                    override fun failed(message: String?, call: Call<Attendance>?) {
                        setRefreshing(false)
                        showToast(message)
                    }
                })
    }

    private fun setRefreshing(refreshing: Boolean) {
        val lessonSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.lessonSwipeRefreshLayout)
        lessonSwipeRefreshLayout.isRefreshing = refreshing
    }

    private fun initView() {
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.mipmap.icon_back_arrow_white)
        toolbar.setNavigationOnClickListener { this.finish() }

        // Pulling down reruns the full load through autoRefresh.
        findViewById<SwipeRefreshLayout>(R.id.lessonSwipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColor))
        findViewById<SwipeRefreshLayout>(R.id.lessonSwipeRefreshLayout).setOnRefreshListener { autoRefresh() }
    }

    private fun initObserver() {
        // throttleFirst lets only the first tap in each one-second window through, so a double tap
        // opens one attendance screen.
        RxView.clicks(findViewById<LinearLayout>(R.id.attendanceLayout))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { LessonAttendanceActivity.openLessonAttendanceActivity(this, attendance) }
    }

    /**
     * Each field is hidden when its text is empty, so the layout shows only the data the lesson
     * has.
     */
    private fun initLesson() {
        val value = lessonDetailDataResponse
        if (value != null) {
            val lesson_data = value.result
            if (lesson_data != null) {
                findViewById<TextView>(R.id.lessonTitle).text = lesson_data.title
                findViewById<TextView>(R.id.lessonTitle).visibility = if (StringUtils.isNotEmpty(lesson_data.title)) View.VISIBLE else View.GONE

                // The returned list holds, in order, the time range, the date and the weekday
                // text.
                val lessonTime = getDisplayDatetimeWithYear(lesson_data.begin_at,lesson_data.end_at)

                findViewById<TextView>(R.id.lessonInfoTime).text = lessonTime[0]
                findViewById<TextView>(R.id.lessonInfoTime).visibility = if (StringUtils.isNotEmpty(lessonTime[0])) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.lessonInfoYear).text = lessonTime[1]
                findViewById<TextView>(R.id.lessonInfoYear).visibility = if (StringUtils.isNotEmpty(lessonTime[1])) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.lessonInfoWeek).text = lessonTime[2]
                findViewById<TextView>(R.id.lessonInfoWeek).visibility = if (StringUtils.isNotEmpty(lessonTime[2])) View.VISIBLE else View.GONE

                // The location is shown only when the lesson's classroom id is a key of the
                // classrooms map; otherwise it is hidden and set to an empty string.
                findViewById<TextView>(R.id.lessonInfoLocation).text = if (value.classrooms.containsKey(lesson_data.classroom_id)) {
                    findViewById<TextView>(R.id.lessonInfoLocation).visibility = View.VISIBLE
                    value.classrooms[lesson_data.classroom_id]?.name
                } else {
                    findViewById<TextView>(R.id.lessonInfoLocation).visibility = View.GONE
                    ""}

                var lessonParticipant = ""
                // "normal" lessons list their classes; other lessons list booked students when
                // there are any. Ids missing from the lookup maps add null entries before joining
                // with "、".
                if ("normal" == lesson_data.type) {
                    val lessonParticipantClasses = ArrayList<OrgClass?>()
                    for (class_id in lesson_data.class_ids) {
                        lessonParticipantClasses.add(value.classes[class_id])
                    }
                    lessonParticipant = OrgClass.classesToString(lessonParticipantClasses, "、")
                } else if (lesson_data.booked_student_ids.isNotEmpty()) {
                    val lessonParticipantStudents = ArrayList<User?>()
                    for (student_id in lesson_data.booked_student_ids) {
                        lessonParticipantStudents.add(value.users[student_id])
                    }
                    lessonParticipant = User.usersToString(lessonParticipantStudents, "、")
                }
                findViewById<TextView>(R.id.lessonInfoParticipant).text = lessonParticipant
                findViewById<TextView>(R.id.lessonInfoParticipant).visibility = if (StringUtils.isNotEmpty(lessonParticipant)) View.VISIBLE else View.GONE

                val lessonInfoTeachers = ArrayList<User?>()
                for (teacher_id in lesson_data.teacher_ids) {
                    lessonInfoTeachers.add(value.users[teacher_id])
                }
                val lessonTeacher = User.usersToString(lessonInfoTeachers, "、")
                findViewById<TextView>(R.id.lessonInfoTeachers).text = lessonTeacher
                // Visibility is set on the enclosing layout, so the label is hidden together with
                // the names.
                findViewById<LinearLayout>(R.id.teachersLayout).visibility = if (StringUtils.isNotEmpty(lessonTeacher)) View.VISIBLE else View.GONE

                val lessonInfoAssistants = ArrayList<User?>()
                for (assistant_id in lesson_data.assistant_ids) {
                    lessonInfoAssistants.add(value.users[assistant_id])
                }
                val lessonAssistant = User.usersToString(lessonInfoAssistants, "、")
                findViewById<TextView>(R.id.lessonInfoAssistant).text = lessonAssistant
                findViewById<LinearLayout>(R.id.assistantLayout).visibility = if (StringUtils.isNotEmpty(lessonAssistant)) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.lessonInfoRemark).text = lessonDetailDataResponse.result.remark
                findViewById<LinearLayout>(R.id.remarkLayout).visibility = if (StringUtils.isNotEmpty(lessonDetailDataResponse.result.remark)) View.VISIBLE else View.GONE
            }
        }
    }

    private fun initAttendance()
    {
        // The block is hidden when the school's attendance type is "none", when no attendance has
        // loaded yet, or when the lesson is "bookable".
        if ("none" == LetuUtils.getSchoolConfig().attendance_type) {
            findViewById<LinearLayout>(R.id.attendanceLayout).visibility = View.GONE
        } else {
            // This also guards the EventBus path, which can fire before the first attendance
            // response arrives.
            if (!::attendance.isInitialized) {
                findViewById<LinearLayout>(R.id.attendanceLayout).visibility = View.GONE
            } else {
                if("bookable" == lessonDetailDataResponse.result.type) {
                    findViewById<LinearLayout>(R.id.attendanceLayout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.attendanceLayout).visibility = View.VISIBLE

                    val userList = ArrayList<Int>()
                    // Only these statuses count as arrived. For example, results holding
                    // in_school, absent and a null value give a count of 2 out of 3.
                    val statusShouldArrive = ArrayList<String>()
                    statusShouldArrive.add("in_school")
                    statusShouldArrive.add("departed")
                    statusShouldArrive.add("absent")
                    var attendanceCount = 0
                    // Every key is added to userList, including users whose value is null, so they
                    // still count toward the total.
                    for ((key, value) in attendance.results) {
                        userList.add(key)
                        if (null != value) {
                            if (statusShouldArrive.contains(value.status)) {
                                attendanceCount++
                            }
                        }
                    }
                    val userObject = ArrayList<User>()
                    for (user in OrgCache.THIS.getUserCacheByIdList(userList)) {
                        userObject.add(user)
                    }
                    if (userList.isNotEmpty()) {
                        SortUtils.sortByPinyin(userObject)
                    }
                    // Limits the avatars to six. With 4 users, slots 0 to 3 get avatars and slots
                    // 4 and 5 get transparent placeholders.
                    val avatarCount = if (userList.size < 6) userList.size else 6
                    if (avatarCount > 0) {
                        // Old slots are cleared so that repeated refreshes do not stack more than
                        // six views.
                        findViewById<LinearLayout>(R.id.attendanceAvatarLayout).removeAllViews()
                        // Always six slots; the ones without a user get a transparent placeholder
                        for (i in 0..5) {
                            val view = LayoutInflater.from(this).inflate(R.layout.lesson_info_avatar, null)
                            val avatarImageView = view.findViewById<ImageView>(R.id.avatar)
                            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            // Equal weights spread the six slots evenly across the row.
                            layoutParams.weight = 1f
                            if (i > avatarCount - 1) {
                                avatarImageView.visibility = View.VISIBLE
                                avatarImageView.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.transparent)))
                                findViewById<LinearLayout>(R.id.attendanceAvatarLayout).addView(view, layoutParams)
                            } else {
                                avatarImageView.visibility = View.VISIBLE
                                // Avatars are taken from userList order, looked up one by one in
                                // the cache.
                                OrgCache.THIS.getUserById(userList[i]).displayUserAvatar(avatarImageView)
                                findViewById<LinearLayout>(R.id.attendanceAvatarLayout).addView(view, layoutParams)
                            }
                        }
                        // Shows arrived over total, for example "2/3".
                        findViewById<TextView>(R.id.attendanceUser).text = attendanceCount.toString() + "/" + userList.size
                    } else {
                        // With no users in the results, the whole attendance block is hidden.
                        findViewById<LinearLayout>(R.id.attendanceLayout).visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun getDisplayDatetimeWithYear(begin_at: String?, end_at: String?): ArrayList<String> {
        val result = ArrayList<String>(3)
        // The school's configured time zone is used when it is non-empty; otherwise the device
        // default applies.
        val schoolConfigTimezone = LetuUtils.getSchoolConfig().timezone
        var schoolTimeZone: TimeZone = TimeZone.getDefault()
        if (StringUtils.isNotEmpty(schoolConfigTimezone)) {
            schoolTimeZone = TimeZone.getTimeZone(schoolConfigTimezone)
        }
        val date = DateTimeUtils.getDateFromUtc(begin_at)

        val schoolTimeBeginAt = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(begin_at, schoolTimeZone, "yyyy.MM.dd HH:mm")
        val schoolTimeEndAt = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(end_at, schoolTimeZone, "yyyy.MM.dd HH:mm")
        // The weekday comes from the date parsed from begin_at, not from the formatted school-time
        // string.
        val weekText = DateTimeUtils.getWeekText(date)

        // Time range ("HH:mm - HH:mm"), date ("yyyy.MM.dd") and weekday
        result.add(schoolTimeBeginAt.substring(11, schoolTimeBeginAt.length) + " - " + schoolTimeEndAt.substring(11, schoolTimeBeginAt.length))
        // In "yyyy.MM.dd HH:mm", characters 0 to 9 are the date and characters from index 11 are
        // the time, which the time range above relies on.
        result.add(schoolTimeBeginAt.substring(0, 10))
        result.add(weekText)
        return result
    }

    override fun onDestroy() {
        // Matches the registration in onCreateView, which also happens when the screen closes
        // early because the id is missing.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
