/*
 * Lesson-hour figures: a balance and an unused amount, both zero by default.
 */
package com.altavio.modules.pojo.lesson.response

class LessonResidueLessonHoursResponse {
    var balance: Double = 0.0
    var unused: Double = 0.0
}
