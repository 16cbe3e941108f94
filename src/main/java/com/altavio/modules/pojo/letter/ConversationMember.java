/*
 * One member of a letter conversation stored as an ActiveAndroid row and linked to its
 * conversation by conversation_id; is_guardian marks the members that
 * ConversationDetail.getGuardianIds returns.
 */
package com.altavio.modules.pojo.letter;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = ConversationMember.TABLE_NAME, id = "_id")
public class ConversationMember extends Model {
    public static final String TABLE_NAME = "conversation_member";

    /**
     * Saving a row whose id is already stored replaces that row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "conversation_id")
    public int conversation_id;

    @Column(name = "user_id")
    public int user_id;

    @Column(name = "role")
    public String role;

    @Column(name = "title")
    public String title;

    @Column(name = "is_guardian")
    public boolean is_guardian;
}
