package com.altavio.modules.view.parent.analysis.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.analysis.ReadBookReportData
import com.altavio.modules.pojo.report.BaseReport
import com.altavio.modules.service.ReportService
import com.altavio.modules.view.parent.analysis.decorate.ReadReportBookView
import com.altavio.modules.view.parent.analysis.decorate.ReadRecordTextSpan
import com.altavio.modules.view.parent.message.presenter.MessagePresenter
import com.altavio.modules.view.parent.message.ui.IMessageClearUnreadView
import com.altavio.utils.LetuUtils
import retrofit2.Call
import retrofit2.Response

/**
 * One reading report: its name, period, reading times and books read, and the favourite books.
 * Opened with the report itself ("report"), or with "report_id" from a message, which is then
 * marked read.
 */
class AnalysisReadReportActivity : BaseHeadActivity(), IMessageClearUnreadView {

    override fun getHeadTitle(): Int = R.string.title_read_report

    override fun getLayout(): Int = R.layout.analysis_read_report_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val report = intent.getSerializableExtra("report") as ReadBookReportData?
        if (report != null) {
            showReport(report)
            return
        }
        val reportId = intent.getIntExtra("report_id", 0)
        ReportService.getReport(reportId)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<BaseReport.ReportData>() {
                    override fun successful(data: BaseReport.ReportData?, response: Response<*>?) {
                        (data as? ReadBookReportData)?.let { showReport(it) }
                    }

                    override fun failed(message: String?, call: Call<BaseReport.ReportData>?) {
                        showToast(message)
                    }
                })
        MessagePresenter(this).clearReportUnread(reportId, intent.getIntExtra("item_position", -1))
    }

    private fun showReport(report: ReadBookReportData) {
        findViewById<TextView>(R.id.readReportTvName).text =
                if (LetuUtils.isCurrentLanguageChina()) report.report_name else report.report_name_en
        findViewById<TextView>(R.id.readReportTvDate).text = report.date
        val times = report.total_times.toString()
        val count = report.total_count.toString()
        val summary = getString(R.string.analysis_read_report_summary, times, count)
        val text = SpannableString(summary)
        val timesStart = summary.indexOf(times)
        if (timesStart >= 0) {
            text.setSpan(ReadRecordTextSpan(), timesStart, timesStart + times.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val countStart = summary.lastIndexOf(count)
        if (countStart > timesStart + times.length - 1) {
            text.setSpan(ReadRecordTextSpan(), countStart, countStart + count.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.readReportTvSummary).text = text
        findViewById<ReadReportBookView>(R.id.readReportBooks).apply {
            removeAllViews()
            bind(report.like_book).show()
        }
    }

    override fun showError(message: String) {
        showToast(message)
    }

    companion object {
        fun start(context: Context, report: ReadBookReportData) {
            context.startActivity(Intent(context, AnalysisReadReportActivity::class.java).putExtra("report", report))
        }

        fun start(context: Context, reportId: Int, itemPosition: Int) {
            context.startActivity(Intent(context, AnalysisReadReportActivity::class.java)
                    .putExtra("report_id", reportId)
                    .putExtra("item_position", itemPosition))
        }
    }
}
