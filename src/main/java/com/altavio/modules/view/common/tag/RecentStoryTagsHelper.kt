/*
 * Keeps up to MAX_SIZE recent story tags in memory, oldest first, filled from TagCache by getTags
 * only while empty and written back only when saveTags is called.
 */
package com.altavio.modules.view.common.tag

import com.altavio.modules.cache.TagCache

class RecentStoryTagsHelper {

    private val recentTags = ArrayList<String>()

    /** 从最近到最久的顺序 */
    fun getTags(): List<String> {
        if (recentTags.isEmpty()) TagCache.getStoryRecentTags()?.also { recentTags.addAll(it) }
        return recentTags.reversed()
    }

    fun saveTags() {
        TagCache.updateStoryRecentTags(recentTags)
    }

    fun enqueue(tag: String): ArrayList<String> {
        // A tag already present is moved to the end. Otherwise, once the list is full, the oldest
        // entry at index 0 is dropped first.
        if (recentTags.contains(tag) || recentTags.size == MAX_SIZE)
            recentTags.removeAt(recentTags.indexOf(tag).takeIf { it != -1 } ?: 0)
        recentTags.add(tag)
        return recentTags
    }

    companion object {
        var MAX_SIZE = 8
            private set
    }
}
