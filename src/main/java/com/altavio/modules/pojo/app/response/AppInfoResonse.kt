/*
 * Holds one app entry's id, names, icon, URL and description, with choose_child_type defaulting to
 * "none".
 */
package com.altavio.modules.pojo.app.response

class AppInfoResonse {
    var id: Int = 0
    var name: String = ""
    var name_en: String = ""
    var icon: String = ""
    var choose_child_type = "none"
    var url: String = ""
    var description: String = ""
}
