package com.altavio.modules.view.common.newrecord.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.teacher.user.fragment.TeacherStudentSelectFragment

/**
 * Hosts TeacherStudentSelectFragment inside this activity's content container.
 */
class TeacherSelectStudentActivity: BaseHeadActivity() {

    lateinit var fragment: TeacherStudentSelectFragment

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        // A new fragment is created and added unless one was restored into the container.
        val restored = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content) as? TeacherStudentSelectFragment
        fragment = restored ?: TeacherStudentSelectFragment.newInstance()
        fragment.onVisible()
        if (restored != null) return

        val fm = supportFragmentManager.beginTransaction()
        // The container id comes from com.melsadex.santu.R. commitAllowingStateLoss avoids an exception
        // if state was already saved, but the add may then be lost.
        fm.add(com.melsadex.santu.R.id.content, fragment).commitAllowingStateLoss()
    }

    override fun getHeadTitle(): Int {
        return R.string.title_choose_student
    }

    override fun getLayout(): Int {
        return R.layout.teacger_select_student_activity_layout
    }
}
