/*
 * Serializable comment holder; reply_comment_id defaults to 0 rather than null, unlike every other
 * field.
 */
package com.altavio.modules.network.param

import java.io.Serializable

class TimelineCommentSubmit : Serializable {
    var object_id: String? = null
    var object_label: String? = null
    var type: String? = null
    var reply_comment_id = 0
    var reply_user: String? = null
    var content: String? = null
}
