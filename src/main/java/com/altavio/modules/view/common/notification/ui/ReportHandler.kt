/*
 * Binds a report notification to its list row. It looks up the report by the notification's target
 * id and copies in the unread flag, the school logo and the content for the current language. It
 * then fills the row's views and opens TeacherRecordReportActivity when the row is tapped. It also
 * registers a content handler under "record_report".
 */
package com.altavio.modules.view.common.notification.ui

import android.content.Context
import android.view.View
import com.altavio.R
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.pojo.notification.Report
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder
import com.altavio.modules.view.common.report.activity.TeacherRecordReportActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

class ReportHandler(context: Context, data: NotificationData) : AbsNotificationHandler<NotificationViewHolder.Report, Report>(
        context,
        data
) {
    protected override fun handleContent(map: HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Report, Report>>?) {
        map?.put("record_report", RecordReport())
    }

    class RecordReport : AbsNotificationActionContentHandler<NotificationViewHolder.Report, Report>() {
        /**
         * Gives an empty string for every position.
         */
        protected override fun handleContent(position: Int): String {
            return ""
        }
    }

    override fun handle(holder: NotificationViewHolder.Report?, position: Int) {
        // A null report skips every later step through the safe calls, so the row stays unbound.
        val report = getTarget(position)?.toReportData()
        report?.unreadCount = getNotification(position).unread
        // A missing school, or no logo, leaves the avatar as an empty string.
        val schoolAvatar = data.schools[report?.schoolId]?.logo
        report?.avatar = schoolAvatar?: ""
        when {
            // A Chinese locale shows content; any other language shows content_en.
            LetuUtils.isCurrentLanguageChina() -> report?.content = getNotification(position).content
            else -> report?.content = getNotification(position).content_en
        }

        report?.let {
            holder?.avatarImage?.setImageResource(R.mipmap.icon_record_report_default)
            holder?.contentText?.text = it.content
            holder?.dateTimeText?.text = it.dateTime
            // unreadCount is a Boolean flag, not a number: true shows the red dot.
            holder?.redPoint?.visibility = if (report.unreadCount) View.VISIBLE else View.GONE
            holder?.itemView?.setOnClickListener {
                statisticCountEvent(this@ReportHandler,"storyReport_click")
                TeacherRecordReportActivity.start(mContext, report.reportId, position)
            }
        }
    }

    override fun getTarget(position:Int): Report? {
        // The key is the notification's target id as an Integer; a target with no matching report
        // gives null.
        return data.reports[Integer.valueOf(getNotification(position)?.target?.target_id)]
    }
}
