/*
 * Reads and writes ActiveAndroid rows for conversation details and their members. Member rows are
 * tied to a conversation through conversation_id. Saving a detail rewrites that conversation's
 * member rows inside one transaction, and the lookup methods filter those rows by conversation and
 * optionally by role.
 */
package com.altavio.modules.cache;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.ConversationMember;

import java.util.List;

public enum LetterCache {
    THIS;

    /**
     * Narrows the members to one role value, matched exactly against the role column.
     */
    public List<ConversationMember> getConversationMemberById(int conversationId, String type) {
        return new Select()
                .from(ConversationMember.class)
                .where("conversation_id = ?", conversationId)
                .and("role = ?", type)
                .execute();
    }

    public List<ConversationMember> getConversationMemberById(int conversationId) {
        return new Select()
                .from(ConversationMember.class)
                .where("conversation_id = ?", conversationId)
                .execute();
    }

    public void saveConversationDetail(ConversationDetail detail) {
        ConversationDetail conversationDetail;

        ActiveAndroid.beginTransaction();

        conversationDetail = detail;
        conversationDetail.save();
        List<ConversationMember> conversationMemberList = conversationDetail.members;
        // A null members list leaves the existing member rows untouched; only a non-null list,
        // even an empty one, replaces them.
        if (conversationMemberList != null) {
            // Removes this conversation's ConversationMember rows before the new members are written.
            new Delete()
                    .from(ConversationMember.class)
                    .where("conversation_id = ?", conversationDetail.id)
                    .execute();
            for (ConversationMember member : conversationMemberList) {
                // Each member is stamped with the detail's id before saving, which is what the
                // lookups by conversation_id later match on.
                member.conversation_id = conversationDetail.id;
                member.save();
            }
        }

        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Removes member rows of every conversation, not just one.
     */
    public void deleteMember() {
        new Delete()
                .from(ConversationMember.class)
                .execute();
    }
}
