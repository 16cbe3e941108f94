/*
 * Today's lessons plus Int-keyed maps of users, classrooms and classes for resolving each lesson's
 * id fields.
 */
package com.altavio.modules.pojo.lesson.response

import com.altavio.modules.pojo.org.ClassRoom
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User

class LessonTodayDataResponse {

    val results = mutableListOf<Lesson>()

    val users = mutableMapOf<Int, User>()

    val classrooms = mutableMapOf<Int, ClassRoom>()

    val classes = mutableMapOf<Int, OrgClass>()
}
