/*
 * Shows each read-book report as a row holding its Chinese or English report name, picked by the
 * current language, and opens AnalysisReadReportActivity for that report when the row is tapped.
 */
package com.altavio.modules.view.parent.analysis.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.analysis.ReadBookReportData
import com.altavio.modules.view.parent.analysis.activity.AnalysisReadReportActivity
import com.altavio.utils.LetuUtils

class ReadReportAdapter(data: ArrayList<ReadBookReportData>) : BaseQuickAdapter<ReadBookReportData, BaseViewHolder>(R.layout.read_report_item_layout, data) {

  override fun convert(helper: BaseViewHolder?, book: ReadBookReportData?) {
    if (LetuUtils.isCurrentLanguageChina()) {
      helper?.setText(R.id.reportTv, book?.report_name)
    } else {
      helper?.setText(R.id.reportTv, book?.report_name_en)
    }
    // The click listener is set again on every bind, so a recycled row opens the report it
    // currently shows.
    helper?.itemView?.setOnClickListener {
      book?.let {
        AnalysisReadReportActivity.start(mContext, it)
      }
    }
  }
}
