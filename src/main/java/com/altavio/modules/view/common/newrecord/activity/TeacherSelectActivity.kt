/*
 * Hosts SelectTeacherFragment so the user can pick teachers, starting from the ids passed in the
 * intent, or from saved state when the intent list is empty. After recreation, the fragment
 * already in the content container is reused instead of adding a new one. On "complete" it checks
 * that teachers exist and at least one is chosen, then publishes the chosen ids through
 * RxRecordUtils under mSubscribeId and finishes.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.teacher.user.fragment.SelectTeacherFragment
import com.altavio.utils.LetuUtils

import java.util.ArrayList

class TeacherSelectActivity : BaseHeadActivity() {

    lateinit var fragment: SelectTeacherFragment
    private var mSubscribeId: Int = 0
    /**
     * Holds the starting ids, then the confirmed ids; this list is what gets saved on state save.
     */
    var mSelectedTeachers: ArrayList<Int> = arrayListOf()

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(R.string.complete)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (LetuUtils.isFastClick()) {
            return true
        }

        // Blocks confirmation when the fragment has no teacher list or the list is empty.
        if (fragment.mSchoolTeachers == null || fragment.mSchoolTeachers!!.isEmpty()) {
            showToast(getString(R.string.toast_please_add_teacher))
            return true
        }

        // Reads the current picks from the fragment only at confirm time.
        mSelectedTeachers = fragment.getSelectedTeacherIds()
        if (mSelectedTeachers.isEmpty()) {
            showToast(getString(R.string.toast_please_choose_teacher))
            return true
        }

        RxRecordUtils.getInstance<ArrayList<Int>>().onNext(mSubscribeId, mSelectedTeachers)
        finish()
        return true
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        // Saved ids are used only when the intent list is empty.
        mSelectedTeachers = intent.getIntegerArrayListExtra(SELECT_TEACHERS)
        mSubscribeId = intent.getIntExtra(SUBSCRIBE_ID, 0)

        if (savedInstanceState != null) {
            if (mSelectedTeachers.isEmpty()) {
                mSelectedTeachers = savedInstanceState.getIntegerArrayList(SELECT_TEACHERS)
            }
        }

        // Falls back to a new empty list when no ids were found, so the fragment and later saves
        // get a real list.
        fragment = if (mSelectedTeachers != null) {
            SelectTeacherFragment.getInstance(mSelectedTeachers)
        } else {
            mSelectedTeachers = arrayListOf()
            SelectTeacherFragment.getInstance(mSelectedTeachers)
        }
        fragment.onVisible()

        // After recreation, the fragment manager already holds a fragment in the content
        // container, so that one replaces the freshly built instance instead of adding a second.
        val restored = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content) as? SelectTeacherFragment
        if (restored != null) {
            fragment = restored
            fragment.onVisible()
        } else {
            val ft = supportFragmentManager.beginTransaction()
            // commitAllowingStateLoss lets the add go ahead even after state was saved, but the
            // add may then be lost if the activity is recreated.
            ft.add(com.melsadex.santu.R.id.content, fragment).commitAllowingStateLoss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the teacher ids are saved; mSubscribeId is read from the intent again.
        outState.putIntegerArrayList(SELECT_TEACHERS, mSelectedTeachers)
        super.onSaveInstanceState(outState)
    }

    override fun getHeadTitle(): Int {
        return R.string.title_select_participants
    }

    override fun getLayout(): Int {
        return R.layout.teacher_select_activity_layout
    }

    companion object {
        private const val SUBSCRIBE_ID = "subscribe_id"
        private const val SELECT_TEACHERS = "select_teachers"

        /**
         * Puts only the teacher ids in the intent; no subscription id is added, so mSubscribeId
         * reads 0.
         */
        fun getIntent(context: Context, teacherIds: ArrayList<Int>): Intent {
            val intent = Intent(context, TeacherSelectActivity::class.java)
            intent.putExtra(SELECT_TEACHERS, teacherIds)
            return intent
        }
    }
}
