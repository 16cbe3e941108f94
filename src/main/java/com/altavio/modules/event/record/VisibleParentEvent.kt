/*
 * Holds two independent Boolean flags, visibility and comment, both false until assigned.
 */
package com.altavio.modules.event.record

class VisibleParentEvent {

    var visibility: Boolean = false

    var comment: Boolean = false
}
