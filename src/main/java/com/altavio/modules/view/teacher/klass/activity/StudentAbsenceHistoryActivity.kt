/*
 * Shows a student's absence history in an AbsenceTeacherListFragment created with the student id
 * and mode 1, where the sibling absence screen uses 0. The id comes from the intent, or from saved
 * state when the extra is missing. A tap on the toolbar scrolls the fragment back to the top.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.absence.fragment.AbsenceTeacherListFragment
import com.altavio.views.IBackToContentTopView

class StudentAbsenceHistoryActivity : BaseHeadActivity(), IBackToContentTopView {
    override fun getHeadTitle() = R.string.title_absence_history

    override fun getLayout() = R.layout.common_absence_history_activity_layout

    var mStudentId = 0

    lateinit var mFragment: AbsenceTeacherListFragment

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)

        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        mStudentId = intent.getIntExtra("student_id", 0)

        // The saved value is used only when the intent gave 0.
        if (savedInstanceState != null && mStudentId == 0) {
            mStudentId = savedInstanceState.getInt("student_id")
        }

        val beginTransaction = supportFragmentManager.beginTransaction()

        // Non-null only when the fragment manager restored the fragment after recreation.
        val restored = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content) as? AbsenceTeacherListFragment
        mFragment = restored ?: AbsenceTeacherListFragment.getInstanceByStudentId(mStudentId, 1)

        // A restored fragment is already in the container, so only a fresh instance is added.
        if (restored == null) beginTransaction.add(com.melsadex.santu.R.id.content, mFragment)

        // Runs synchronously, so mFragment is attached before toolbar taps can reach it.
        beginTransaction.commitNowAllowingStateLoss()

        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // Kept as a fallback for the case where the intent has no id on recreation.
        outState.putInt("student_id", mStudentId)

        super.onSaveInstanceState(outState)

    }

    override fun onBackToContentTop() {
        mFragment.onBackToContentTop()
    }

    companion object {

        /**
         * Puts the id under "student_id" for onCreateView to read.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, StudentAbsenceHistoryActivity::class.java)
            intent.putExtra("student_id", classId)
            context.startActivity(intent)
        }
    }
}
