/*
 * Shows a teacher's full timetable as a web page inside a CommonWebFragment and lets that page
 * call back into native code. The companion launcher puts the user and school ids into the intent.
 * onCreateView reads them back, builds request headers from them and the cached token, loads the
 * page, and registers this activity as the page's "NativeAPI" bridge. A page call to
 * showLessonDetail parses a JSON id and opens the native lesson detail screen.
 */
package com.altavio.modules.view.common.lesson.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.utils.GsonHelper

/**
 * 老师全部课表  课程表
 */
class LessonTableWithTeacherActivity : BaseHeadActivity(), JavascriptInterfaceManager.OnAction {

    companion object {
        fun startActivity(context: Context, userId: Int?, schoolId: Int?) {
            val intent = Intent(context, LessonTableWithTeacherActivity::class.java)
            intent.putExtra("user_id", userId)
                    .putExtra("school_id", schoolId)
            context.startActivity(intent)
        }
    }

    override fun getHeadTitle(): Int = R.string.title_schedule

    override fun getLayout(): Int = R.layout.common_fragment_content_layout_new

    private var mUserId: Int = 0
    private var mSchoolId: Int = 0
    private var mInterfaceManager: JavascriptInterfaceManager? = null
    internal var fragment: CommonWebFragment? = null

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_close_basecolor_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        // Both ids must be read before initHeader runs below, or the headers would carry the
        // default 0.
        mUserId = intent.getIntExtra("user_id", 0)
        mSchoolId = intent.getIntExtra("school_id", 0)
        mInterfaceManager = JavascriptInterfaceManager(this)
        mInterfaceManager?.setOnAction(this)
        // The headers from initHeader are handed to the fragment along with the timetable URL.
        fragment = CommonWebFragment.getInstance("https://app.school-portal.example/h/timetable/", initHeader())
        // Only methods marked @JavascriptInterface, here showLessonDetail, become callable from
        // page script as NativeAPI.showLessonDetail(...).
        fragment?.addJavascriptInterface(this, "NativeAPI")

        // commitNow attaches the fragment synchronously, so it exists as soon as onCreateView
        // returns.
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, fragment!!)
                .commitNowAllowingStateLoss()
    }

    override fun onActionEvent(actionId: String) {

    }

    /**
     * Header values are strings, so the ids are sent in decimal form; for example, user 17 at
     * school 3 gives teacher-id "17" and school-id "3".
     */
    private fun initHeader(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["teacher-id"] = mUserId.toString()
        headers["school-id"] = mSchoolId.toString()
        headers["auth-token"] = UserCache.THIS.token
        return headers
    }

    /**
     * The page passes a JSON string. For example, {"lessonId":42} opens the detail screen for
     * lesson 42, and a JSON object without lessonId leaves the field at its default 0.
     */
    @JavascriptInterface
    fun showLessonDetail(args: String) {
        val idData = GsonHelper.THIS.gson.fromJson<LessonIdData>(args, LessonIdData::class.java)
        LessonInfoActivity.openLessonInfoActivity(this, idData.lessonId)
    }

    private inner class LessonIdData {
        internal var lessonId: Int = 0
    }
}
