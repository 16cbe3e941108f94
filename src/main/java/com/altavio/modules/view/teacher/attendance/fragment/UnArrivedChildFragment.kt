/*
 * Shows the teacher today's students who have not arrived at school in a three-column grid, and
 * lets them sign selected students in late at a picked time. onCreateView builds the adapter over
 * the shared mUsers list and loads the user map from OrgCache. refresh then fetches the semester
 * status and the un-arrived list, filters and orders student IDs into mUsers, and picks either the
 * grid or an empty view. The adapter's selection callbacks drive the sign-in bar and the info
 * icon. The sign-in button checks the network, opens a time picker, may ask for confirmation, and
 * then missCheck converts the time to UTC and posts it. EventBus links this screen to others from
 * onCreateView until onDestroy.
 */
package com.altavio.modules.view.teacher.attendance.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.utils.NetworkUtils
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.AttendanceRedPointRefreshEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.attendance.data.Attendance
import com.altavio.modules.pojo.attendance.data.UnArrivedStudents
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.semester.SemesterTodayStatus
import com.altavio.modules.service.DailyStateService
import com.altavio.modules.service.SemesterService
import com.altavio.modules.view.teacher.attendance.activity.AttendanceDetailActivity
import com.altavio.modules.view.teacher.attendance.adapter.UnArrivedChildAdapter
import com.altavio.modules.view.teacher.semester.SemesterSettingActivity
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.CommonEmptyView
import com.altavio.views.DatetimePickerHelper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class UnArrivedChildFragment : BaseLoadDataSupportFragment(), SwipeRefreshLayout.OnRefreshListener, UnArrivedChildAdapter.OnStudentSelectedListener {
    override fun getLayout(): Int = R.layout.unarrived_child_fragment_layout
    /**
     * Created in onCreateView over mUsers and bound to the RecyclerView in onViewCreated, so it is
     * null before onCreateView runs.
     */
    var mItemAdapter: UnArrivedChildAdapter? = null
    /**
     * Replaced by OrgCache's map once that observable delivers. Until then it is empty, and
     * refresh drops every student because none pass its containsKey check.
     */
    private var mUserMap: HashMap<Int,User> = hashMapOf()
    /**
     * Ordered student IDs backing the grid. Those who can still be checked in come first, then the
     * rest. The list is only ever cleared and refilled, so the adapter keeps seeing the same
     * instance.
     */
    private var mUsers = arrayListOf<Int>()
    /**
     * Written inside refresh's flatMap on the io thread and read later in the success callback to
     * choose the no-semester or out-of-semester empty view.
     */
    var mSemesterTodayStatus: SemesterTodayStatus? = null


        /*
        EventBus 推送的用户信息缓存刷新通知回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCacheRefresh(eventMessage: EventMessage<*>) {
        if ("cache.user.refresh" == eventMessage.action) {
            // Only redraws the existing rows so that refreshed names and avatars from the user
            // cache show; the student list itself is not reloaded.
            mItemAdapter?.notifyItemRangeChanged(0, mItemAdapter!!.itemCount)
        }
    }

    /*
    EventBus 推送的考勤状态刷新请求

      */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshStatusList(eventMessage: EventMessage<Int>) {
          // The view check matters because refresh dereferences view!! straight away.
          if ("attendance_status_refresh" == eventMessage.action && view != null){

            refresh()
        }
    }


    override fun loadData() {
        // viewReset clears any selection and hides the sign-in bar and info icon before deciding
        // whether to reload.
        setForceLoad(true)
        viewReset()
        // True when the adapter is null, its data is null, or its data is empty; only then is the
        // network hit, otherwise the cached rows are just redrawn.
        if (mItemAdapter?.data?.isEmpty() != false || mItemAdapter == null){
            refresh()
        }else{
            mItemAdapter?.notifyDataSetChanged()
        }
        // Posted on every load, whether or not a request is made.
        EventBus.getDefault().post(AttendanceRedPointRefreshEvent())
    }

    private fun refresh() {
        // The spinner is started here and stopped in both the success and failure callbacks.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setRefreshing(true)
        // The semester status request runs first; flatMap only requests the un-arrived students
        // after it emits, so mSemesterTodayStatus is set before the list arrives.
        SemesterService.getSemesterTodayStatus()
                .observeOn(Schedulers.io())
                .flatMap{
                    mSemesterTodayStatus = it
                    DailyStateService.THIS.getUnArrivedSchoolStudents() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                        //剔除新加入的 并且不存在于该用户的学生信息
                        val iterator = it.miss_school_students.iterator()
                        // Students in absence_students go here and are listed first. Example:
                        // miss_school_students [3,5,7], map holds 3 and 7, absence [7]; 5 is
                        // removed, the list becomes [3,7] and mUsers becomes [7,3].
                        val student_miss_school_can_checkin = arrayListOf<Int>()
                        val student_miss_school_not_can_checkin = arrayListOf<Int>()

                        while (iterator.hasNext()){
                            val next = iterator.next()
                            if (!mUserMap.containsKey(next)){
                                // This removes the student from the response's own list, so the
                                // isNotEmpty check in the success callback sees only students
                                // known to the user map.
                                iterator.remove()
                            }else{
                                if (it.absence_students.contains(next)){
                                    student_miss_school_can_checkin.add(next)
                                }else{
                                    student_miss_school_not_can_checkin.add(next)
                                }
                            }
                        }
                        // Refilled in place rather than reassigned, because the adapter holds this
                        // same list instance.
                        mUsers.clear()
                        mUsers.addAll(student_miss_school_can_checkin)
                        mUsers.addAll(student_miss_school_not_can_checkin)
                        it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<UnArrivedStudents>() {
                    public override fun successful(unArrivedStudents: UnArrivedStudents?, response: Response<*>?) {
                        // Stopped before the null check, so the spinner also ends on a null body.
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.setRefreshing(false)
                        if (unArrivedStudents == null) return
                        // Parent check-in and absence sets reach the adapter before any branch, so
                        // rows render with them whenever the grid is shown.
                        mItemAdapter?.setMParentCheckinStudents(unArrivedStudents.parent_checkin_students)
                        mItemAdapter?.setMAbsenceStudents(unArrivedStudents.absence_students)
                        // The semester status wins over the holiday flag and the list; a null
                        // status or any other value falls through to the checks below.
                        when(mSemesterTodayStatus?.status){
                            "no_semester" -> {
                                val emptyNoSemester = getString(R.string.hint_no_semester)
                                // The hint is split at its first comma, and the clickable span
                                // runs from just after that comma to the end. Example: for "No
                                // term,Set up", list[0] is 7 chars, so the span covers indices 8
                                // to 14, "Set up".
                                val list = emptyNoSemester.split(",")
                                val spannableText = SpannableStringBuilder(emptyNoSemester)
                                spannableText.setSpan(object : ClickableSpan() {

                                    override fun onClick(view: View) {
                                        // Opening semester settings needs the school module;
                                        // without it only a toast is shown.
                                        if (SchoolCache.hasSchoolModule("view-and-operate-set-semester-holiday")){
                                            // On return with RESULT_OK, onActivityResult reloads
                                            // the list.
                                            startActivityForResult(Intent(activity, SemesterSettingActivity::class.java), C.RequestCode.SEMESTER_SETTING)

                                        }else{
                                            showToast(getString(R.string.hint_no_permission))
                                        }
                                    }

                                    override fun updateDrawState(ds: TextPaint) {
                                        super.updateDrawState(ds)
                                        // Draws the link in the app's base color without an
                                        // underline.
                                        ds.color = ContextCompat.getColor(requireContext(), R.color.baseColor)
                                        ds.isUnderlineText = false
                                    }
                                }, list[0].length + 1, emptyNoSemester.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                                view!!.findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(spannableText, R.mipmap.icon_empty_plane)
                                // Without LinkMovementMethod the TextView would not deliver taps
                                // to the ClickableSpan.
                                view!!.findViewById<CommonEmptyView>(R.id.emptyView)?.textView?.movementMethod = LinkMovementMethod.getInstance()
                                view!!.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                                // Returning leaves the grid hidden and skips the holiday and list
                                // checks.
                                return
                            }
                            "out_semester" ->{
                                view!!.findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(getString(R.string.hint_is_holiday), R.mipmap.icon_empty_plane)
                                view!!.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                                return
                            }
                        }

                        // Checked only when the semester status is neither no_semester nor
                        // out_semester.
                        if (unArrivedStudents.is_holiday){
                            view!!.findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(getString(R.string.hint_is_holiday), R.mipmap.icon_empty_plane)
                            view!!.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                            return
                        }
                        // This is the filtered list, so students missing from the user map count
                        // as absent from it.
                        if (unArrivedStudents.miss_school_students.isNotEmpty()){
                            view!!.findViewById<CommonEmptyView>(R.id.emptyView)?.hide()
                            view!!.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                            mItemAdapter?.notifyDataSetChanged()
                        }else{
                            view!!.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                            view!!.findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(getString(R.string.hint_empty_student),R.mipmap.bg_empty_student_story)
                        }

                    }

                    // On failure the spinner stops, the message is toasted and the current rows
                    // are redrawn unchanged.
                    public override fun failed(message: String, call: Call<UnArrivedStudents>) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                        showToast(message)
                        mItemAdapter?.notifyDataSetChanged()

                    }
                })

    }
    /*
    ***  初次显示登记信息 需设置补签点击事件
        一般是在cre 或者 view 里面
     */
    private fun onMissSign() {
        // Must run after the view exists; onViewCreated calls it.
        view!!.findViewById<TextView>(R.id.missSign).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The ping runs on the io thread, and the result is handled on the main thread.
                Observable.fromCallable { NetworkUtils.isAvailableByPing(activity) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(Consumer<Boolean>{ isNetWorkAviable ->
                if (isNetWorkAviable){
                    // Starts a chain that opens the time picker; the picked time string then goes
                    // on to the dialog or straight to missCheck.
                    Observable.just("")
                            .flatMap {
                               return@flatMap showTimePicker()
                            }
                            .subscribe(Consumer{
                                // When the adapter's hasAbsence() is true, a confirmation dialog
                                // comes before the request; otherwise the request is sent
                                // directly.
                                if (mItemAdapter!!.hasAbsence()) {
                                    showMissSignDialog(it)

                                } else {
                                    missCheck(it)
                                }

                            })

                }else{
                    showToast(getString(R.string.network_is_unavaliable))
                }
                        })
            }

        })

    }

    /**
     * Wraps the picker callback in an Observable. The dialog opens on subscribe, and each
     * selection emits the chosen time string.
     */
    fun showTimePicker():Observable<String>{
        var observable: Observable<String> = Observable.create(object:ObservableOnSubscribe<String>{
            override fun subscribe(it: ObservableEmitter<String>) {
                DatetimePickerHelper(activity).showTimePickerDialog(
                        object : DatetimePickerHelper.OnDateTimePickerSelected {
                            override fun onDateTimeSelected(now: String) {
                                it.onNext(now)
                            }

                        })
            }

        })
        return observable
    }
    /*
    ** 跳转到学生详情 需条件限定
    **  一般是在cre 或者 view 里面
     */
    private fun onStudentInfo() {
        view!!.findViewById<ImageView>(R.id.info).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Details open only when exactly one student is selected, matching when the info
                // icon is shown.
                if (mItemAdapter != null && mItemAdapter!!.selectedStudents != null && mItemAdapter!!.selectedStudents.size == 1){
                    // Passes the first selected student ID, or 0 if it is null; the two other
                    // arguments are null.
                    AttendanceDetailActivity.openAttendanceDetailActivity(context, if (mItemAdapter != null && mItemAdapter!!.selectedStudents != null )mItemAdapter!!.selectedStudents[0]?:0 else 0,null,null)
                }
            }
        })
    }


    /**
     * Does nothing when the fragment is detached. The positive button dismisses the dialog and
     * then runs missCheck with the same time string.
     */
    fun showMissSignDialog(s: String) {
        if (activity != null) {
            var mDialogBuilder: EtuDialog.Builder = EtuDialog.Builder(requireActivity())
            mDialogBuilder.title(R.string.tip)
            mDialogBuilder.content(R.string.hint_sure_student_in_school)
            mDialogBuilder.positiveText(R.string.ok)
            mDialogBuilder.negativeText(R.string.cancel)
            mDialogBuilder.onPositive(object : EtuDialog.EtuDialogButtonClickListener{
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                    try {
                        missCheck(s)
                    } catch (e: ParseException) {
                    }
                }
            })
            mDialogBuilder.show()
        }
    }

    @Throws(ParseException::class)
    fun missCheck(occured_at: String) {
        // The loading dialog is shown before any work and is dismissed in both callbacks.
        showLoadingDialog()
        var occured_at = occured_at
        // An empty time string skips the conversion and is sent unchanged.
        if (StringUtils.isNotEmpty(occured_at)) {
            // 按学校时区拼出今天的补签时间，再转换为 UTC
            var schoolData = UserCache.THIS.schoolData
            var school = schoolData?.school
            var config = school?.config
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dayFormat = SimpleDateFormat("yyyy-MM-dd")
            // This date formatter and the parser below must use the same zone. Otherwise "today"
            // can come from a different calendar day than the one the time is read in, near
            // midnight.
            dayFormat.timeZone = if (config?.timezone == null) TimeZone.getDefault() else TimeZone.getTimeZone(config.timezone)
            // The picked time string gets ":00" appended and is prefixed with today's date in the
            // school's zone, so it must be "HH:mm" to match the pattern above. Example: "08:30"
            // becomes "<today> 08:30:00"; in a UTC+8 school that is sent as 00:30 UTC the same
            // day, and "07:00" becomes 23:00 UTC the previous day.
            val localDateTime = dayFormat.format(Date()) + " " + occured_at + ":00"
            // Falls back to the device zone when the school has no timezone, the same way
            // dayFormat does.
            dateFormat.timeZone = if (config?.timezone == null) TimeZone.getDefault() else TimeZone.getTimeZone(config.timezone)
            val date = dateFormat.parse(localDateTime)
            // The 'Z' here is a literal, so this output is only correct because the formatter is
            // set to UTC on the next line.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val s = sdf.format(date)
            occured_at = s
        }
        // Sends the adapter's selected student IDs (null if there is no adapter), the current
        // school ID, the "miss_checkin" type and the time.
        DailyStateService.THIS.missCheck(if (mItemAdapter != null) mItemAdapter!!.selectedStudents else null, UserCache.THIS.currentSchoolId, "miss_checkin", occured_at).subscribe(object : DataCallback<List<Attendance.Data>>() {
            public override fun successful(daily: List<Attendance.Data>?, response: Response<*>?) {

                dismissDialog()
                // On success the selection is cleared and the bar hidden, and other listeners are
                // told through "attendance_status_update".
                viewReset()
                showToast(this@UnArrivedChildFragment.getString(R.string.attendance_miss_check_in_success))
                EventBus.getDefault().post(EventMessage<Any>("attendance_status_update"))
            }

            public override fun failed(message: String, call: Call<List<Attendance.Data>>) {
                dismissDialog()
                showToast(this@UnArrivedChildFragment.getString(R.string.attendance_miss_check_in_failed))
            }
        })
    }

    private fun viewReset() {
        // Clears the adapter's selection list in place; the bar hidden below is the parent of the
        // missSign button. This needs the view to exist.
        mItemAdapter?.selectedStudents?.clear()
        (view!!.findViewById<TextView>(R.id.missSign).getParent() as ViewGroup)
                .setVisibility(View.GONE)
        view!!.findViewById<ImageView>(R.id.info)
                .setVisibility(View.GONE)
    }

    /**
     * Runs before onViewCreated, which is why the adapter exists by the time it is bound there.
     */
    override fun onCreateView(inflater: View, savedInstanceState: Bundle?) {

        // The guard avoids registering twice when the view is recreated, since EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mItemAdapter = UnArrivedChildAdapter(mUsers)
        // The cache map is handed over on the main thread, so mUserMap is replaced there and the
        // adapter gets the same map.
        Observable.just(OrgCache.THIS.userCacheMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Consumer<HashMap<Int, User>>{
                    override fun accept(t: HashMap<Int, User>) {
                        mUserMap = t
                        mItemAdapter?.setUsersMap(mUserMap)
                    }
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.baseColor))
        // Lays the students out three per row.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 3)
        mItemAdapter?.bindToRecyclerView(view.findViewById(R.id.recyclerView))
        // Selection changes come back to onStudentSelected.
        mItemAdapter?.setOnStudentSelectedListener(this)
        //绑定补签
        onMissSign()
        onStudentInfo()
    }

    override fun onRefresh() {
        refresh()
    }

    /**
     * The info icon shows only when exactly one student is selected. The sign-in bar shows for any
     * non-zero count.
     */
    override fun onStudentSelected(selectedSize: Int) {
        if (selectedSize == 1) {
            view!!.findViewById<ImageView>(R.id.info).setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<ImageView>(R.id.info).setVisibility(View.GONE)
        }

        if (selectedSize != 0) {
            (view!!.findViewById<TextView>(R.id.missSign).getParent() as ViewGroup)
                    .setVisibility(View.VISIBLE)
            // The label shows the selected count over all listed students. Example: 2 of 5
            // selected gives "<label>(2/5)".
            view!!.findViewById<TextView>(R.id.missSign).text = this@UnArrivedChildFragment.getText(R.string.attendance_sign_in).toString() + "(" + selectedSize + "/" + mUsers.size + ")"
        } else {
            (view!!.findViewById<TextView>(R.id.missSign).getParent() as ViewGroup)
                    .setVisibility(View.GONE)

        }
    }

    /*
   ** 有改动数据传来，需重新调用接口刷新数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code returning RESULT_OK triggers a reload, not only the semester settings
        // one.
        if (resultCode == Activity.RESULT_OK){
            refresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onDestroy() {
        // Mirrors the registration made in onCreateView so that the destroyed fragment stops
        // receiving events.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
