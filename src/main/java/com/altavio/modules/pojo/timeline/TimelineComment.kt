/*
 * Holds one comment on a timeline entry, with its author, the user and comment it replies to, text
 * and attachments.
 */
package com.altavio.modules.pojo.timeline

import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.pojo.org.User

import java.io.Serializable

public class TimelineComment : Serializable {
    public var id: Int = 0

    public var created_at = ""

    public var created_user: User? = null

    public var reply_user: User? = null

    public var reply_comment_id = 0

    public var content: String = ""

    /**
     * Unlike the other fields this may be null, so callers must check it.
     */
    public var files: List<AttachmentFile>? = null
}
