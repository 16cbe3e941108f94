/*
 * One feature group; App mapping keeps it only when enabled with features.
 */
package com.altavio.modules.pojo.app.response

class AppResponse {
    var enabled: Boolean = false
    var id: Int = 0
    var title: String = ""
    val title_en = ""
    var name: String = ""
    var features: ArrayList<AppInfoResponse> = ArrayList()
    var school: AppSchoolResponse? = null
}
