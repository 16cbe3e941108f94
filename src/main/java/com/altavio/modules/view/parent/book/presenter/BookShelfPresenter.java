/*
 * Keeps the bookshelf list in step between the local cache, the server and the view. A refresh
 * shows cached shelves at once and then replaces them with the full server list. Local filtering,
 * paged loading and bulk add or remove are also handled here. A successful bulk change calls
 * autoRefresh so the list is reloaded.
 */
package com.altavio.modules.view.parent.book.presenter;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.constant.C;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookShelf;
import com.altavio.modules.service.BookService;
import com.altavio.modules.view.parent.book.ui.IBookShelfView;
import com.altavio.utils.StringUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookShelfPresenter {
    private IBookShelfView mBookShelfView;

    public BookShelfPresenter(IBookShelfView bookShelfView) {
        mBookShelfView = bookShelfView;
    }

    public void refreshBookShelves() {
        // Step one reads the local shelves with an empty filter and shows them right away, so the
        // screen fills before the network answers.
        BookService.THIS.getLocalBookshelf("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<BookShelf>>() {
                    @Override
                    public void accept(List<BookShelf> bookShelves) throws Exception {
                        mBookShelfView.onRefreshData(bookShelves);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<BookShelf>, ObservableSource<List<BookShelf>>>() {
                    @Override
                    public ObservableSource<List<BookShelf>> apply(List<BookShelf> bookShelves) throws Exception {
                        return BookService.THIS.getBookShelvesWithNoPage();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<List<BookShelf>>() {
                    @Override
                    public void successful(List<BookShelf> bookShelves, Response response) {
                        mBookShelfView.setRefreshing(false);
                        // The server list comes without paging, so load-more is turned off after a
                        // full refresh.
                        mBookShelfView.setLoadMoreEnable(false);
                        // An empty server result shows the empty state, even though cached shelves
                        // were displayed just before.
                        if (bookShelves == null || bookShelves.isEmpty()) {
                            mBookShelfView.showEmpty();
                            return;
                        }
                        mBookShelfView.onRefreshData(bookShelves);
                    }

                    @Override
                    public void failed(String s, Call<List<BookShelf>> call) {
                        // On failure the cached shelves shown earlier stay on screen. Only the
                        // spinner stops and a toast appears.
                        mBookShelfView.setRefreshing(false);
                        mBookShelfView.showToast(s);
                    }
                });

    }

    public void refreshLocalBookshelves(String text) {
        // Only non-empty text is trimmed, so null or empty text is passed on unchanged.
        final String finalText = StringUtils.isNotEmpty(text) ? text.trim() : text;
        BookService.THIS.getLocalBookshelf(finalText).subscribe(new Consumer<List<BookShelf>>() {
            @Override
            public void accept(List<BookShelf> bookShelves) throws Exception {
                // An empty result shows the empty state only for a real search. With no filter,
                // the empty list is passed to onRefreshData.
                if (bookShelves.isEmpty() && StringUtils.isNotEmpty(finalText)) {
                    mBookShelfView.showEmpty();
                } else {
                    mBookShelfView.onRefreshData(bookShelves);
                }
            }
        });
    }


    public void loadMoreBookShelves(final int page) {
        BookService.THIS.getBookShelves(page).subscribe(new DataCallback<PagingResponse<BookShelf>>() {
            @Override
            public void successful(PagingResponse<BookShelf> bookShelfPagingResponse, Response response) {
                mBookShelfView.loadMoreComplete();
                mBookShelfView.onLoadMoreData(bookShelfPagingResponse.results);
                // More pages remain while the total is above the rows loaded so far. For example,
                // with count 45 and a page size of 20, page 2 covers 40 rows, so load-more stays
                // on, and page 3 covers 60, so it turns off.
                mBookShelfView.setLoadMoreEnable(bookShelfPagingResponse.count > page * C.Page.PAGE_SIZE);
            }

            @Override
            public void failed(String s, Call<PagingResponse<BookShelf>> call) {
                mBookShelfView.loadMoreComplete();
                mBookShelfView.showToast(s);
            }
        });
    }

    public void bulkAddBookshelf(List<Book> bookList) {
        mBookShelfView.showLoadingDialog();
        BookService.THIS.bulkAddToBookshelf(bookList).subscribe(new DataCallback<List<BookShelf>>() {
            @Override
            public void successful(List<BookShelf> bookShelves, Response response) {
                mBookShelfView.dismissDialog();
                mBookShelfView.showToast(MainApplication.getInstance().getString(R.string.book_add_to_bookshelf_success));
                // autoRefresh reloads the list so the new shelves appear.
                mBookShelfView.autoRefresh();
            }

            @Override
            public void failed(String s, Call<List<BookShelf>> call) {
                mBookShelfView.dismissDialog();
                mBookShelfView.showToast(s);
            }
        });
    }

    public void bulkRemoveBookshelf(List<Integer> bookShelfIdList) {
        mBookShelfView.showLoadingDialog();
        BookService.THIS.bulkRemoveBookshelf(bookShelfIdList).subscribe(new DataCallback<VoidFunction.VoidData>() {
            @Override
            public void successful(VoidFunction.VoidData voidData, Response response) {
                mBookShelfView.dismissDialog();
                mBookShelfView.showToast(MainApplication.getInstance().getString(R.string.book_remove_success));
                // The list is refreshed again so removed shelves disappear. A failure only shows
                // the message and leaves the list as it was.
                mBookShelfView.autoRefresh();
            }

            @Override
            public void failed(String s, Call<VoidFunction.VoidData> call) {
                mBookShelfView.dismissDialog();
                mBookShelfView.showToast(s);
            }
        });
    }
}
