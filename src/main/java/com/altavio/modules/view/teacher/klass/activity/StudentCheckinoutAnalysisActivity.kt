/*
 * Shows a web page with a student's check-in and check-out analysis inside a CommonWebFragment.
 * createView reads the student id, sets the toolbar title from the cached student name, and builds
 * the page address from the id. The fragment gets request headers carrying the current school and
 * the student id. No JavaScript interface manager is supplied.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity

import java.util.HashMap

class StudentCheckinoutAnalysisActivity : CommonWebActivity() {

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        // Returns null, so no JavaScript interface manager is given to the base web activity.
        return null
    }

    override fun getHeadTitle() = R.string.title_check_in_out_analysis

    override fun getLayout() = R.layout.common_new_web_activity_layout


    var mStudentId = 0

    internal lateinit var fragment: CommonWebFragment

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)

        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        // The intent extra is read first, and saved state is used only when it is 0.
        mStudentId = intent.getIntExtra("student_id", 0)

        if (savedInstanceState != null && mStudentId == 0) {
            mStudentId = savedInstanceState.getInt("student_id")
        }
        // Must follow the id lookup, because initUI reads mStudentId.
        initUI()

        // The integer id is formatted into the path. For example, id 42 makes the last path
        // segment 42.
        val url = String.format("https://app.school-portal.example/h/analysis-checkinout/%s/", mStudentId)

        val restored = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content) as? CommonWebFragment
        // A restored fragment keeps the address and headers it was created with, and the early
        // return stops a second fragment from being added.
        if (restored != null) {
            fragment = restored
            return
        }

        // New fragments get the address and the header map from initHeader.
        fragment = CommonWebFragment.getInstance(url, initHeader())

        val beginTransaction = supportFragmentManager.beginTransaction()

        beginTransaction.add(com.melsadex.santu.R.id.content, fragment)

        beginTransaction.commitNowAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("student_id", mStudentId)
        super.onSaveInstanceState(outState)
    }

    private fun initUI() {
        // Id 0 skips the cache lookup, so the toolbar keeps its default title.
        if (mStudentId == 0) {
            return
        }
        val userCache = OrgCache.THIS.getUserCacheById(mStudentId)
        if (userCache != null) {
            // If the student is not cached, the title is left unchanged.
            toolbar.title = userCache.childNameWithLanguage
        }
    }

    private fun initHeader(): HashMap<String, String> {
        val map = HashMap<String, String>()
        val currentSchool = UserCache.THIS.currentSchool
        // The current school value is passed through unchanged.
        map.put("schoolid", currentSchool)
        // The id is sent as text, so 42 becomes "42".
        map.put("userid", mStudentId.toString())
        return map
    }

    companion object {

        /**
         * The id given is stored under "student_id", the key createView reads.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, StudentCheckinoutAnalysisActivity::class.java)
            intent.putExtra("student_id", classId)
            context.startActivity(intent)
        }
    }

}
