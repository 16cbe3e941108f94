/*
 * Holds one page of timeline results with paging markers and a separate UI list; addAll merges
 * pages and clear resets them.
 */
package com.altavio.modules.network.response

import com.altavio.modules.pojo.timeline.Timeline
import com.altavio.modules.view.common.timeline.ui.TimelineUI

open class TimelineResponse {

    var count = 0
    var has_more_results = false
    var min_position = ""
    var max_position = ""
    var results: MutableList<Timeline> = ArrayList()
    var timelineUIList: MutableList<TimelineUI> = ArrayList()

    fun addAll(response: TimelineResponse) {
        count = response.count
        has_more_results = response.has_more_results
        min_position = response.min_position
        max_position = response.max_position
        // Results are appended, so they build up across pages, while the scalar fields above take
        // the newest page's values.
        results.addAll(response.results)
    }

    fun clear() {
        count = 0
        has_more_results = false
        min_position = ""
        max_position = ""
        // Assigns a new list instead of emptying the old one, so outside references keep their
        // items; timelineUIList is not reset here.
        results = ArrayList()
    }
}
