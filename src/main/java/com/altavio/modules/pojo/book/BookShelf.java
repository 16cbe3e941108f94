/*
 * Wraps a Book placed on the shelf and exposes its cover, name and read count to BookShelfAdapter.
 */
package com.altavio.modules.pojo.book;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.view.parent.book.adapter.BookShelfAdapter;
import com.altavio.utils.UrlUtils;

import java.io.Serializable;

public class BookShelf implements Serializable, BookShelfAdapter.IBookShelfItem {
    public Book book;
    public String created_at;
    public String updated_at;

    /**
     * Each getter dereferences book, so book must be set first. The cover uses a 540 thumbnail.
     */
    @Override
    public String getDisplayCoverImageUrl() {
        return UrlUtils.getThumbnailUrl(book.cover_id, 540);
    }

    @Override
    public String getDisplayName() {
        return book.name;
    }

    @Override
    public String getDisplayReadCount() {
        // Formats read_count with the book_times string resource through the application instance.
        return String.format(MainApplication.getInstance().getString(R.string.book_times),book.read_count);
    }

    @Override
    public Book getBook() {
        return book;
    }
}
