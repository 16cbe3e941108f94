/*
 * Pairs an absence with its lesson; both start null, and the holder is Serializable.
 */
package com.altavio.modules.network.response

import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.lesson.response.Lesson
import java.io.Serializable

class AbsenceDetailResponse : Serializable {
    var absence: Absence? = null
    var lesson: Lesson? = null
}
