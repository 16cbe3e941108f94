/*
 * One letter conversation stored as an ActiveAndroid row, with its member list held only in
 * memory. Member lookups by user id back the membership test against the cached profile, the
 * guardian ids that Letter.LetterData.isParentRead takes, and the user ids for bulk lookup.
 */
package com.altavio.modules.pojo.letter;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.altavio.common.IUser;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.User;

import java.util.ArrayList;
import java.util.List;

@Table(name = ConversationDetail.TABLE_NAME, id = "_id")
public class ConversationDetail extends Model implements IUser {
    public static final String TABLE_NAME = "conversation_detail";

    /**
     * The server id is unique; saving a row whose id is already stored replaces the old row
     * instead of failing.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "student_id")
    public int student_id;

    @Column(name = "class_id")
    public int class_id;

    @Column(name = "is_active")
    public boolean is_active;

    /**
     * Not a column, so it is not stored in this table and stays null unless something assigns it.
     */
    public List<ConversationMember> members;

    public ConversationMember getMemberByUserId(int userId) {
        if (members != null) {
            for (ConversationMember member : members) {
                // Returns the first member with that user id, or null when none matches or members
                // is null.
                if (member.user_id == userId) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Whether I am a member of this conversation.
     */
    public boolean isInGroup() {
        User me = OrgCache.THIS.getMyProfile();
        // False when no profile is cached.
        return me != null && getMemberByUserId(me.id) != null;
    }

    public List<Integer> getGuardianIds() {
        List<Integer> ids = new ArrayList<>();
        if (members != null) {
            for (ConversationMember member : members) {
                if (member.is_guardian) {
                    ids.add(member.user_id);
                }
            }
        }
        return ids;
    }

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> ids = new ArrayList<>();
        // student_id comes first, then each member's user id in list order; duplicates are not
        // removed.
        ids.add(student_id);
        if (members != null) {
            for (ConversationMember member : members) {
                ids.add(member.user_id);
            }
        }
        return ids;
    }
}
