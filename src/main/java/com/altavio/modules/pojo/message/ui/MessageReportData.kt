/*
 * Mutable holder for one report notification row: ids for the user, notification, report and
 * school, plus the text, avatar and time strings.
 */
package com.altavio.modules.pojo.message.ui

class MessageReportData {
    var action: String? = null
    var unreadCount: Boolean = false
    var userId: Int = 0
    var notificationId: Int = 0
    var reportId: Int = 0
    var schoolId: Int = 0
    var title: String = ""
    var content: String = ""
    var avatar: String = ""
    var dateTime: String = ""
    var dateTimeExtra: String = ""

    fun setDateTimeAndExtra(text: String) {
        dateTimeExtra = text
    }
}
