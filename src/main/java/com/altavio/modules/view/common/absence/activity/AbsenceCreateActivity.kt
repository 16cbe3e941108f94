/*
 * Lets a parent file an absence request for a child at a school. It reads the child id, school id
 * and school name from the launching intent and fills one AbsenceCreateParam from the type radios,
 * the two date pickers and the reason field, then sends it. At start it selects the affair type
 * and loads the school config. If that config limits affair absences, it also loads the used and
 * maximum minutes and shows them in hours and days. The two loading fields pass the result of that
 * load to submitAbsence. When the request succeeds, the history screen opens and this one closes.
 */
package com.altavio.modules.view.common.absence.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.blankj.utilcode.utils.KeyboardUtils
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.CreateAbsenceError
import com.altavio.modules.network.param.AbsenceCreateParam
import com.altavio.modules.network.response.AbsenceDurationResponse
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.org.School
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.AbsenceService
import com.altavio.modules.service.SchoolService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.NumberUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.MultiRadioGroup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class AbsenceCreateActivity : BaseHeadActivity() {

    /**
     * Child user id from the "user_id" extra. initData leaves it 0 when the extra is absent, and
     * onCreateView then closes the screen.
     */
    var mChildId: Int = 0
    var mSchoolId: Int = 0
    var mSchoolName: String? = null
    /**
     * One request object that every input handler changes in place. It also holds max_minutes and
     * used_minutes from the duration load, which the hour and day helpers read.
     */
    var mAbsenceCreateParam: AbsenceCreateParam = AbsenceCreateParam()
    /*
        请求剩余可用请假时长
     */
    //当前剩余可用请假时长请求是否加载中
    var mLoadingRemainAbsenceMinutes: Boolean = false
    /**
     * Null until the school config has loaded, and still null if the load failed or returned no
     * config. Otherwise it copies the config flag. submitAbsence treats null as a failed load and
     * blocks affair requests.
     */
    var mLimitMaxAffairAbsenceDuration: Boolean? = null

    override fun getHeadTitle(): Int = R.string.absence_create_title

    override fun getLayout(): Int = R.layout.absence_create_layout

    /**
     * Unregistering first means the same instance is never registered twice on the default bus.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        initData()
        // Both ids are sent to the config, duration and create calls, so a missing one ends the
        // screen before any view is set up.
        if (mChildId == 0 || mSchoolId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        initView()
    }

    private fun initView() {
        val toolbar: Toolbar = getToolbar()
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.mipmap.icon_close)
        //标题
        val user: User = OrgCache.THIS.getUserCacheById(mChildId)
        // The toolbar title is the child's name from the cached user, a middle dot and the screen
        // title.
        toolbar.title = user.childName + " · " + getString(R.string.absence_create_title)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        /*
            学校信息
         */
        val schoolNameText = findViewById<TextView>(R.id.schoolName)
        schoolNameText.text = mSchoolName ?: ""

        /*
            请假类型
         */
        findViewById<RadioButton>(R.id.affairType).isChecked = true
        // Matches the affair button checked just above. That check runs before the group listener
        // is attached, so the listener does not set the type at that moment.
        mAbsenceCreateParam.type = "affair"
        //请求当前剩余可用请假时长
        fetchRemainingAbsenceMinutes()

        /*
            开始时间和结束时间
         */
        val calendar = getCurrentCalendar()
        // begin_at starts at now, rounded down to ten minutes and stored through the UTC
        // formatter. The label shows the same time in the display format.
        mAbsenceCreateParam.begin_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(calendar.time)
        findViewById<TextView>(R.id.startDateText).text = DateTimeUtils.getAbsenceCreateStartOrEndTime(calendar.time)

        //事假还是病假
        findViewById<RadioGroup>(R.id.absenceTypeRadio).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.affairType -> {
                    mAbsenceCreateParam.type = "affair"
                    // The limit hint shows only when the flag is true. Null (still loading or
                    // failed) and false both hide it, while the subtype container always shows for
                    // affair.
                    findViewById<TextView>(R.id.affairHint).visibility = if (mLimitMaxAffairAbsenceDuration == true) View.VISIBLE else View.GONE
                    findViewById<LinearLayout>(R.id.affairSubTypeContainer).visibility = View.VISIBLE
                }
                R.id.sickType -> {
                    // Switching to sick hides the hint and subtypes but keeps any sub_type already
                    // chosen. submitAbsence clears it just before sending.
                    mAbsenceCreateParam.type = "sick"
                    findViewById<TextView>(R.id.affairHint).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.affairSubTypeContainer).visibility = View.GONE
                }
            }
        }

        //点击开始日期
        findViewById<TextView>(R.id.startDateText).setOnClickListener {
            // The start picker runs from the rounded current time to twelve years later, so start
            // times in the past cannot be chosen.
            val startCalendar = getCurrentCalendar()
            val endCalendar = getCurrentCalendar()
            endCalendar.time = startCalendar.time
            endCalendar.add(Calendar.YEAR, 12)
            val currentCalendar = getCurrentCalendar()
            if (StringUtils.isNotEmpty(mAbsenceCreateParam.begin_at)) {
                // When reopened, the picker wheels sit on the start time already stored rather
                // than on now.
                currentCalendar.time = DateTimeUtils.parseUTCDate(mAbsenceCreateParam.begin_at)
            }
            showDatePicker(startCalendar, endCalendar, currentCalendar, object : OnDateSetListener {
                override fun onDateSet(timePickerDialog: TimePickerDialog, millseconds: Long) {
                    val date = Date(millseconds)
                    // The start must be strictly before a chosen end, so equal times are also
                    // rejected. After the alert, both the label and begin_at stay unchanged.
                    if (StringUtils.isNotEmpty(mAbsenceCreateParam.end_at) && date >= DateTimeUtils.getDateFromUtc(mAbsenceCreateParam.end_at)) {
                        LetuUtils.showAlert(this@AbsenceCreateActivity, getString(R.string.hint_absence_create_date_validate))
                        return
                    }
                    findViewById<TextView>(R.id.startDateText).text = DateTimeUtils.getAbsenceCreateStartOrEndTime(date)
                    mAbsenceCreateParam.begin_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(date)
                }
            })
        }

        //点击结束日期
        findViewById<TextView>(R.id.endDateText).setOnClickListener {
            val startCalendar = getCurrentCalendar()
            val endCalendar = getCurrentCalendar()
            endCalendar.time = startCalendar.time
            endCalendar.add(Calendar.YEAR, 12)
            val currentCalendar = getCurrentCalendar()
            // The end picker first opens 30 minutes after the rounded time. For example, 14:37
            // rounds to 14:30 and shows 15:00, until an end time has been stored.
            currentCalendar.add(Calendar.MINUTE, 30)
            if (StringUtils.isNotEmpty(mAbsenceCreateParam.end_at)) {
                currentCalendar.time = DateTimeUtils.parseUTCDate(mAbsenceCreateParam.end_at)
            }
            showDatePicker(startCalendar, endCalendar, currentCalendar, object : OnDateSetListener {
                override fun onDateSet(timePickerDialog: TimePickerDialog, millseconds: Long) {
                    val date = Date(millseconds)
                    // The end must be strictly after begin_at, which initView always sets, so this
                    // check runs on every selection.
                    if (StringUtils.isNotEmpty(mAbsenceCreateParam.begin_at) && date <= DateTimeUtils.getDateFromUtc(mAbsenceCreateParam.begin_at)) {
                        LetuUtils.showAlert(this@AbsenceCreateActivity, getString(R.string.hint_absence_create_date_validate))
                        return
                    }
                    findViewById<TextView>(R.id.endDateText).text = DateTimeUtils.getAbsenceCreateStartOrEndTime(date)
                    mAbsenceCreateParam.end_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(date)
                }
            })
        }

        /*
            事假类型
         */
        findViewById<MultiRadioGroup>(R.id.affairTypeRadio).setOnCheckedChangeListener(object : MultiRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: MultiRadioGroup, checkedId: Int) {
                when (checkedId) {
                    // sub_type stays empty until one of these four buttons is checked, and
                    // submitAbsence refuses affair requests without it.
                    R.id.affair_family -> mAbsenceCreateParam.sub_type = "family"
                    R.id.affair_urgent -> mAbsenceCreateParam.sub_type = "urgent"
                    R.id.affair_personal -> mAbsenceCreateParam.sub_type = "personal"
                    R.id.affair_other -> mAbsenceCreateParam.sub_type = "other"
                }
            }
        })

        //提交
        findViewById<TextView>(R.id.submitButton).setOnClickListener {
            submitAbsence()
        }

    }

    /**
     * Returns the current time with minutes floored to a multiple of ten, to match the ten-minute
     * step of the picker. Seconds and milliseconds are left as they are.
     */
    fun getCurrentCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        var minutes = calendar.get(Calendar.MINUTE)
        // Both branches give the same floor: 7 gives 0, and 37 gives (37/10)*10 = 30. Minutes that
        // are already multiples of ten pass through unchanged.
        if (minutes % 10 != 0) {
            if (minutes < 10) {
                minutes = 0
            } else {
                minutes = (minutes / 10) * 10
            }
        }
        calendar[Calendar.MINUTE] = minutes
        return calendar
    }

    private fun initData() {
        mChildId = intent.getIntExtra("user_id", 0)
        mSchoolId = intent.getIntExtra("school_id", 0)
        mSchoolName = intent.getStringExtra("school_name")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds one history entry, always shown on the toolbar.
        menu.add(R.string.absence_parent_history_title).setTitle(R.string.absence_parent_history_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Rapid repeat taps are consumed without opening another history screen.
        if (LetuUtils.isFastClick()) return true
        statisticCountEvent("absenceRecords_click")
        // No item id is checked, so any menu item that reaches this method opens the child's
        // history list.
        AbsenceParentHistoryListActivity.openAbsenceParentHistoryActivity(this, mChildId, mSchoolId, mSchoolName)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 开始时间和结束时间弹出选择器
     */
    fun showDatePicker(startCalendar: Calendar, endCalendar: Calendar, currentCalendar: Calendar, listener: OnDateSetListener) {
        // Builds a year-to-minute wheel picker with ten-minute steps and empty unit labels,
        // limited to the given min and max. It starts at currentCalendar, and the listener gets
        // the chosen time in milliseconds.
        TimePickerDialog.Builder()
                .setCallBack(listener)
                .setCancelStringId(getString(R.string.cancel))
                .setSureStringId(getString(R.string.ok))
                .setTitleStringId("")
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setHourText("")
                .setMinuteText("")
                .setCyclic(false)
                .setMinMillseconds(startCalendar.timeInMillis)
                .setMaxMillseconds(endCalendar.timeInMillis)
                .setCurrentMillseconds(currentCalendar.timeInMillis)
                .setToolBarTextColor(ContextCompat.getColor(this, R.color.baseColor))
                .setThemeColor(ContextCompat.getColor(this, R.color.baseColor))
                .setWheelItemTextNormalColor(ContextCompat.getColor(this, R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(this, R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextSize(18)
                .setTenMinutesInterval(true).build()
                .show(supportFragmentManager, "AbsenceCreate")
    }

    /**
     * 请求当前可用的剩余请假时长
     */
    private fun fetchRemainingAbsenceMinutes() {
        // Raises the loading flag and shows a loading text in the hint before any request starts.
        // Each success and failure path below lowers the flag again.
        mLoadingRemainAbsenceMinutes = true
        findViewById<TextView>(R.id.affairHint).text = getString(R.string.absence_create_fetch_duration)
        findViewById<TextView>(R.id.affairHint).visibility = View.VISIBLE
        SchoolService.THIS.getSchoolConfigById(mSchoolId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<School.SchoolConfig>() {
                    override fun failed(message: String?, call: Call<School.SchoolConfig>?) {
                        mLoadingRemainAbsenceMinutes = false
                        showLoadRemainAbsenceMinutesFail()
                    }

                    override fun successful(config: School.SchoolConfig?, response: Response<*>?) {
                        // Durations are requested only when the school limits affair duration.
                        // Otherwise the hint is hidden and no further request is made.
                        if (config != null && config.limit_max_affair_absence_duration) {
                            AbsenceService.getAbsenceDuration(mChildId, mSchoolId)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : DataCallback<AbsenceDurationResponse>() {
                                        override fun successful(t: AbsenceDurationResponse?, response: Response<*>?) {
                                            mLoadingRemainAbsenceMinutes = false
                                            // The limit flag is set only once durations arrive.
                                            // While this second request runs, the loading flag is
                                            // what blocks affair submits.
                                            mLimitMaxAffairAbsenceDuration = config.limit_max_affair_absence_duration
                                            // With a null body, the flag is cleared and the limit
                                            // recorded, but the hint keeps its loading text and
                                            // the minutes keep their earlier values.
                                            t?.let {
                                                mAbsenceCreateParam.max_minutes = it.max_minutes_of_affair_absence
                                                mAbsenceCreateParam.used_minutes = it.used_absence_minutes
                                                // The format arguments fill the limit hint in this
                                                // order: maximum hours, maximum days, remaining
                                                // hours, remaining days.
                                                findViewById<TextView>(R.id.affairHint).text = String.format(
                                                        getString(R.string.absence_create_affair_limit_hint),
                                                        maxHours(),
                                                        maxDays(),
                                                        remainingHours(),
                                                        remainingDays()
                                                )
                                                findViewById<TextView>(R.id.affairHint).visibility = View.VISIBLE
                                            }
                                        }

                                        // A failure here leaves the limit flag as it was, which is
                                        // null on a first load, so a later affair submit brings
                                        // back the retry dialog.
                                        override fun failed(message: String?, call: Call<AbsenceDurationResponse>?) {
                                            mLoadingRemainAbsenceMinutes = false
                                            showLoadRemainAbsenceMinutesFail()
                                        }
                                    })
                        } else {
                            mLoadingRemainAbsenceMinutes = false
                            // A null config leaves the flag null, which a later affair submit
                            // treats as a failed load.
                            mLimitMaxAffairAbsenceDuration = config?.limit_max_affair_absence_duration
                            findViewById<TextView>(R.id.affairHint).visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * 最大可用请假时长（小时）
     */
    fun maxHours(): Double {
        // Minutes to hours, rounded to one decimal by NumberUtils; 1080 minutes gives 18.0.
        return NumberUtils.round(mAbsenceCreateParam.max_minutes.toDouble() / 60, 1)
    }

    /**
     * 最大可用请假时长（天）
     */
    fun maxDays(): Double {
        // Treats a day as 9 hours, so 1080 minutes gives 1080/60/9 = 2.0 days.
        return NumberUtils.round(mAbsenceCreateParam.max_minutes.toDouble() / 60 / 9, 1)
    }

    /**
     * 剩余可请假时长（分钟）
     */
    private fun remainingMinutes(): Int {
        // Clamped at zero: used 1200 against max 1080 gives 0, not -120.
        return Math.max(mAbsenceCreateParam.max_minutes - mAbsenceCreateParam.used_minutes, 0)
    }

    /**
     * 剩余可用请假时长（小时）
     */
    fun remainingHours(): Double {
        // With max 1080 and used 540, this gives 540/60 = 9.0 hours.
        return NumberUtils.round(remainingMinutes().toDouble() / 60, 1)
    }

    /**
     * 剩余可用请假时长（天）
     */
    fun remainingDays(): Double {
        // The same 540 remaining minutes give 9.0/9 = 1.0 day.
        return NumberUtils.round(remainingMinutes().toDouble() / 60 / 9, 1)
    }

    /**
     * Shown after a failed load or a blocked submit. Confirming starts the whole config and
     * duration load again, and the other button closes the screen without sending.
     */
    fun showLoadRemainAbsenceMinutesFail() {
        EtuDialog.Builder(this).content(R.string.absence_create_fetch_duration_fail)
                .positiveText(getString(R.string.ok))
                .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        dialog.dismiss()
                        fetchRemainingAbsenceMinutes()
                    }
                })
                .negativeText(getString(R.string.absence_create_cancel_absence))
                .onNegative(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        dialog.dismiss()
                        finish()
                    }
                })
                .show()
    }

    /**
     * 提交请假
     */
    private fun submitAbsence() {
        // The checks run in this order: debounce, end date, then for affair the subtype, a load
        // still running, and a failed load, then the reason. The first check that fails shows its
        // message and stops.
        if (LetuUtils.isFastClick()) return
        if (StringUtils.isEmpty(mAbsenceCreateParam.end_at)) {
            showToast(getString(R.string.absence_create_please_select_end_date))
            return
        }
        if ("affair" == mAbsenceCreateParam.type) {
            if (StringUtils.isEmpty(mAbsenceCreateParam.sub_type)) {
                showToast(getString(R.string.absence_create_select_affair_type))
                return
            }
            // A load still running keeps the limit unknown, so the request is refused rather than
            // sent without it.
            if (mLoadingRemainAbsenceMinutes) {
                showToast(getString(R.string.absence_create_fetch_duration))
                return
            }
            if (null == mLimitMaxAffairAbsenceDuration) {
                showLoadRemainAbsenceMinutesFail()
                return
            }
        }
        // The reason is read from the field only at submit. Typing does not update the param.
        mAbsenceCreateParam.reason = findViewById<AppCompatEditText>(R.id.reasonText).text.toString()
        if (StringUtils.isEmpty(mAbsenceCreateParam.reason)) {
            showToast(getString(R.string.absence_create_please_input_reason))
            return
        }
        if ("sick" == mAbsenceCreateParam.type) {
            // Sick requests are sent with no subtype, even if one was picked while affair was
            // selected.
            mAbsenceCreateParam.sub_type = null
        }
        mAbsenceCreateParam.user_id = mChildId
        mAbsenceCreateParam.school_id = mSchoolId
        // The keyboard is hidden before the loading dialog covers the form. Each callback below
        // dismisses that dialog first.
        KeyboardUtils.hideSoftInput(this)
        showLoadingDialog()
        AbsenceService.createAbsence(mAbsenceCreateParam)
                .subscribe(object : DataCallbackWithError<Absence, com.altavio.modules.network.error.CreateAbsenceError>() {
                    override fun successful(absence: Absence?, response: Response<*>?) {
                        dismissDialog()
                        // After a successful create, the history list opens for the same child and
                        // school, and this screen closes.
                        AbsenceParentHistoryListActivity.openAbsenceParentHistoryActivity(this@AbsenceCreateActivity, mChildId, mSchoolId, mSchoolName)
                        finish()
                    }

                    override fun failed(message: String?, call: Call<Absence>?) {
                        dismissDialog()
                        showToast(message)
                    }

                    // Only status 400 shows a message. A body with code 100 is read through its
                    // first entry: inner codes 1 and 3 map to local strings, and any other inner
                    // code shows the server reason. Other outer codes show detail.
                    override fun error(statusCode: Int, errors: com.altavio.modules.network.error.Error<CreateAbsenceError>?) {
                        dismissDialog()
                        if (statusCode == 400) {
                            parseErrorContent(errors, CreateAbsenceError::class.java)
                            if (errors == null) {
                                showToast(getString(R.string.http_error_message))
                            } else {
                                when (errors.code) {
                                    100 -> {
                                        val errorContent = errors.errors[0]
                                        when (errorContent.code) {
                                            1 -> showToast(this@AbsenceCreateActivity.getString(R.string.absence_create_already_apply))
                                            3 -> showToast(this@AbsenceCreateActivity.getString(R.string.absence_create_out_of_absence_duration))
                                            else -> showToast(errorContent.reason)
                                        }
                                    }
                                    else -> showToast(errors.detail)
                                }
                            }
                        }
                    }
                })
    }

    companion object {
        /**
         * Starts this screen with the extras under the same keys that initData reads.
         */
        fun openAbsenceCreateActivity(context: Context, childId: Int, schoolId: Int, schoolName: String) {
            val intent = Intent(context, AbsenceCreateActivity::class.java)
            intent.putExtra("user_id", childId)
            intent.putExtra("school_id", schoolId)
            intent.putExtra("school_name", schoolName)
            context.startActivity(intent)
        }
    }
}
