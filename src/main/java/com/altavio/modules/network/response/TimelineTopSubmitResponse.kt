/*
 * Holds the ids, labels, creator and time returned by a timeline top submission, all nullable.
 */
package com.altavio.modules.network.response

class TimelineTopSubmitResponse {
    var id: Int? = null
    var school_id: Int? = null
    var obj_id: String? = null
    var created_at: String? = null
    var obj_label: String? = null
    var created_by: Int? = null
}
