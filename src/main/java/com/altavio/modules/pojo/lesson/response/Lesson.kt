/*
 * Models a scheduled lesson whose begin_at and end_at are UTC strings, and derives display text
 * from them. Each display getter resolves the school timezone and formats the times, then cuts the
 * result at fixed character positions. shouldCreateRecord checks whether anyone would attend, and
 * getUserColumn gathers participant ids. The companion finds the first unfinished lesson in a
 * time-ordered list.
 */
package com.altavio.modules.pojo.lesson.response

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.common.IUser
import com.altavio.modules.cache.ClassCache
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.orhanobut.logger.Logger

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

class Lesson : Serializable, IUser {
    var classroom_id = 0
    var id = 0
    var title: String = ""
    var begin_at = ""
    var end_at = ""
    var remark: String = ""
    var type: String = ""
    var class_ids: List<Int> = ArrayList()
    var teacher_ids: List<Int> = ArrayList()
    var assistant_ids: List<Int> = ArrayList()
    var booked_student_ids: List<Int> = ArrayList()

    // begin date, weekday and time range in the school's timezone
    val displayDatetimeWithYear: String
        get() {
            val schoolConfig = LetuUtils.getSchoolConfig()
            val timezoneID = schoolConfig.timezone
            var timezone = TimeZone.getDefault()
            // An empty timezone id keeps the device default; any other id goes to
            // TimeZone.getTimeZone, which returns GMT for ids it does not recognise.
            if (StringUtils.isNotEmpty(timezoneID)) {
                timezone = TimeZone.getTimeZone(timezoneID)
            }
            val beginAtDate = DateTimeUtils.getDateFromUtc(begin_at)
            val beginAtStr = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(begin_at, timezone)
            val endAtStr = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(end_at, timezone)

            val weekText = DateTimeUtils.getWeekText(beginAtDate)
            // The cuts expect the date in the first ten characters and the time from index 11, so
            // begin "yyyy/MM/dd 09:00" and end "yyyy/MM/dd 10:30" give "yyyy/MM/dd <week>
            // 09:00-10:30".
            return (beginAtStr.substring(0, 10) + " " + weekText + " "
                    + beginAtStr.substring(11, beginAtStr.length) + "-"
                    + endAtStr.substring(11, beginAtStr.length))

        }

    // displayDatetimeWithYear without the year
    val displayDatetime: String
        get() = displayDatetimeWithYear.substring(5, displayDatetimeWithYear.length)

    // time range part of displayDatetime
    val simpleDisplayDatetime: String
        get() = displayDatetime.split(" ")[2]

    // begin and end time in the school's timezone
    val displayDatetimeRange: String
        get() {
            val schoolConfig = LetuUtils.getSchoolConfig()
            val timezoneID = schoolConfig.timezone
            var timezone = TimeZone.getDefault()
            if (StringUtils.isNotEmpty(timezoneID)) {
                timezone = TimeZone.getTimeZone(timezoneID)
            }
            val beginAtDate = DateTimeUtils.getDateFromUtc(begin_at)
            val beginAtStr = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(begin_at, timezone)
            val endAtStr = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(end_at, timezone)

            DateTimeUtils.getWeekText(beginAtDate)
            // Returns only the time range, e.g. "09:00-10:30", cut at the same index 11 as
            // displayDatetimeWithYear.
            return (beginAtStr.substring(11, beginAtStr.length) + "-"
                    + endAtStr.substring(11, beginAtStr.length))

        }

    //"2017-07-20T07:00:00Z" => "07.20 周四"
    val displayMonthDayWithWeek: String
        get() {
            val stringBuffer = StringBuffer()
            val schoolConfig = LetuUtils.getSchoolConfig()
            val timezoneID = schoolConfig.timezone
            var timezone = TimeZone.getDefault()
            if (StringUtils.isNotEmpty(timezoneID)) {
                timezone = TimeZone.getTimeZone(timezoneID)
            }
            val beginAtDate = DateTimeUtils.getDateFromUtc(begin_at)
            val beginAtStr = DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(begin_at, timezone, "yyyy.MM.dd HH:mm")

            val weekText = DateTimeUtils.getWeekText(beginAtDate)
            // With the explicit "yyyy.MM.dd HH:mm" pattern, characters 5 to 9 are MM.dd, which is
            // then followed by a space and the weekday text.
            val substring = beginAtStr.substring(5, 10)
            stringBuffer.append(substring).append(" ").append(weekText)
            return stringBuffer.toString()
        }

    /**
     * Returns false with the hint_lesson_none_person string when nobody would attend. That is a
     * bookable lesson with no booked students, or a normal lesson whose classes add up to zero
     * cached students, including an empty class_ids. Any other type yields true with an empty
     * message.
     */
    fun shouldCreateRecord(): Pair<Boolean, String> {
        if ("bookable" == type) {
            if (booked_student_ids.isEmpty()) {
                return Pair(false, MainApplication.getInstance().getString(R.string.hint_lesson_none_person))
            }
        } else if ("normal" == type) {
            var totalCount = 0
            for (classId in class_ids) {
                val classStudents = ClassCache.getClassStudentsCount(classId)
                totalCount += classStudents
            }
            if (totalCount == 0) {
                return Pair(false, MainApplication.getInstance().getString(R.string.hint_lesson_none_person))
            }
        }
        return Pair(true, "")
    }

    /**
     * Concatenates teachers, then assistants, then booked students into a new list; ids found in
     * more than one group appear more than once.
     */
    override fun getUserColumn(): List<Int> {
        val list = ArrayList<Int>()
        list.addAll(teacher_ids)
        list.addAll(assistant_ids)
        list.addAll(booked_student_ids)
        return list
    }

    companion object {

        /**
         * 根据给出的当前时间，获取第一个尚未结束的Lesson的List下标，
         * 若课程都已结束，则返回列表长度
         * @param mutableList 按时间正序排列的Lesson列表
         * @param date 当前时间日期
         */
        fun getCurrentLessonPosition(mutableList: List<Lesson>, date: Date): Int {
            // Starting at the list size means an empty list, or one where every lesson has ended,
            // returns the size.
            var position = mutableList.size
            Logger.v("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)}")
            for (i in 0..mutableList.size - 1) {
                val lesson = mutableList[i]
                val lessonEndDate = DateTimeUtils.getDateFromUtc(lesson.end_at)
                val result = date.compareTo(lessonEndDate)
                // Only an end strictly after date counts as unfinished; with ends at 09:00, 10:00
                // and 11:00 and date 10:00, the result is 2.
                if (result < 0) {
                    position = i
                    break
                }
            }
            return position
        }
    }
}
