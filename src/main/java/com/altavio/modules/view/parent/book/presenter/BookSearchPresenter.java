/*
 * Runs text searches for books and passes the results to the view. A new search always starts at
 * page 1, while further pages use a page number that the caller supplies and tracks.
 */
package com.altavio.modules.view.parent.book.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.search.book.BookSearch;
import com.altavio.modules.service.SearchService;
import com.altavio.modules.view.parent.book.ui.IBookSearchModelView;

import retrofit2.Call;
import retrofit2.Response;

public class BookSearchPresenter {
    IBookSearchModelView mIBookSearchModelView;

    public BookSearchPresenter(IBookSearchModelView iBookSearchModelView) {
        mIBookSearchModelView = iBookSearchModelView;
    }

    public void searchBookListData(final String name) {
        SearchService.THIS.bookSearchByText(name, 1)
                .subscribe(new DataCallback<BookSearch>() {
                    @Override
                    public void successful(BookSearch bookSearch, Response response) {
                        // The query text is returned with the result so the view can match it to
                        // the search it belongs to.
                        mIBookSearchModelView.searchComplete(bookSearch, name);
                    }

                    @Override
                    public void failed(String s, Call<BookSearch> call) {
                        mIBookSearchModelView.searchError(s);

                    }
                });
    }


    /**
     * The caller supplies page, for example 2 after the first search, and the view appends the
     * results through loadMoreComplete.
     */
    public void loadMoreSearchBook(int page, String name) {
        SearchService.THIS.bookSearchByText(name, page)
                .subscribe(new DataCallback<BookSearch>() {
                    @Override
                    public void successful(BookSearch bookSearch, Response response) {
                        mIBookSearchModelView.loadMoreComplete(bookSearch);
                    }

                    @Override
                    public void failed(String s, Call<BookSearch> call) {
                        mIBookSearchModelView.loadMoreError(s);

                    }
                });
    }
}
