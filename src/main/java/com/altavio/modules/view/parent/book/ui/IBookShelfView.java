/*
 * Adds an empty-state callback to the paging view contract for bookshelf entries.
 */
package com.altavio.modules.view.parent.book.ui;

import com.altavio.base.IPagingView;
import com.altavio.modules.pojo.book.BookShelf;

public interface IBookShelfView extends IPagingView<BookShelf> {

    void showEmpty();
}
