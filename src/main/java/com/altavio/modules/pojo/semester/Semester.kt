/*
 * Describes one semester's dates, student in and out times and durations, and affair-absence
 * limit, and can copy itself into a SemesterParam for sending back.
 */
package com.altavio.modules.pojo.semester

import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.param.SemesterParam

public class Semester {
    public companion object {
        /**
         * Known values of status, which toSemesterParam does not carry over.
         */
        const val STATUS_CURRENT = "current"
        const val STATUS_FUTURE = "future"
        const val STATUS_PAST = "past"
    }

    public var description: String = ""
    public var begin_day: String = ""
    public var end_day: String = ""
    public var student_in_time: String = ""
    public var student_out_time: String = ""
    public var id: Int = 0
    /**
     * 当前学期最大事假时长（分钟）
     */
    public var max_minutes_of_affair_absence: Int = 0
    public var school_id: Int = 0
    public var student_in_duration: Int = 0
    public var student_out_duration: Int = 0
    public var status: String = ""

    /**
     * Builds a new SemesterParam field by field from this object.
     */
    public fun toSemesterParam(): SemesterParam {
        val semesterParam = SemesterParam()
        semesterParam.description = description
        semesterParam.begin_day = begin_day
        semesterParam.end_day = end_day
        semesterParam.student_in_time = student_in_time
        semesterParam.student_out_time = student_out_time
        semesterParam.id = id
        semesterParam.max_minutes_of_affair_absence = max_minutes_of_affair_absence
        // Takes the school from UserCache instead of this object's own school_id, so the result
        // follows the currently selected school.
        semesterParam.school_id = UserCache.THIS.getCurrentSchoolId()
        semesterParam.student_in_duration = student_in_duration
        semesterParam.student_out_duration = student_out_duration
        return semesterParam
    }
}
