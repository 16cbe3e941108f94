/*
 * Reading log entry for a user, listing each book id with the number of times it was read.
 */
package com.altavio.modules.pojo.book;

import java.util.List;

public class BookLog {

    public int created_by;
    public String created_at;
    public int id;
    public int user_id;
    public List<BookCount> read_books;

    public static class BookCount {
        public int book_id;
        public int times;
    }
}
