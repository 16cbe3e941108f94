/*
 * Teacher-side search results accumulated across pages, with the users and tags they refer to and
 * optional tag and person matches. addAll folds each new page into one instance, clear starts
 * over, and isEmpty and getUserColumn read the merged state.
 */
package com.altavio.modules.pojo.search.teacher

import com.altavio.common.IUser
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.org.User
import java.io.Serializable

class TeacherSearch : Serializable, IUser {
    @JvmField var count = 0
    @JvmField var has_more_results = false
    @JvmField var min_position: String? = null
    @JvmField var results: MutableList<TeacherSearchResult> = ArrayList()
    @JvmField var users: MutableMap<Int, User> = LinkedHashMap()
    @JvmField var tags: MutableMap<Int, Tag> = LinkedHashMap()
    @JvmField var tagSearchResult: List<Tag>? = null
    @JvmField var personSearchResult: List<User>? = null
    @JvmField var keyword: String? = null

    fun clear() {
        // keyword survives clear, while tag and person matches are reset to null.
        count = 0
        has_more_results = false
        min_position = null
        results.clear()
        users.clear()
        tags.clear()
        tagSearchResult = null
        personSearchResult = null
    }

    fun addAll(search: TeacherSearch) {
        count = search.count
        has_more_results = search.has_more_results
        min_position = search.min_position
        keyword = search.keyword
        // Results are appended without removing duplicates; users and tags with an existing key
        // take the new page's value, and tag or person matches are replaced only when the page
        // carries them.
        results.addAll(search.results)
        users.putAll(search.users)
        tags.putAll(search.tags)
        search.tagSearchResult?.let { tagSearchResult = it }
        search.personSearchResult?.let { personSearchResult = it }
    }

    /**
     * Empty only when there are no results and neither tag nor person matches hold anything; null
     * counts as empty.
     */
    fun isEmpty(): Boolean = results.isEmpty() && tagSearchResult.isNullOrEmpty() && personSearchResult.isNullOrEmpty()

    override fun getUserColumn(): List<Int> {
        val ids = mutableListOf<Int>()
        results.forEach { result ->
            result.data?.let { data ->
                ids.add(data.created_by)
                // Each result adds created_by first, then each listed user's id with null ids
                // skipped; duplicates are kept, and a result with no data adds nothing.
                data.users.forEach { user -> user.user_id?.let { ids.add(it) } }
            }
        }
        return ids
    }
}
