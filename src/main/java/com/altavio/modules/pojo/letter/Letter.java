/*
 * A page of letters in one conversation, with its paging markers and the media details of attached
 * files keyed by string. Pages fetched one after another are merged into one instance with addAll
 * and reset with clear; each letter can count its teacher readers and test whether a guardian read
 * it, using ids from ConversationDetail.getGuardianIds.
 */
package com.altavio.modules.pojo.letter;

import com.altavio.common.IUser;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.letter.adapter.LetterListAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Letter implements IUser {
    public int count;
    public boolean has_more_results;
    public String min_position;
    public String max_position;
    public List<LetterData> results = new ArrayList<>();
    public Map<String, MediaExtra> files = new HashMap<>();

    /**
     * Marked transient, so serializers that honour the modifier leave it out; addAll replaces it
     * only with a non-null value.
     */
    public transient ConversationDetail mConversationDetail;

    public void clear() {
        // min_position, max_position and mConversationDetail are left as they were.
        count = 0;
        has_more_results = false;
        results.clear();
        files.clear();
    }

    /**
     * Merges a fetched page: its letters, its files and its paging state.
     */
    public void addAll(Letter letter) {
        // Paging state is overwritten with the newer page's values; letters are appended without
        // removing duplicates, and a file with an existing key takes the newer page's value.
        count = letter.count;
        has_more_results = letter.has_more_results;
        min_position = letter.min_position;
        max_position = letter.max_position;
        if (letter.results != null) {
            results.addAll(letter.results);
        }
        if (letter.files != null) {
            files.putAll(letter.files);
        }
        if (letter.mConversationDetail != null) {
            mConversationDetail = letter.mConversationDetail;
        }
    }

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> ids = new ArrayList<>();
        if (results != null) {
            for (LetterData data : results) {
                ids.add(data.created_by);
            }
        }
        return ids;
    }

    public static class LetterData implements MultiItemEntity {
        public int id;
        public int created_by;
        public String created_at;
        public String app_name;
        public String text;
        public List<LetterFile> files;
        public List<ReadUser> read_users;

        public transient String translateText;
        public transient boolean isTranslateTextVisible;

        public int getTeacherReadCount() {
            int count = 0;
            if (read_users != null) {
                for (ReadUser user : read_users) {
                    // Compared ignoring case, so "Teacher" counts too; a reader with a null
                    // app_name is not counted.
                    if ("teacher".equalsIgnoreCase(user.app_name)) {
                        count++;
                    }
                }
            }
            return count;
        }

        public boolean isParentRead(List<Integer> guardianIds) {
            if (read_users != null && guardianIds != null) {
                for (ReadUser user : read_users) {
                    // Returns on the first reader whose id is in guardianIds; a null list on
                    // either side gives false.
                    if (guardianIds.contains(user.user_id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int getItemType() {
            return LetterListAdapter.TYPE_LETTER;
        }
    }

    public static class LetterFile {
        public String file_id;
        public String type;
    }

    public static class ReadUser {
        public int user_id;
        public String app_name;
    }
}
