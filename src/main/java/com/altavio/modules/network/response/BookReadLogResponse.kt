/*
 * Groups one day's book read logs with their user, last read time and share id.
 */
package com.altavio.modules.network.response

import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.readlog.BookReadLog

class BookReadLogResponse {
    var date_of_day: String? = null
    var read_logs: List<BookReadLog> = ArrayList()
    var user: User? = null
    var last_read_at: String? = null
    var share_id = ""
}
