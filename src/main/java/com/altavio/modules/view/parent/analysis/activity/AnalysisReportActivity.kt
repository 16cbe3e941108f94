/*
 * Shows one analysis report in a web page and marks it read. createView takes the title, report
 * id, child id and list position from the intent and closes with a toast when the report id is 0.
 * Otherwise it hosts a CommonWebFragment with auth-token and child-id headers, then asks
 * MessagePresenter to clear the report's unread state. Presenter errors surface as a toast through
 * showError. The two start overloads differ only in whether a list position is sent.
 */
package com.altavio.modules.view.parent.analysis.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.modules.view.parent.message.presenter.MessagePresenter
import com.altavio.modules.view.parent.message.ui.IMessageClearUnreadView

class AnalysisReportActivity : CommonWebActivity(), IMessageClearUnreadView {
    internal lateinit var fragment: CommonWebFragment

    private var mInterfaceManager: JavascriptInterfaceManager? = null

    private var mChildId: Int = 0
    private var mTitle: String? = ""
    private var mReportId: Int = 0

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mTitle = intent.getStringExtra("title")
        mChildId = intent.getIntExtra("child_id", 0)
        mReportId = intent.getIntExtra("report_id", 0)

        // Only the second start overload writes item_position, so launches through the first one
        // pass -1 on to clearReportUnread.
        val pos = intent.getIntExtra("item_position", -1)

        // 0 is the getIntExtra default, so a launch without report_id stops here, before the
        // fragment or presenter exist.
        if (mReportId == 0) {
            showToast(getString(R.string.hint_get_data_failure))

            finish()

            return
        }

        toolBar?.setNavigationIcon(R.mipmap.icon_close)

        toolbar?.title = mTitle

        mInterfaceManager = this.javascriptInterfaceManager
        // Report id 15 fills the single %s slot, giving an address that ends in /report/15/.
        val url = String.format("https://app.platform.example/h/report/%s/", mReportId.toString())
        fragment = CommonWebFragment.getInstance(url, initHeader())
        // Registers this activity with the fragment under the name NativeAPI, which showMedias
        // below is reached through.
        fragment.addJavascriptInterface(this, "NativeAPI")
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.melsadex.santu.R.id.content, fragment)
        transaction.commitNowAllowingStateLoss()

        // The presenter is created only after the fragment is added, and never when the early
        // return above was taken, so mPresenter stays uninitialized in that case.
        mPresenter = MessagePresenter(this)

        mPresenter.clearReportUnread(mReportId, pos)
    }

    private fun initHeader(): HashMap<String, String> {
        val extraHeaders = HashMap<String, String>()
        extraHeaders["auth-token"] = UserCache.THIS.token
        // Child id 7 is sent as the header value "7", and the default 0 becomes "0".
        extraHeaders["child-id"] = mChildId.toString()
        return extraHeaders
    }

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        return mInterfaceManager
    }

    /**
     * The annotation lets page script call this method; the raw JSON string is handed to the
     * interface manager unchanged, and the call does nothing while the manager is null.
     */
    @JavascriptInterface
    fun showMedias(jsonData: String) {
        mInterfaceManager?.showMedias(jsonData)
    }

    override fun getHeadTitle(): Int = R.string.title_growth_record

    override fun getLayout(): Int = R.layout.analysis_trial_lesson_layout

    private lateinit var mPresenter: MessagePresenter

    override fun showError(data: String) {
        showToast(data)
    }


    companion object {

        fun start(
            context: Context,
            /*标题*/
            title: String,
            /*报告id*/
            reportId: Int,
            /*学生id*/
            childId: Int
        ) {
            val intent = Intent(context, AnalysisReportActivity::class.java)
                .apply {
                    putExtra("title", title)
                    putExtra("report_id", reportId)
                    putExtra("child_id", childId)
                }
            context.startActivity(intent)
        }

        fun start(
            context: Context,
            /*标题*/
            title: String,
            /*报告id*/
            reportId: Int,
            /*学生id*/
            childId: Int,
            itemPos: Int
        ) {
            val intent = Intent(context, AnalysisReportActivity::class.java)
                .apply {
                    putExtra("title", title)
                    putExtra("report_id", reportId)
                    putExtra("child_id", childId)
                    putExtra("item_position", itemPos)
                }
            context.startActivity(intent)
        }
    }
}
