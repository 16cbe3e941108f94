/*
 * Receives a conversation-member push payload, parses it into a typed message and calls save() on
 * the member it carries, with no context or other checks involved.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.letter.ConversationMember
import com.altavio.utils.GsonHelper

class ConversationMemberUpdateHandler : JMessageHandler<ConversationMember>() {
    override fun handle(t: ConversationMember) {
        t.save()
    }

    override fun getJMessage(extra: String): JMessage<ConversationMember> {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds the data
        // field as a ConversationMember.
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<ConversationMember>>() {}.type)
    }
}
