/*
 * One feature's fields, mapped by App and TeacherApp map functions.
 */
package com.altavio.modules.pojo.app.response

class AppInfoResponse {
    var id = 0
    var name = ""
    var name_en = ""
    var icon = ""
    var choose_child_type = "none"
    var url = ""
    var description = ""
}
