/*
 * Holds a read log's creation time, creating user and books, with books starting as an empty list.
 */
package com.altavio.modules.pojo.readlog

import com.altavio.modules.pojo.book.Book
import com.altavio.modules.pojo.org.User

class BookReadLog {
    var created_at: String? = null
    var created_user: User? = null
    var books: List<Book> = arrayListOf()
}
