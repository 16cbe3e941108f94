/*
 * Carries the fields returned after a like or rate is submitted, and turns them into a
 * TimelineLike for local use.
 */
package com.altavio.modules.network.response

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.timeline.TimelineLike

class TimelineLikeSubmitResponse {
    var created_at: String? = null
    var created_by = 0
    var updated_at: String? = null
    var id = 0
    var type: String? = null
    var previous_rate: Int? = null
    var rate: Int? = null
    var obj_id: String? = null
    var obj_label: String? = null
    var sub_obj_id: String? = null
    var sub_obj_label: String? = null
    var action: String? = null

    /**
     * Copies only the id and the creation time, and a null created_at becomes an empty string.
     */
    fun toTimelineLike(): TimelineLike {
        val timelineLike = TimelineLike()
        timelineLike.id = id
        timelineLike.created_at = created_at ?: ""
        timelineLike.created_user = User()
        // Only a rate of exactly 1 attaches the cached own profile. Any other value, including
        // null, keeps the blank User set above.
        if (rate == 1) {
            timelineLike.created_user = OrgCache.THIS.getMyProfile()
        }
        return timelineLike
    }
}
