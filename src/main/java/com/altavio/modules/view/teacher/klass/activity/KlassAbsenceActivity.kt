/*
 * Shows the absence list of one class: start puts the class id into the class_id extra, and
 * onCreateView reads it back (0 when absent) and adds an AbsenceTeacherListFragment for it to the
 * content container.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.absence.fragment.AbsenceTeacherListFragment

/**
 * 班级请假
 */
class KlassAbsenceActivity : BaseHeadActivity() {
    override fun getHeadTitle() = R.string.menu_class_absence

    override fun getLayout() = R.layout.common_absence_history_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val classId = intent.getIntExtra("class_id", 0)
        // commitAllowingStateLoss does not throw if the activity's state was already saved.
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, AbsenceTeacherListFragment.getInstanceByClassId(classId, 0))
                .commitAllowingStateLoss()
    }

    companion object {

        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassAbsenceActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }
}
