/*
 * Holds an access string, empty by default, and a mutable list of Int class ids that starts empty.
 */
package com.altavio.modules.event.record

class VisibleTeacherEvent {

    var access = ""
    var classIds = ArrayList<Int>()
}
