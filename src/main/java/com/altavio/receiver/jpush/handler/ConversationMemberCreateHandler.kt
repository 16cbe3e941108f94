/*
 * Parses a conversation-member-added push into ConversationMember and stores it through the
 * record's own save call.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.letter.ConversationMember
import com.altavio.utils.GsonHelper

/**
 * 会话成员 create
 */

class ConversationMemberCreateHandler : JMessageHandler<ConversationMember>() {

    override fun handle(t: ConversationMember) {
        // No school or user filter is applied, so every parsed member is saved.
        t.save()
    }

    override fun getJMessage(extra: String): JMessage<ConversationMember> {

        return GsonHelper.THIS
                .gson
                .fromJson<JMessage<ConversationMember>>(extra,
                        object : TypeToken<JMessage<ConversationMember>>() { }.type)
    }
}
