/*
 * Loads the most recent semester from SemesterService, shows its name, dates and student in/out
 * times, lets the user change them and saves the result. onCreateView wires the click listeners
 * and then calls loadData, which replaces mSemester and fills the views through initView. Each
 * picker callback writes both its label and mSemester. doneTV runs updateSemester, which copies
 * the name, validates through checkSemester and submits. mSemester is the shared model, and
 * whatever it holds at save time is what gets sent.
 */
package com.altavio.modules.view.teacher.semester

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.SemesterUpdateError
import com.altavio.modules.pojo.semester.Semester
import com.altavio.modules.service.SemesterService
import com.altavio.utils.LetuUtils
import com.altavio.views.DatetimePickerHelper

import kotlinx.android.synthetic.main.semester_setting_activity_layout.*

import retrofit2.Call
import retrofit2.Response

/**
 * 新建/编辑学期的界面
 */

class SemesterSettingActivity : BaseHeadActivity() {

    /**
     * Starts as an empty Semester, so the pickers and the save path have a model even if loading
     * fails or returns no body. A successful load replaces it entirely, dropping any picker edits
     * made before the response arrived.
     */
    var mSemester: Semester = Semester()
    override fun getHeadTitle(): Int {
        return R.string.hint_teacher_more_setting_semester
    }

    override fun getLayout(): Int {
        return R.layout.semester_setting_activity_layout
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this,R.color.black))
        // Runs before loadData, which calls showUILoading right away.
        initUIShow(findViewById<LinearLayout>(R.id.semesterNameLayout).parent as ViewGroup)
        setClickListener()
        // Loading is asynchronous, so the listeners set above are already in place when initView
        // later disables some rows.
        loadData()
    }


    private fun loadData() {
        showUILoading()
        SemesterService.getSemesterRecent().compose(bindToLifecycle()).subscribe(object : DataCallback<Semester>() {
            override fun successful(t: Semester?, response: Response<*>) {
                dismissUIShow()
                // A null body leaves the default semester in place and the fields unfilled, though
                // the loading state is still dismissed.
                t?.let {
                    mSemester = t
                    initView()
                }


            }

            override fun failed(message: String?, call: Call<Semester>) {
                dismissUIShow()
                showToast(message)
            }

        })
    }

    //初始化当前学期的信息
    private fun initView() {
        semesterNameET.setText(mSemester.description)
        semesterBeginDateTV.text = mSemester.begin_day
        semesterEndDateTV.text = mSemester.end_day
        semesterStudentInTimeTV.text = mSemester.student_in_time
        semesterStudentOutTimeTV.text = mSemester.student_out_time
        // Any other status, including null, leaves every row editable and the done button visible.
        when (mSemester.status) {
            "current" -> {
                //当前学期只能编辑结束日期
                semesterNameET.isEnabled = false
                semesterNameET.setTextColor(Color.parseColor("#bbbbbb"))
                // setOnClickListener makes a view clickable again, so these flags hold only
                // because initView runs after setClickListener.
                semesterBeginDateLayout.isClickable = false
                semesterBeginDateTV.setTextColor(Color.parseColor("#bbbbbb"))
                semesterStudentInTimeLayout.isClickable = false
                semesterStudentInTimeTV.setTextColor(Color.parseColor("#bbbbbb"))
                semesterStudentOutTimeLayout.isClickable = false
                semesterStudentOutTimeTV.setTextColor(Color.parseColor("#bbbbbb"))
            }
            "past" -> {
                //过去的学期无法编辑
                semesterNameET.isEnabled = false
                semesterNameET.setTextColor(Color.parseColor("#bbbbbb"))
                semesterBeginDateLayout.isClickable = false
                semesterBeginDateTV.setTextColor(Color.parseColor("#bbbbbb"))
                semesterEndDateLayout.isClickable = false
                semesterEndDateTV.setTextColor(Color.parseColor("#bbbbbb"))
                semesterStudentInTimeLayout.isClickable = false
                semesterStudentInTimeTV.setTextColor(Color.parseColor("#bbbbbb"))
                semesterStudentOutTimeLayout.isClickable = false
                semesterStudentOutTimeTV.setTextColor(Color.parseColor("#bbbbbb"))
                // Hiding done removes the only path to updateSemester, so a past semester can't be
                // submitted.
                doneTV.visibility = View.GONE
            }
        }
    }

    //设置点击事件
    private fun setClickListener() {
        semesterBeginDateLayout.setOnClickListener {
            // A new helper is created on each click. The callback updates the label and the model
            // together, so the save sends exactly what is shown.
            DatetimePickerHelper(this).showSemesterDatePickerDialog(DatetimePickerHelper.OnDateTimePickerSelected { datetime ->
                semesterBeginDateTV.text = datetime
                mSemester.begin_day = datetime
            })
        }
        semesterEndDateLayout.setOnClickListener {
            DatetimePickerHelper(this).showSemesterDatePickerDialog(DatetimePickerHelper.OnDateTimePickerSelected { datetime ->
                semesterEndDateTV.text = datetime
                mSemester.end_day = datetime
            })
        }
        semesterStudentInTimeLayout.setOnClickListener {
            DatetimePickerHelper(this).showTimePickerDialog(DatetimePickerHelper.OnDateTimePickerSelected { datetime ->
                semesterStudentInTimeTV.text = datetime
                mSemester.student_in_time = datetime
            })
        }
        semesterStudentOutTimeLayout.setOnClickListener {
            DatetimePickerHelper(this).showTimePickerDialog(DatetimePickerHelper.OnDateTimePickerSelected { datetime ->
                semesterStudentOutTimeTV.text = datetime
                mSemester.student_out_time = datetime
            })
        }
        doneTV.setOnClickListener {
            updateSemester()

        }
    }

    //更新当前学期或新建学期
    private fun updateSemester() {
        // Only the name is read from its view at save time; the dates and times are already in
        // mSemester from the picker callbacks.
        mSemester.description = semesterNameET.text.toString()
        // A failed check returns without any message; the only feedback is the red hint that
        // checkSemester sets.
        if (!checkSemester()) return
        showLoadingDialog()
        // bindToLifecycle ties the subscription to this activity, so its callbacks are not
        // delivered once that lifecycle ends.
        SemesterService.updateOrCreateSemester(mSemester.toSemesterParam()).compose(bindToLifecycle())
                .subscribe(object : DataCallbackWithError<Semester, SemesterUpdateError>() {
                    override fun successful(t: Semester?, response: Response<*>?) {
                        dismissDialog()
                        // Reports success to the caller that started this activity for a result,
                        // then closes the screen.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun failed(message: String?, call: Call<Semester>?) {
                        dismissDialog()
                        showToast(message)

                    }

                    override fun error(code: Int, error: Error<SemesterUpdateError>?) {
                        dismissDialog()
                        // Codes other than 400 and 403 only dismiss the dialog and show nothing.
                        when (code) {
                            400 -> {
                                error?.let {
                                    parseErrorContent(error, SemesterUpdateError::class.java)
                                    if(!error.errors.isNullOrEmpty()) {
                                        // A Chinese locale shows the overall detail, and any other
                                        // locale shows the first error's reason. When the errors
                                        // list is null or empty, no toast appears at all.
                                        showToast(if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                            403 ->{
                                showToast(getString(R.string.http_error_message_not_forbidden))
                            }
                        }
                    }
                })


    }


    /**
     * Checks run in a fixed order and stop at the first empty field, marking only that field's
     * hint. For example, if both the name and the end day are empty, only the name hint turns red.
     * The end day is then flagged only on the next save, once the name has been filled in.
     */
    private fun checkSemester(): Boolean {
        if ("" == mSemester.description) {
            semesterNameET.setHintTextColor(Color.RED)
            return false
        }

        if ("" == mSemester.begin_day) {
            semesterBeginDateTV.setHintTextColor(Color.RED)
            return false
        }

        if ("" == mSemester.end_day) {
            semesterEndDateTV.setHintTextColor(Color.RED)
            return false
        }

        if ("" == mSemester.student_in_time) {
            semesterStudentInTimeTV.setHintTextColor(Color.RED)
            return false
        }

        if ("" == mSemester.student_out_time) {
            semesterStudentOutTimeTV.setHintTextColor(Color.RED)
            return false
        }
        return true
    }


}
