/*
 * Plain holder for a holiday flag and three lists of Int ids, all starting empty.
 */
package com.altavio.modules.pojo.attendance.data

import java.util.ArrayList

class UnArrivedStudents {
    var is_holiday: Boolean = false
    var absence_students:ArrayList<Int> = ArrayList()
    var parent_checkin_students:ArrayList<Int> = ArrayList()
    var miss_school_students:ArrayList<Int> = ArrayList()
}
