package com.altavio.modules.view.teacher.feed.listener;

import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.org.User;

/**
 * Callbacks a feed item raises to its host. Each one carries the record and its position so the
 * host can act on that entry.
 */
public interface OnFeedActionListener {

    /**
     * 点赞 或取消点赞
     *
     * @param record
     */
    void onRating(FeedRecord record, int position, boolean isEvaluation);

    /**
     * 去看老师详情
     *
     * @param user
     */
    void onTeacherDetail(User user);

    /**
     * 进入评论编辑界面
     *
     * @param record
     */
    void onComment(FeedRecord record, int position);


    /**
     * 评论的各种操作
     * @param record
     * @param position
     * @param comment
     * @param commentPositon
     */
    void onCommentActions(FeedRecord record,int position,Comment comment,int commentPositon);

    /**
     * 记录的各种操作
     * @param record
     * @param position
     */
    void onActions(FeedRecord record, int position);

    /**
     * 查看原内容
     * @param record
     * @param position
     */
    void onViewOriginal(FeedRecord record, int position);

    /**
     * 翻译
     * @param record
     * @param position
     */
    void onTranslate(FeedRecord record, int position);




}
