/*
 * Callbacks a student search screen implements. One receives the search responses, and two each
 * receive a conversation with class and child ids.
 */
package com.altavio.modules.view.common.letter;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.StudentSearchResponse;

import java.util.List;

public interface IStudentSearchView extends IBaseView {
    void notifySearchResult(List<StudentSearchResponse> responses);

    void outConversationNext(ConversationDetail conversation, int mClassId, int mChildrenId);

    void inConversationNext(ConversationDetail conversation, int mClassId, int mChildrenId);
}
