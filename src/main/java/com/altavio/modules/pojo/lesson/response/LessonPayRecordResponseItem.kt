/*
 * One pay record on a student's card, with period, expenses, stop state, remarks and the
 * curriculums it covers.
 */
package com.altavio.modules.pojo.lesson.response

class LessonPayRecordResponseItem {

    var id: Int = 0

    var school_id: Int = 0

    var student_id: Int = 0

    /**
     * String fields default to "" rather than null, so absent values read as empty.
     */
    var card_number: String = ""

    var created_by: Int = 0

    var created_at: String = ""

    var deleted_by: Int = 0

    var deleted_at: String = ""

    var start: String = ""

    var end: String = ""

    var period: Double = 0.0

    var expenses: Double = 0.0

    var stopped: Boolean = false

    var stop_remark: String = ""

    var remark: String = ""

    var curriculums: ArrayList<Curriculum> = arrayListOf()

    /**
     * A minimal curriculum reference carrying only its id and title.
     */
    class Curriculum {

        var id: Int = 0

        var title: String = ""
    }
}
