/*
 * A counted page of letter conversations that can list the student and class ids they refer to, so
 * those can be resolved in bulk; each conversation row reports the conversation view type to the
 * list adapter.
 */
package com.altavio.modules.pojo.letter;

import com.altavio.common.IUser;
import com.altavio.modules.view.common.letter.adapter.ConversationListAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class Conversation implements IUser {
    public int count;
    public List<ConversationData> results;

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> ids = new ArrayList<>();
        if (results != null) {
            for (ConversationData data : results) {
                // One id per conversation in result order, duplicates kept; a null results list
                // yields an empty list.
                ids.add(data.student_id);
            }
        }
        return ids;
    }

    public List<Integer> getClassColumn() {
        List<Integer> ids = new ArrayList<>();
        if (results != null) {
            for (ConversationData data : results) {
                // class_id is boxed, so contains compares values; the first occurrence wins,
                // leaving distinct class ids in first-seen order. Each check scans the list, so
                // the cost grows with the square of the page size.
                if (!ids.contains(data.class_id)) ids.add(data.class_id);
            }
        }
        return ids;
    }

    public static class ConversationData implements MultiItemEntity {
        public int id;
        public int student_id;
        public int class_id;
        public boolean is_active;
        public int last_letter_id;
        public String last_letter_at;
        public String last_letter_summary;
        public int unread_letter_count;

        @Override
        public int getItemType() {
            return ConversationListAdapter.TYPE_CONVERSATION;
        }
    }
}
