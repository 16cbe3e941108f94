/*
 * Pairs a recordId string with a nullable showKnowledge flag, which stays null unless a value is
 * assigned.
 */
package com.altavio.modules.event.timeline

class TimelineKnowledgeUpdateEvent {
    var recordId: String = ""
    var showKnowledge: Boolean? = null
}
