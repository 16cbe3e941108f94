/*
 * Parses a conversation-member-removed push and deletes the matching ConversationMember rows
 * through an ActiveAndroid Delete query.
 */
package com.altavio.receiver.jpush.handler

import com.activeandroid.query.Delete
import com.google.gson.reflect.TypeToken
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.letter.ConversationMember
import com.altavio.utils.GsonHelper

/**
 * 会话成员 delete
 */

class ConversationMemberDeleteHandler : JMessageHandler<ConversationMember>() {
    override fun handle(t: ConversationMember) {
        // Matches on the id column only, with t.id bound to the placeholder; if no row has that
        // id, the statement removes nothing.
        Delete()
                .from(ConversationMember::class.java)
                .where(" id = ?", t.id)
                .execute<ConversationMember>()
    }

    override fun getJMessage(extra: String): JMessage<ConversationMember> {
        return GsonHelper.THIS
                .gson
                .fromJson<JMessage<ConversationMember>>(extra,
                        object : TypeToken<JMessage<ConversationMember>>() { }.type)
    }


}
