/*
 * Wraps one page of notification search results with a count and a map of users keyed by id.
 * getUserColumn gathers every result's sender id in order, keeping duplicates, and a null results
 * list gives an empty list.
 */
package com.altavio.modules.pojo.search.notification

import com.altavio.common.IUser
import com.altavio.modules.pojo.org.User
import java.io.Serializable

class NotificationSearch : Serializable, IUser {

    var count = 0
    // 成员的信息
    var users: Map<Int, User>? = null
    var results: List<NotificationSearchResult>? = null

    override fun getUserColumn(): MutableList<Int> {
            val userIDs = mutableListOf<Int>()
            results?.forEach {
                userIDs.addAll(it.userColumn)
            }
            return userIDs
        }
}
