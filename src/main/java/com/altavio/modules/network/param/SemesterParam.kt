/*
 * Holds one semester's settings; strings default to empty and numbers to 0, so no field is ever
 * null.
 */
package com.altavio.modules.network.param

class SemesterParam{
    var id = 0
    var school_id = 0
    var description = ""
    var student_in_time = ""
    var student_in_duration = 0
    var student_out_time = ""
    var student_out_duration = 0
    var max_minutes_of_affair_absence = 0
    var begin_day = ""
    var end_day = ""
}
