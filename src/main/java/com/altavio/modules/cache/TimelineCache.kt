/*
 * Keeps the toped timeline ids as one list in EtuCache. Add and remove read the whole list, change
 * it and write it back. They are synchronized so two such calls cannot interleave, and add skips
 * ids already present.
 */
package com.altavio.modules.cache

object TimelineCache {

    fun putTopedTimelineIds(ids: ArrayList<String>) {
        EtuCache.put("cache_timeline_toped_ids", ids)
    }

    fun getTopedTimelineIds(): ArrayList<String> {
        // A missing entry yields a new empty list.
        return EtuCache.getCacheObject("cache_timeline_toped_ids") as ArrayList<String>? ?: ArrayList()
    }

    fun clearTopedTimelineIds() {
        EtuCache.deleteCache("cache_timeline_toped_ids")
    }

    @Synchronized
    fun addTopedTimeline(objId: String) {
        val topedIds = getTopedTimelineIds()
        if (!topedIds.contains(objId)) {
            topedIds.add(objId)
            putTopedTimelineIds(topedIds)
        }
    }

    @Synchronized
    fun removeTopedTimeline(objId: String) {
        val topedIds = getTopedTimelineIds()
        topedIds.remove(objId)
        putTopedTimelineIds(topedIds)
    }
}
