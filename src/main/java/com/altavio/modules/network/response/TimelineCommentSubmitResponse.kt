package com.altavio.modules.network.response

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.timeline.TimelineComment

class TimelineCommentSubmitResponse {
    var id = 0
    var created_at: String? = null
    var created_by = 0
    var content: String? = null
    var reply_comment_id = 0
    var reply_user: Int? = null

    fun toTimelineComment(): TimelineComment {
        val comment = TimelineComment()
        comment.id = id
        comment.created_at = created_at ?: ""
        comment.content = content ?: ""
        comment.reply_comment_id = reply_comment_id
        comment.created_user = OrgCache.THIS.getMyProfile()
        comment.reply_user = reply_user?.let { OrgCache.THIS.getUserCacheById(it) }
        return comment
    }
}
