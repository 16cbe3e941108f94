package com.altavio.modules.cache

import com.activeandroid.query.Select
import com.altavio.modules.pojo.unread.StoryUnReadCount
import com.altavio.modules.pojo.unread.UnReadCount

/**
 * Unread counts per business object, with the last position the user has seen. Story counts use
 * business type "child.new.story" and the children scope as business id.
 */
object UnReadCache {
    private const val CHILD_NEW_STORY = "child.new.story"

    /**
     * The last seen position of each children scope that has one.
     */
    fun getStoryUnReadCountPosition(): HashMap<String, String> {
        val result = HashMap<String, String>()
        for (count in Select().from(UnReadCount::class.java).where("business_type = ?", CHILD_NEW_STORY).execute<UnReadCount>()) {
            val position = count.position
            if (count.business_id != null && !position.isNullOrEmpty()) result[count.business_id] = position
        }
        return result
    }

    /**
     * Stores the count of stories newer than each scope's seen position.
     */
    fun addChildStoryUnReadCount(counts: List<StoryUnReadCount>) {
        for (item in counts) {
            val count = find(CHILD_NEW_STORY, item.children_scope ?: continue)
            count.count = item.count
            count.save()
        }
    }

    /**
     * The user has seen the object up to position: its count goes back to 0.
     */
    fun updateUnReadCountByBusinessTypeAndId(businessType: String, businessId: String, position: String?) {
        val count = find(businessType, businessId)
        count.position = position
        count.count = 0
        count.save()
    }

    private fun find(businessType: String, businessId: String): UnReadCount =
            Select().from(UnReadCount::class.java).where("business_type = ? AND business_id = ?", businessType, businessId)
                    .executeSingle<UnReadCount>() ?: UnReadCount().apply {
                business_type = businessType
                business_id = businessId
            }
}
