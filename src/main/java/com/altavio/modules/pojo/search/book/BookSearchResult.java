/*
 * One book search hit with its highlight text; each hit reports the same item type to the
 * multi-type list adapter.
 */
package com.altavio.modules.pojo.search.book;

import com.altavio.modules.pojo.book.Book;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BookSearchResult implements MultiItemEntity {
    public int id;
    public Book data;
    public String highlight;

    @Override
    public int getItemType() {
        return 1;
    }
}
