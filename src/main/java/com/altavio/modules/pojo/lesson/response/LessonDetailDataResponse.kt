/*
 * Serializable lesson detail holding the Lesson plus Int-keyed maps of users, classrooms and
 * classes. The references are val, but each map starts as an empty mutable LinkedHashMap that can
 * be filled.
 */
package com.altavio.modules.pojo.lesson.response

import com.altavio.modules.pojo.org.ClassRoom
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User

import java.io.Serializable
import java.util.LinkedHashMap

class LessonDetailDataResponse : Serializable {
    val result: Lesson = Lesson()
    val users: MutableMap<Int, User> = LinkedHashMap()
    val classrooms: MutableMap<Int, ClassRoom> = LinkedHashMap()
    val classes: MutableMap<Int, OrgClass> = LinkedHashMap()
}
