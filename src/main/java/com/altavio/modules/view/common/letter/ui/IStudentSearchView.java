/*
 * Callbacks for student search results and for the in-group check.
 */
package com.altavio.modules.view.common.letter.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.StudentSearchResponse;

import java.util.List;

public interface IStudentSearchView extends IBaseView {

    void  notifySearchResult(List<StudentSearchResponse> responses);

    /**
     * Chosen when the detail reports the student in the group; outConversationNext otherwise, with
     * the same arguments.
     */
    void inConversationNext(ConversationDetail mConversationDetail,int classId ,int userId );

    void outConversationNext(ConversationDetail mConversationDetail,int classId ,int userId );
}
