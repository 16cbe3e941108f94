/*
 * Bundles five nullable fields about an item's top state and who set it, each null until assigned.
 */
package com.altavio.modules.event.timeline

class TimelineTopUpdateEvent {

    var topId: Int? = null
    var isTop: Boolean? = null
    var toppedBy: Int? = null
    var objId: String? = null
    var objLabel: String? = null
}
