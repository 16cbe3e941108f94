/*
 * Turns a Lesson and its detail response into display strings. convertByMetaData sets every field
 * from metaData and resolves classroom, class and user ids through sourceData's maps, so
 * sourceData must be non-null when it runs.
 */
package com.altavio.modules.pojo.lesson.ui

import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.lesson.response.LessonDetailDataResponse
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User

import java.io.Serializable

class LessonDetail(metaData: Lesson, sourceData: LessonDetailDataResponse) : BaseDataConverterPojo<Lesson, LessonDetailDataResponse>(metaData, sourceData), Serializable {

    var title = ""

    var timeRange = ""

    var students = ""

    var teachers = ""

    var assistants = ""

    var place = ""

    var comments = ""

    override fun convertByMetaData() {
        title = metaData.title

        timeRange = metaData.displayDatetimeWithYear

        // A classroom_id missing from the map yields an empty place instead of failing.
        place = if (sourceData!!.classrooms.containsKey(metaData.classroom_id)) {
            run { sourceData.classrooms[metaData.classroom_id]!!.name }
        } else {
            ""
        }

        // Lessons of type "normal" list their classes; any other type lists booked students, or ""
        // when none are booked.
        students = if ("normal" == metaData.type) {
            OrgClass.classesToString(metaData.class_ids.map { sourceData.classes[it] }, "、")
        } else {
            if (metaData.booked_student_ids.isEmpty()) {
                ""
            } else {
                User.usersToString(metaData.booked_student_ids.map { sourceData.users[it] }, "、")
            }
        }

        // An id missing from users becomes a null entry in the list given to usersToString.
        teachers = User.usersToString(metaData.teacher_ids.map { sourceData.users[it] }, "、")

        assistants = User.usersToString(metaData.assistant_ids.map { sourceData.users[it] }, "、")

        comments = metaData.remark
    }

}
