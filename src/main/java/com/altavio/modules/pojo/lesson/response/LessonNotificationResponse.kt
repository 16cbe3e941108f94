/*
 * Mutable holder for one lesson notification record; LessonNotification copies its id, school_id
 * and title into display fields.
 */
package com.altavio.modules.pojo.lesson.response

class LessonNotificationResponse {

    var id: Int = 0
    var school_id: Int = 0
    var curriculum_id: Int = 0
    var curriculum_version_id: String? = null
    var event_id: Int = 0
    var cost_period: Int = 0
    var type: String? = null
    var title: String? = null
    var color: String? = null
    var begin_at: String? = null
    var end_at: String? = null
    var remark: String? = null
    var classroom_id: Int = 0
    /**
     * The id lists stay null when absent, so callers must null-check before iterating.
     */
    var teacher_ids: List<Int>? = null
    var assistant_ids: List<Int>? = null
    var class_ids: List<Int>? = null
    var booked_student_ids: List<Int>? = null
    var waiting_student_ids: List<Int>? = null
}
