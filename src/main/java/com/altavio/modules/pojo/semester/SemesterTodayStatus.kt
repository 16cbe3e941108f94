/*
 * Reports whether today is inside a semester, outside one, or whether no semester exists.
 */
package com.altavio.modules.pojo.semester

public class SemesterTodayStatus {
    public companion object {
        const val TODAY_IN_SEMESTER: String = "in_semester"
        const val TODAY_OUT_SEMESTER: String = "out_semester"
        const val NO_SEMESTER: String = "no_semester"
    }

    public var status: String = ""
}
