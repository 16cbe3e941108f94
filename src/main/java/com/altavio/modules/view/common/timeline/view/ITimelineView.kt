/*
 * Declares the callbacks through which a timeline screen receives refreshed and paged entries,
 * per-entry like, comment, deletion and translation updates, and empty-state toggles. It extends
 * the base view contract.
 */
package com.altavio.modules.view.common.timeline.view

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineLike
import com.altavio.modules.view.common.timeline.ui.TimelineUI

interface ITimelineView: IBaseView {

    fun refreshComplete(timelineUIList: List<TimelineUI>, timelineCount: Int, hasMoreResult: Boolean, minPosition: String)

    fun stopLoad()

    fun showCommentAction(timeline: TimelineUI, timelinePosition: Int, comment: TimelineComment, commentPosition: Int)

    fun loadMoreComplete(timelineUIList: List<TimelineUI>, timelineCount: Int, hasMoreResult: Boolean, minPosition: String)

    fun notifyLike(timelinePosition: Int, like: TimelineLike, isLiked: Boolean)

    fun notifyComment(timelinePosition: Int, comment: TimelineComment)

    /**
     * Identifies a comment by both the entry's index in the timeline and the comment's index
     * within that entry.
     */
    fun notifyDeleteComment(timelinePosition: Int, commentPosition: Int)

    fun notifyView()

    fun notifyItemUpdate(position: Int)

    fun notifyItemDeleted(position: Int)

    fun notifyDeleteTimeline(position: Int)

    fun showEmptyTimeline()

    fun hideEmptyTimeline()

    fun notifyTextTranslate(newText: String, position: Int)
}
