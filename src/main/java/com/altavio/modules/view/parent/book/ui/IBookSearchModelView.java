/*
 * Declares the callbacks for book search results. A first search returns its data together with
 * the keyword used, later pages arrive through the load-more pair, and each path has its own error
 * callback carrying a message.
 */
package com.altavio.modules.view.parent.book.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.search.book.BookSearch;

public interface IBookSearchModelView extends IBaseView {

    void searchComplete(BookSearch bookSearch, String keyword);

    void searchError(String msg);

    void loadMoreComplete(BookSearch bookSearch);

    void loadMoreError(String msg);
}
