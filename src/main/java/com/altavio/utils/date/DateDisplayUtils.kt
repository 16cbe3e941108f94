/*
 * Turns a UTC timestamp string into a localized relative label built from string resources.
 * getDateDuration measures the elapsed milliseconds since the timestamp. Under one full day, it
 * shows the largest nonzero unit among hours, minutes and seconds. Otherwise it asks
 * getSubDaysFromDate for the calendar-day difference and shows yesterday, the day before
 * yesterday, a day count, or a yyyy-MM-dd date once the difference passes daysLimit.
 */
package com.altavio.utils.date

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日期显示工具类
 */
object DateDisplayUtils {
    // 毫秒
    private const val SECOND = 1000L
    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * 60 * 1000L
    private const val DAY = 24 * 60 * 60 * 1000L


    @Throws(ParseException::class)
    fun getDateDuration(utcStr: String, daysLimit: Int): String {
        if (StringUtils.isEmpty(utcStr)) {
            return ""
        }
        val now = Date()
        val date = DateTimeUtils.parseUTCDate(utcStr)
        if (date != null) {
            val timeUnMillis = now.time - date.time
            // A timestamp later than now is shown as its date rather than as a negative duration.
            if (timeUnMillis < 0) {
                return DateTimeUtils.formatUTCToyyyyMMdd(utcStr)
            }
            // This counts whole 24-hour periods. For example, 30 hours gives 1, so the
            // calendar-day branch runs.
            val days = (timeUnMillis / DAY).toInt()
            val before = MainApplication.getInstance().getString(R.string.before)
            return if (days != 0) {
                // Counted by calendar date, so it can exceed days. From 23:00 on one day to 00:00
                // two days later is 25 hours, which gives subDays 2 and the day-before-yesterday
                // label.
                val subDays = getSubDaysFromDate(now, date)
                //相差超过daysLimit天显示为yyyy-MM-dd
                if (subDays > daysLimit) {
                    DateTimeUtils.formatUTCToyyyyMMdd(utcStr)
                } else if (subDays == 1) {
                    MainApplication.getInstance().getString(R.string.yesterday)
                } else if (subDays == 2) {
                    MainApplication.getInstance().getString(R.string.beforeYesterday)
                } else {
                    String.format(MainApplication.getInstance().getString(R.string.days), subDays) + before
                }
            } else {
                // Below a day, hours fall in 0..23. For example, 5,400,000 ms gives 1 hour, so
                // minutes are not shown.
                val hours = (timeUnMillis / HOUR % 24).toInt()
                if (hours > 0) {
                    String.format(MainApplication.getInstance().getString(R.string.hours), hours) + before
                } else {
                    val minutes = (timeUnMillis / MINUTE % 60).toInt()
                    if (minutes > 0) {
                        String.format(MainApplication.getInstance().getString(R.string.minutes), minutes) + before
                    } else {
                        val seconds = (timeUnMillis / SECOND % 60).toInt()
                        String.format(MainApplication.getInstance().getString(R.string.seconds), seconds) + before
                    }
                }
            }
        }
        // Reached when parseUTCDate returns null.
        return ""
    }

    /**
     * 两个日期相差的天数
     *
     * @param start 开始时间
     * @param end 结束时间
     * @return 相差的天数
     */
    @Throws(ParseException::class)
    private fun getSubDaysFromDate(start: Date, end: Date): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Formatting and then reparsing with this pattern drops the time of day, so both dates
        // land on local midnight.
        val date = sdf.parse(sdf.format(start))
        val today = sdf.parse(sdf.format(end))
        // Rounding absorbs a 23- or 25-hour day around a daylight-saving change. Because of abs,
        // the argument order does not matter.
        return Math.round(Math.abs(date.getTime() - today.getTime()).toDouble() / DAY).toInt()
    }
}
