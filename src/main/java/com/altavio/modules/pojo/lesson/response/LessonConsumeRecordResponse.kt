/*
 * Single consume record; cost_period is a Double, so fractional amounts fit.
 */
package com.altavio.modules.pojo.lesson.response

class LessonConsumeRecordResponse {
    var cost_period: Double = 0.0
    var lesson_id = 0
    var class_name: String = ""
}
