/*
 * Common report fields, with string constants naming the read and record report kinds. ReportData
 * is the Serializable base for typed payloads such as RecordReportData.
 */
package com.altavio.modules.pojo.report

import java.io.Serializable

open class BaseReport {
    var id : Int = 0
    var item_id : Int = 0
    var report_id : Int = 0
    var type : String = ""
    var data : String ? = null

    companion object {
        val TYPE_READ = "read"
        val TYPE_RECORD = "record"
    }

    open class ReportData : Serializable
}
