/*
 * Builds a list of report entries from one notification payload. create walks the notifications in
 * order and looks up each one's report in the reports map by its target id. Notifications without
 * a matching report are skipped. For each match it fills in per-notification fields, a date label
 * with an optional school name, and, for two action values, a title, an avatar or localized
 * content. count is copied from the payload, not taken from the size of datas.
 */
package com.altavio.modules.pojo.message.ui

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import java.text.ParseException

/**
 * 推送通知里的报告类型内容。
 *
 */
class MessageReportDataWrapper {

    var count: Int = 0
    var datas: ArrayList<MessageReportData> = ArrayList()

    companion object {
        fun create(notificationData: NotificationData):MessageReportDataWrapper {
            val messageReportDataWrapper = MessageReportDataWrapper()
            messageReportDataWrapper.count = notificationData.count
            val notifications = notificationData.notifications
            for (notification in notifications) {
                // reports is keyed by the integer form of target_id; a null result drops this
                // notification from the output.
                var report = notificationData.reports[notification.target.target_id.toInt()]
                if (report != null) {
                    val data = report.toReportData()
                    data.action = notification.action
                    data.unreadCount = notification.unread
                    data.userId = notification.source.source_id.toInt()
                    data.notificationId = notification.id
                    // If parsing fails, dateTime keeps the value toReportData gave it, and the
                    // entry is still added.
                    try {
                        data.dateTime = DateTimeUtils.getNotificationDateDuration(notification.created_at, 5)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val school = notificationData.schools[data.schoolId]
                    if (school == null) {
                        data.setDateTimeAndExtra(data.dateTime)
                    } else {
                        // The format string receives the date first and the school name second.
                        data.setDateTimeAndExtra(String.format(MainApplication.getInstance().getString(R.string.notification_date_and_school_name), data.dateTime, school.name))
                    }
                    // A null action, or any value other than these two, leaves title, avatar and
                    // content as toReportData set them.
                    notification.action?.let {
                        when(it) {
                            "send_report" -> {
                                val user = notificationData.users[notification.source.source_id.toInt()]
                                if (user != null) {
                                    // If the source user is not in the users map, the title is not
                                    // set here.
                                    data.title = String.format(MainApplication.getInstance().getString(R.string.message_report_item_title), user.childName)
                                }
                                // With no school found, the avatar becomes an empty string rather
                                // than null.
                                data.avatar = school?.logo ?: ""
                            }

                            "read_report" -> {
                                val user = notificationData.users[notification.source.source_id.toInt()]
                                if (user != null) {
                                    data.title = user.childName
                                }
                                // Chinese UI language takes content, and every other language
                                // takes content_en.
                                if (LetuUtils.isCurrentLanguageChina()) {
                                    data.content = notification.content
                                } else {
                                    data.content = notification.content_en
                                }
                            }
                        }
                    }
                    // Output order follows the notifications list.
                    messageReportDataWrapper.datas.add(data)
                }
            }
            return messageReportDataWrapper
        }
    }

}
