/*
 * Serializable holder for a list of timeline ids, starting as an empty list.
 */
package com.altavio.modules.network.param

import java.io.Serializable
import java.util.ArrayList

class TimelineReadSubmit : Serializable {
    var timeline_ids: ArrayList<Int> = arrayListOf()
}
