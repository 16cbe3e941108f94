/*
 * Shows a check-in/out analysis web page for one class inside a CommonWebFragment. The class id
 * comes from the intent or, if that is missing, from saved state. The id and the current school
 * are passed to the fragment as a header map. The single menu item opens student selection for the
 * same class.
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
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.utils.LetuUtils

import java.util.HashMap

/**
 * 考勤统计分析
 */
class KlassCheckinoutAnalysisActivity : CommonWebActivity() {
    override fun getHeadTitle(): Int = R.string.title_class_check_in_out_analysis

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        // Returning null means no JavaScript interface manager is supplied for this page.
        return null
    }

    internal lateinit var fragment: CommonWebFragment
    override fun getLayout(): Int = R.layout.common_new_web_activity_layout

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            it.add(getString(R.string.menu_choose_student))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A rapid repeat tap is swallowed so that student selection is not opened twice.
        if (LetuUtils.isFastClick()) {
            return true
        }
        // Every menu item leads here, so the one added item always opens student selection.
        StudentSelectActivity.start(this, mClassId)
        return true
    }

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.run {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@KlassCheckinoutAnalysisActivity, R.color.black))
        }
        mClassId = intent.getIntExtra("class_id", 0)
        // The saved bundle is read only when the intent gave 0. If both are missing, the page
        // still loads with a class id of "0".
        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }
        // The header map is built now, so it uses the class id resolved just above.
        fragment = CommonWebFragment.getInstance("https://app.school-portal.example/h/analysis-checkinout/classes/", initHeader())
        supportFragmentManager.beginTransaction().apply {
            // commitNowAllowingStateLoss attaches the fragment at once and does not throw if the
            // state has already been saved.
            add(com.melsadex.santu.R.id.content, fragment)
        }.commitNowAllowingStateLoss()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }


    private fun initHeader(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            // The class id is sent as text under "classid", and the school from UserCache goes
            // under "schoolid".
            this["classid"] = mClassId.toString()
            this["schoolid"] = UserCache.THIS.getCurrentSchool()
        }
    }


    var mClassId = 0

    companion object {
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassCheckinoutAnalysisActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }
}
