/*
 * Extends BaseReport.ReportData with reading totals, a report name and its report_name_en variant,
 * and an optional list of liked books.
 */
package com.altavio.modules.pojo.analysis

import com.altavio.modules.pojo.report.BaseReport

import java.io.Serializable

class ReadBookReportData : BaseReport.ReportData() {

    var date: String = ""
    var total_times: Int = 0
    var total_count: Int = 0
    var like_book: ArrayList<BookData>? = null
    var user_id: Int = 0
    var report_name: String = ""
    var report_name_en: String = ""

    /**
     * Each liked book carries its id, name and cover_id, and is Serializable on its own.
     */
    class BookData : Serializable {
        var book_id: Int = 0
        var name: String = ""
        var cover_id: String = ""
    }
}
