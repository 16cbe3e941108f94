package com.altavio.modules.view.common.report.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.constant.URL
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.modules.view.parent.message.presenter.MessagePresenter
import com.altavio.modules.view.parent.message.ui.IMessageClearUnreadView

/**
 * Web page of a record report ("report_id"). Opening it marks the report read; the message list
 * row at "item_position" then drops its red point.
 */
class TeacherRecordReportActivity : CommonWebActivity(), IMessageClearUnreadView {

    override fun getHeadTitle(): Int = R.string.report

    override fun getLayout(): Int = R.layout.campus_common_fragment_content_layout

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val reportId = intent.getIntExtra("report_id", 0)
        if (reportId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        val headers = HashMap<String, String>()
        headers["auth-token"] = UserCache.THIS.token
        val fragment = CommonWebFragment.getInstance(String.format(URL.Analysis.WEB_COMMON_REPORT, reportId.toString()), headers)
        fragment.addJavascriptInterface(this, "NativeAPI")
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, fragment)
                .commitNowAllowingStateLoss()
        MessagePresenter(this).clearReportUnread(reportId, intent.getIntExtra("item_position", -1))
    }

    override fun getInterfaceManager(): JavascriptInterfaceManager = JavascriptInterfaceManager(this)

    override fun showError(message: String) {
        showToast(message)
    }

    companion object {
        fun start(context: Context, reportId: Int, itemPosition: Int) {
            context.startActivity(Intent(context, TeacherRecordReportActivity::class.java)
                    .putExtra("report_id", reportId)
                    .putExtra("item_position", itemPosition))
        }
    }
}
