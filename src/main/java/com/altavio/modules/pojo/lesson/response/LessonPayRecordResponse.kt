/*
 * A paged list of pay-record items, plus schools keyed by String, defaulting to an empty map.
 */
package com.altavio.modules.pojo.lesson.response

import com.altavio.modules.network.PagingResponse
import com.altavio.modules.pojo.org.School

class LessonPayRecordResponse : PagingResponse<LessonPayRecordResponseItem>() {
    var schools: MutableMap<String, School> = mutableMapOf()
}
