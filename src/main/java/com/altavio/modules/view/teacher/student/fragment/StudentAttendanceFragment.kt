/*
 * Shows a student's attendance as an embedded web page and opens the absence history screen on
 * tap. The student id comes from the arguments in onCreateView and is stored in mStudentId.
 * loadData and getInitWebHeader both read that field. loadData sets the click listener and places
 * a CommonWebFragment, carrying the student and school ids as headers, into the container.
 */
package com.altavio.modules.view.teacher.student.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.teacher.klass.activity.StudentAbsenceActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

class StudentAttendanceFragment : BaseLoadDataSupportFragment() {

    override fun onCreateView(container: View?, bundle: Bundle?) {
        // There is no check on the id here, so 0 is used as is when the argument is missing.
        mStudentId = arguments?.getInt("student_id", 0) ?: 0
    }

    override fun loadData() {
        requireView().findViewById<RelativeLayout>(R.id.absentContainer).setOnClickListener {
            // Both the statistic event and the navigation are skipped whenever
            // LetuUtils.isFastClick() returns true.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            statisticCountEvent(this, "studentAttendanceHistory_view")
            // Nothing opens if the fragment is no longer attached to an activity.
            activity?.let { StudentAbsenceActivity.start(it, mStudentId) }
        }

        // The student id is formatted into the path and show_today=true is added as the query; id
        // 42 gives the segment 42/ before the query.
        mFragment = CommonWebFragment.getInstance(
            "${String.format("https://app.school.example/h/analysis-checkinout/%s/", mStudentId.toString())}" +
                    "?show_today=true", getInitWebHeader()
        )

        // replace swaps out any earlier child in the container instead of stacking pages.
        // commitAllowingStateLoss commits even after the state has been saved, although the change
        // may then be lost on restore.
        childFragmentManager
            .beginTransaction()
            .replace(com.melsadex.santu.R.id.container, mFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Reading this before loadData has run throws UninitializedPropertyAccessException.
     */
    lateinit var mFragment: CommonWebFragment
    var mStudentId = 0

    /**
     * Builds a new map on each call with the student id and the current school id, both as
     * strings.
     */
    private fun getInitWebHeader(): HashMap<String, String> {
        val headerMap = HashMap<String, String>()
        headerMap["userId"] = mStudentId.toString()
        headerMap["schoolId"] = UserService.THIS.getCurrentSchoolId().toString()
        return headerMap
    }

    override fun getLayout(): Int {
        return R.layout.teacher_student_attendance_layout
    }

    companion object {
        fun getInstance(studentId: Int): StudentAttendanceFragment {
            val fragment = StudentAttendanceFragment()
            val bundle = Bundle()
            bundle.putInt("student_id", studentId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
