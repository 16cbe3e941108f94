/*
 * Plain fields for one message-centre entry, all defaulting to zero or empty text.
 */
package com.altavio.modules.pojo.message.ui

class MessageData {
    var id: Int = 0
    var type: String = ""
    var title: String = ""
    var content: String = ""
    var unread_count: Int = 0
    var created_at: String = ""
}
