/*
 * Holds one reading-log timeline entry as nullable properties, unset by default: child, name, log
 * text, books and a last-read time kept as a String.
 */
package com.altavio.modules.view.common.timeline.ui

import com.altavio.base.ui.StringUI
import com.altavio.modules.pojo.book.Book
import com.altavio.modules.pojo.org.User

import java.io.Serializable

class ReadLogItemUI : TimelineDataUI(), Serializable {
    var id: String? = null
    var childName: StringUI? = null
    var readlogText: StringUI? = null
    var lastReadAt: String? = null
    var books: List<Book>? = null
    var child: User? = null
}
