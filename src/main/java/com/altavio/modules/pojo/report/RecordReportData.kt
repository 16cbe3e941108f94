/*
 * Record-report payload for one user and one month. It holds activity totals and the students who
 * did or did not record. The init block gives the non-null date and children fields empty nested
 * objects before any values are set.
 */
package com.altavio.modules.pojo.report

import com.altavio.modules.pojo.org.User
import java.io.Serializable

class RecordReportData : BaseReport.ReportData(){
    var date : Date
    var user_id : Int = 0
    var word_totals : Int = 0
    var video_totals : Int = 0
    var picture_totals : Int = 0
    var record_totals : Int = 0
    var comment_totals : Int = 0
    var like_totals : Int = 0
    var children : RecordReportUsers

    init {
        date = Date()
        children = RecordReportUsers()
    }

    fun getDateText() : String{
        return  ""
    }

    class Date : Serializable{
        var year : Int = 0
        var month :Int = 0
    }

    class RecordReportUsers: Serializable{
        /**
         * These totals are stored apart from the student lists, and no code here keeps them equal
         * to the list sizes.
         */
        var recorded_total : Int = 0
        var unrecorded_total : Int = 0
        var recorded_students : ArrayList<User> = arrayListOf()
        var unrecorded_students : ArrayList<User> = arrayListOf()
    }
}
