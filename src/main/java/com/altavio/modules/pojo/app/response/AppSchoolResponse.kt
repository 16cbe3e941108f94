/*
 * School whose id, name and student_ids are copied into feature Apps.
 */
package com.altavio.modules.pojo.app.response

class AppSchoolResponse {
    var id: Int = 0
    var name: String = ""
    var logo: String = ""
    var student_ids: ArrayList<Int> = ArrayList()
}
