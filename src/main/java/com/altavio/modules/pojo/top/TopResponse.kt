/*
 * Mutable holder pairing a nullable TimelineData with label strings and nullable integer ids.
 */
package com.altavio.modules.pojo.top

import com.altavio.modules.pojo.timeline.TimelineData

class TopResponse {
    var data: TimelineData? = null
    var obj_label = ""
    var obj_id = ""
    var id: Int? = null
    var created_by: Int? = null
}
