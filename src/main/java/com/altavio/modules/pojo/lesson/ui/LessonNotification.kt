/*
 * Copies a notification response into the fields a notification view needs; it has no source data,
 * so it passes null.
 */
package com.altavio.modules.pojo.lesson.ui

import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.lesson.response.LessonNotificationResponse

class LessonNotification(metaData: LessonNotificationResponse) : BaseDataConverterPojo<LessonNotificationResponse, Any?>(metaData, null) {

    var school_id: Int = 0

    var lesson_id: Int = 0

    var lesson_name: String = ""

    var content: String = ""

    override fun convertByMetaData() {
        school_id = metaData.school_id

        // A null title becomes "", and the same text serves as both content and lesson_name.
        content = metaData.title ?: ""

        lesson_id = metaData.id

        lesson_name = metaData.title ?: ""
    }
}
