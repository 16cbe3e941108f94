package com.altavio.modules.view.common.timeline.listener;

import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.timeline.TimelineComment;
import com.altavio.modules.view.common.timeline.ui.TimelineUI;

/**
 * 时间轴的操作类型
 */
public interface TimelineActionListener {

    /**
     * 点击"详情"动作
     * @param position
     */
    void onActions(TimelineUI timelineUI, final int position);

    /**
     * 为功能项点赞
     * @param position
     * @param isLike
     */
    void onLike(TimelineUI timelineUI, final int position, final boolean isLike);

    /**
     * 为功能项评论
     * @param position
     */
    void onComment(TimelineUI timelineUI, final int position);

    /**
     * 点击评论条目动作
     * @param position
     * @param comment
     * @param commentPosition
     */
    void onCommentItemActions(TimelineUI timelineUI, final int position, TimelineComment comment, final int commentPosition);

    /**
     * 点击“原文”动作
     * @param timeline
     * @param position
     */
    void onTextViewOriginal(String timeline, final int position);



    /**
     * 点击"翻译"动作
     * @param timeline
     * @param position
     */
    void onTextTranslate(String timeline, final int position);

    /**
     * 在家长端点击“标签”文本，呼出当前用户在当前班级,当前功能项内的所有与之对应的功能项
     * @param tag
     * @param position
     */
    void onTagSearch(String tag, final int position);

    /**
     * 点击用户头像或名称，进入头像名称
     * @param user
     */
    void onUserDetail(User user);
}
