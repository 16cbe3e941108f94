/*
 * Curriculum record as a data class: all eight fields are constructor arguments without defaults,
 * and equals, hashCode and copy cover each one.
 */
package com.altavio.modules.pojo.lesson.response

data class CurriculumResponse (var created_at: String,
                          var created_by: Int,
                          var description: String,
                          var grade_id: Int,
                          var id: Int,
                          var school_id: Int,
                          var subject_id: Int,
                          var title: String)
