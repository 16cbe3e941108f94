/*
 * Builds a page of bulletins for the message screen from notification data, keeping the count and
 * the user map alongside.
 */
package com.altavio.modules.pojo.message.ui

import com.altavio.modules.pojo.notification.Bulletin
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.pojo.org.User

/**
 * One page of bulletin notifications: the bulletins their targets name, in notification order.
 */
class MessageBulletinDataWrapper {
    var count: Int = 0
    var datas: ArrayList<Bulletin> = ArrayList()
    private var users: Map<Int, User> = HashMap()

    fun getUsers(): Map<Int, User> = users

    companion object {
        fun create(notificationData: NotificationData): MessageBulletinDataWrapper {
            val wrapper = MessageBulletinDataWrapper()
            wrapper.count = notificationData.count
            wrapper.users = notificationData.users
            // Notifications whose target id is missing, is not a whole number, or names no known
            // bulletin are skipped. A target named twice adds its bulletin twice, and count is
            // copied as given rather than taken from datas.
            notificationData.notifications?.forEach { notification ->
                notification.target?.target_id?.toIntOrNull()?.let { id ->
                    notificationData.bulletins[id]?.let { wrapper.datas.add(it) }
                }
            }
            return wrapper
        }
    }
}
