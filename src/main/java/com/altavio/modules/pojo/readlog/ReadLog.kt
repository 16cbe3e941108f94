/*
 * Timeline item for reading logs. It extends TimelineData so it can sit among other timeline data,
 * and it is Serializable. The allow_* flags, date and user fields are nullable, so null means the
 * value was not provided. Lists start empty, so they are never null after construction.
 */
package com.altavio.modules.pojo.readlog

import com.altavio.modules.pojo.book.Book
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineData
import com.altavio.modules.pojo.timeline.TimelineLike
import java.io.Serializable

class ReadLog : TimelineData(), Serializable {
    var allow_comment: Boolean? = null
    var allow_like: Boolean? = null
    var allow_top: Boolean? = null
    var date_of_day: String? = null
    var id: String? = null
    var last_read_at: String? = null
    var user: User? = null
    var share_id: String = ""
    var books: List<Book> = arrayListOf()
    /**
     * comments and likes are mutable, so entries can be added or removed in place.
     */
    var comments: MutableList<TimelineComment> = arrayListOf()
    var likes: MutableList<TimelineLike> = arrayListOf()
}
