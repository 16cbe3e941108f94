/*
 * Shows a student's absence list by hosting an AbsenceTeacherListFragment built with the student
 * id and mode 0. The student id comes from the intent, with saved state as a fallback. One
 * action-bar item opens StudentAbsenceHistoryActivity for the same student. A tap on the toolbar
 * is forwarded to the fragment through onBackToContentTop.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.absence.fragment.AbsenceTeacherListFragment
import com.altavio.utils.LetuUtils
import com.altavio.views.IBackToContentTopView

class StudentAbsenceActivity : BaseHeadActivity(), IBackToContentTopView {
    override fun getHeadTitle() = R.string.title_student_absence_history

    override fun getLayout() = R.layout.common_absence_history_activity_layout

    /**
     * 0 means no student id was supplied.
     */
    var mStudentId = 0

    lateinit var mFragment: AbsenceTeacherListFragment

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds the only menu item and always shows it in the bar.
        menu?.add(getString(R.string.menu_absence_history))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item is handled here. Fast repeated taps are swallowed, and both branches
        // return true so the event is treated as consumed.
        if (LetuUtils.isFastClick()) {
            return true
        } else {
            StudentAbsenceHistoryActivity.start(this, mStudentId)
            return true
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)

        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        mStudentId = intent.getIntExtra("student_id", 0)

        if (savedInstanceState != null && mStudentId == 0) {
            mStudentId = savedInstanceState.getInt("student_id")
        }

        val beginTransaction = supportFragmentManager.beginTransaction()

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of stacking a second one in the container.
        mFragment = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content) as? AbsenceTeacherListFragment
            ?: AbsenceTeacherListFragment.getInstanceByStudentId(mStudentId, 0)

        // The add happens only for a new instance.
        if (!mFragment.isAdded) beginTransaction.add(com.melsadex.santu.R.id.content, mFragment)

        // Commits synchronously so the fragment is attached before onCreateView returns. It does
        // not throw if state was already saved.
        beginTransaction.commitNowAllowingStateLoss()

        // Routes toolbar taps to onBackToContentTop below, which needs mFragment set first.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("student_id", mStudentId)
        super.onSaveInstanceState(outState)
    }

    override fun onBackToContentTop() {
        mFragment.onBackToContentTop()
    }

    companion object {

        /**
         * The id given is stored under "student_id", the key onCreateView reads.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, StudentAbsenceActivity::class.java)
            intent.putExtra("student_id", classId)
            context.startActivity(intent)
        }
    }
}
