/*
 * A book search page: a total count and a results list that starts empty, not null.
 */
package com.altavio.modules.pojo.search.book;

import java.util.ArrayList;
import java.util.List;

public class BookSearch {
    public int count;
    public List<BookSearchResult> results = new ArrayList<>();
}
