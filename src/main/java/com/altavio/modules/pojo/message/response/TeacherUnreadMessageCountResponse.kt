/*
 * Holds a single unread message count, zero until set.
 */
package com.altavio.modules.pojo.message.response

class TeacherUnreadMessageCountResponse {
    var count: Int = 0
}
