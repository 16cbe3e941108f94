/*
 * Holds the message list for the message centre, empty by default.
 */
package com.altavio.modules.pojo.message.response

import com.altavio.modules.pojo.message.ui.MessageData

class MessageResponse {
    var results: ArrayList<MessageData> = ArrayList()
}
