/*
 * Process-wide singleton that keeps the selected students' attendance results keyed by Int, plus
 * current and last class ids. Each status query and getCheckType reads only the first entry in
 * insertion order and returns false or an empty string when the map is empty. isReset copies
 * currentClassId into lastClassId when they differ, so only the first call after a change returns
 * true.
 */
package com.altavio.modules.pojo.attendance.control

import com.altavio.modules.pojo.attendance.data.Attendance

object AttendanceDataControl {
    var studentsMap: LinkedHashMap<Int, Attendance.Result> = LinkedHashMap()
    var currentClassId:Int = 0
    var lastClassId:Int = 0
    fun isReset():Boolean{
        if(currentClassId == lastClassId)return false
        lastClassId = currentClassId
        return true
    }

    fun getStudentsIds():List<Int>{
        return studentsMap.keys.toList()
    }

    fun isStudentsArrive():Boolean{
        if(studentsMap.isEmpty())return false
        // Only the first result decides the answer, and LinkedHashMap keeps insertion order, so
        // the earliest added student sets it.
        val value = studentsMap.values.toList()[0]
        return if(value == null)false else "in_school" == value.status
    }

    fun isStudentsUnArrive():Boolean{
        if(studentsMap.isEmpty())return false
        val value = studentsMap.values.toList()[0]
        return if(value == null)false else "unarrived" == value.status
    }

    /**
     * @return true:离校，false:其他
     */
    fun isStudentsDeparted():Boolean{
        if(studentsMap.isEmpty())return false
        val value = studentsMap.values.toList()[0]
        return if(value == null)false else "departed" == value.status
    }

    fun isStudentsAbsent():Boolean{
        if(studentsMap.isEmpty())return false
        val value = studentsMap.values.toList()[0]
        return if(value == null)false else "absent" == value.status
    }

    fun isEmpty():Boolean{
        return studentsMap.isEmpty()
    }

    fun getSelectedSize():Int{
        return studentsMap.size
    }

    /**
     * Absent, departed and unarrived give miss_checkin, and in_school gives miss_checkout; a first
     * status of departed yields miss_checkin, while null or any other status yields an empty
     * string.
     */
    fun getCheckType():String{
        if(isEmpty())return ""
        val status = studentsMap.values.toList()[0]?.status
        status?.let {
            when(status){
                "absent"->{
                    return "miss_checkin"
                }
                "departed"->{
                    return "miss_checkin"
                }
                "unarrived"->{
                    return "miss_checkin"
                }
                "in_school"->{
                    return "miss_checkout"
                }
                else->{}
            }
        }
        return ""
    }

    fun clear(){
        studentsMap?.clear()
    }


}
