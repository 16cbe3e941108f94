/*
 * Holds a nullable school_id, obj_id and obj_label, all starting null.
 */
package com.altavio.modules.network.param

class TimelineTopSubmit {
    var school_id: Int? = null
    var obj_id: String? = null
    var obj_label: String? = null
}
