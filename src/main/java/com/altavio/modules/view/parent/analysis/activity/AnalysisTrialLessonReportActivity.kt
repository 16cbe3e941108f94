/*
 * Shows a trial lesson report in a web page for one user. createView needs both a user id and a
 * lesson id from the intent and closes with a toast when either is missing. Otherwise it hosts a
 * CommonWebFragment with auth-token and child-id headers. The companion start method writes
 * exactly the three extras that createView reads.
 */
package com.altavio.modules.view.parent.analysis.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.utils.StringUtils

class AnalysisTrialLessonReportActivity : CommonWebActivity() {
    internal lateinit var fragment: CommonWebFragment

    private var mInterfaceManager: JavascriptInterfaceManager? = null

    //用户 id
    private var mUserId: Int = 0

    private var mTitle: String? = ""
    private var mLessonId: String? = ""

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mTitle = intent.getStringExtra("title")
        mUserId = intent.getIntExtra("user_id", 0)
        mLessonId = intent.getStringExtra("lesson_id")

        // A user id of 0, which is the getIntExtra default, or a lesson id that
        // StringUtils.isEmpty judges empty ends the screen before any web content is set up.
        if (mUserId == 0 || StringUtils.isEmpty(mLessonId)) {
            showToast(getString(R.string.hint_get_data_failure))

            finish()

            return
        }

        toolBar?.setNavigationIcon(R.mipmap.icon_close)

        toolbar?.title = mTitle

        mInterfaceManager = this.javascriptInterfaceManager
        // The lesson id fills the first slot and the user id the second, so lesson L3 for user 42
        // gives an address ending in /trialLesson/report/L3/42/.
        val url = String.format("https://app.platform.example/h/trialLesson/report/%s/%s/", mLessonId, mUserId.toString())
        fragment = CommonWebFragment.getInstance(url, initHeader())
        fragment.addJavascriptInterface(this, "NativeAPI")
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.melsadex.santu.R.id.content, fragment)
        transaction.commitNowAllowingStateLoss()
    }

    private fun initHeader(): HashMap<String, String> {
        val extraHeaders = HashMap<String, String>()
        extraHeaders["auth-token"] = UserCache.THIS.token
        // Here the user id also serves as the child-id header value, so user 42 sends "42".
        extraHeaders["child-id"] = mUserId.toString()
        return extraHeaders
    }

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        // Each call builds a new manager and replaces the stored one, so the field holds whichever
        // instance was made last.
        mInterfaceManager = JavascriptInterfaceManager(this)
        return mInterfaceManager
    }




    override fun getHeadTitle(): Int = R.string.title_growth_record

    override fun getLayout(): Int = R.layout.analysis_trial_lesson_layout

    companion object {

        fun start(
            context: Context,
            /*报告标题*/
            title: String,
            /*用户id*/
            userId: Int,
            /*试听课id*/
            lessonId: String
        ) {
            val intent = Intent(context, AnalysisTrialLessonReportActivity::class.java)
                .apply {
                    putExtra("title", title)
                    putExtra("user_id", userId)
                    putExtra("lesson_id", lessonId)
                }
            context.startActivity(intent)
        }
    }


}
