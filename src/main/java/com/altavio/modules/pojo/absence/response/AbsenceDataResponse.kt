/*
 * A paged response that carries the absence list plus lessons keyed by id, which lesson-linked
 * list items look up.
 */
package com.altavio.modules.pojo.absence.response

import com.altavio.modules.network.PagingResponse
import com.altavio.modules.pojo.lesson.response.Lesson
import java.io.Serializable

class AbsenceDataResponse : PagingResponse<Absence>(), Serializable {

    var absences: List<Absence> = ArrayList()
    var lessons: HashMap<Int, Lesson> = HashMap()
}
