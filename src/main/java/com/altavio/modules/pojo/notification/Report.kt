/*
 * Report record whose fields are all private and read only through toReportData. The conversion
 * copies name, school_id and id into a MessageReportData and formats created_at into its dateTime.
 * created_by, is_old, sent, description, file_id and name_en do not reach the result.
 */
package com.altavio.modules.pojo.notification

import com.altavio.modules.pojo.message.ui.MessageReportData
import com.altavio.utils.DateTimeUtils
import java.text.ParseException

class Report {

    private var created_by: Int = 0
    private var id: Int = 0
    private var is_old: Boolean = false
    private var school_id: Int = 0
    private var sent: Boolean = false
    private var description: String = ""
    private var created_at: String = ""
    private var file_id: String = ""
    private var name_en: String = ""
    private var name: String = ""

    fun toReportData(): MessageReportData {
        var reportData = MessageReportData()
        reportData.content = name
        reportData.schoolId = school_id
        reportData.reportId = id
        try {
            // If created_at cannot be parsed, the stack trace is printed and dateTime keeps the
            // MessageReportData default.
            reportData.dateTime = DateTimeUtils.getNotificationDateDuration(created_at , 5)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return reportData
    }
}
