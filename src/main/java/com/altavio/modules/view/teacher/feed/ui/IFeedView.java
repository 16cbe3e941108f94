/*
 * Callbacks a feed screen implements so a presenter can report refresh, paging and item-level
 * changes by list position. It also covers the empty states and hides each one: no school, with or
 * without a waiting-for-approval hint, and a school with no feed.
 */
package com.altavio.modules.view.teacher.feed.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem;
import com.altavio.modules.pojo.org.School;

import java.util.List;

public interface IFeedView extends IBaseView {
    void notifyView();

    void refreshComplete(Feed data);

    void loadMoreComplete(Feed data);

    void stopLoad();

    /**
     * feedPosition indexes the feed list and ratingPosition indexes that record's ratings;
     * isAddRating distinguishes the two kinds of rating change.
     */
    void notifyRating(int feedPosition, int ratingPosition, Rating rating, boolean isAddRating);

    void notifyComment(int feedPosition, int commentPosition, Comment comment);

    void notifyDeleteComment(int feedPosition, int commentPosition);

    void showCommentAction(FeedRecord item, int feedPosition, Comment comment, int commentPosition);

    void notifyDeleteFeed(int feedPosition);

    void notifyTextTranslate(String text, int feedPosition);
    //更新成功通知界面
    void notifyItemUpdate(int position);
    //关联课程，成功通知刷新界面
    void notifyLessons(List<LessonPagerItem> lessonPagerItem, int position);
    //无学校，有机会加入学校
    void showEmptySchool();

    void showEmptySchoolWithApprovalHint();

    /**
     * Receives a page of schools after the empty-school view asks for a refresh.
     */
    void emptySchoolRefreshComplete(PagingResponse<School> schools);
    //有学校，无足迹
    void showEmptyFeed();

    void notifyItemDeleted(int position);
    //有学校，有足迹
    void hideEmptySchool();

    void hideEmptyFeed();
}
