/*
 * Operations the conversation presenter calls to show list pages, empty states and the no-school
 * states.
 */
package com.altavio.modules.view.common.letter.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.pojo.org.School;

public interface IConversationView  extends IBaseView{

    void showEmpty();
    void hideEmpty();

    void showEmptySchool();
    void hideEmptySchool();

    void stopLoad();

    void loadMoreComplete(Conversation conversations);

    void refreshComplete(Conversation conversations);

    void notifyView();

    /**
     * Used when a teacher without a school has at least one class invitation.
     */
    void showEmptySchoolWithApprovalHint();

    void emptySchoolRefreshComplete(PagingResponse<School> schools);

}
