/*
 * Shows the teacher's school list by adding SchoolMineListFragment to the content container, and
 * adds a toolbar scan action that opens ScanTeacherActivity.
 */
package com.altavio.modules.view.teacher.school.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.parent.scan.activity.ScanTeacherActivity
import com.altavio.modules.view.teacher.school.fragment.SchoolMineListFragment
import com.altavio.utils.statistic.statisticCountEvent

class SwitchSchoolActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = com.altavio.R.string.title_switch_school

    override fun getLayout(): Int = com.altavio.R.layout.common_fragment_content_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar) {
        // commitAllowingStateLoss does not throw if the transaction runs after state has been
        // saved.
        supportFragmentManager.beginTransaction()
                .add(R.id.content, SchoolMineListFragment())
                .commitAllowingStateLoss()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The statistic is recorded each time the menu is built, not when the icon is tapped.
        menu?.add("scan")?.setIcon(com.altavio.R.mipmap.icon_scan_white)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        statisticCountEvent(this, "scanToJoin_click", "position", "SwitchSchool")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is not checked, so every selection routed here starts the scan screen.
        startActivity(Intent(this, ScanTeacherActivity::class.java))
        return super.onOptionsItemSelected(item)
    }
}
