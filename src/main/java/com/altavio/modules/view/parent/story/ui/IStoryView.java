/*
 * Declares the callbacks a story feed screen exposes: delivering refreshed and paged Story data,
 * ending a load, and switching among the empty-school, empty-children and empty-story states. It
 * also redraws single entries by list position. Several methods take a parent position plus a
 * child position inside it, so implementers must resolve both indexes against the same list they
 * display.
 */
package com.altavio.modules.view.parent.story.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.org.School;

public interface IStoryView extends IBaseView {

    void refreshComplete(Story story);

    void loadMoreComplete(Story story);

    void stopLoad();

    void emptySchoolRefreshComplete(PagingResponse<School> pagingResponse);

    void showEmptySchool();

    void showEmptySchoolWithApprovalHint();

    void showEmptyChildren();

    void showEmptyStory();

    void hideEmptySchool();

    void hideEmptyStory();

    void notifyItemUpdate(int position);

    void notifyItemDeleted(int position);

    void notifyComment(int parentPositon, int childPosition, Comment comment);

    void notifyDeleteComment(int parentPositon, int childPosition);

    void notifyDeleteNote(int parentPositon);

    void notifyView();

    void showCommentAction(Note note, int position, Comment comment, int childPosition);

    void notifyRating(int parentPositon, int childPosition, Rating rating, boolean isAdd);

    void notifyTextTranslate(String text, int position);

}
