/*
 * Shows LessonResidueHourFragment in the content container. After the activity is recreated, it
 * reuses the fragment the manager restored instead of adding a second one.
 */
package com.altavio.modules.view.common.lesson.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.lesson.fragment.LessonResidueHourFragment

/**
 * Hosts a child's remaining lesson hours; the App tab passes the child as user_id and the school as school_id.
 */
class LessonResidueHourActivity : BaseHeadActivity() {

    override fun getLayout(): Int = com.altavio.R.layout.common_fragment_content_layout

    override fun getHeadTitle(): Int = com.altavio.R.string.lesson_residue_hours

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? LessonResidueHourFragment
        // Both ids default to 0 when absent.
        val fragment = restored ?: LessonResidueHourFragment.getInstance(intent.getIntExtra("user_id", 0), intent.getIntExtra("school_id", 0))
        if (restored == null) supportFragmentManager.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss()
        // Called on both paths, so a restored fragment is also told it is visible.
        fragment.onVisible()
    }
}
