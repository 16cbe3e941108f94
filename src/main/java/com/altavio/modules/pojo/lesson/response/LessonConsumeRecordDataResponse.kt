/*
 * Paged consume records plus an Int-keyed lessons map, empty rather than null by default.
 */
package com.altavio.modules.pojo.lesson.response

import com.altavio.modules.network.PagingResponse

import java.util.LinkedHashMap

class LessonConsumeRecordDataResponse : PagingResponse<LessonConsumeRecordResponse>() {
    var lessons: Map<Int, Lesson> = LinkedHashMap()
}
