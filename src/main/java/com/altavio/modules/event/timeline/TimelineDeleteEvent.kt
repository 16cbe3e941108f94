/*
 * Names one item by an objId and an objLabel string, both empty until assigned.
 */
package com.altavio.modules.event.timeline

class TimelineDeleteEvent {
    var objId: String = ""
    var objLabel: String = ""
}
