/*
 * Wraps the book endpoints of a Retrofit model in RxJava observables that screens use to look up,
 * search, shelve, unshelve, record and comment on books. The enum's single constant builds the
 * model once, and each method turns its arguments into one model call passed through RxApi. The
 * two bookshelf fetches also strip out entries that have no book. The unpaged fetch replaces the
 * BookCache copy of the shelves, and getLocalBookshelf reads that copy back from BookCache.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.cache.BookCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.BookModel;
import com.altavio.modules.network.param.BookRecordParamItem;
import com.altavio.modules.network.param.CreateBookCommentParam;
import com.altavio.modules.network.response.CreateBookCommentResponse;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookShelf;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

public enum BookService {
    /**
     * 获取图书馆 RESTFul HttpSerivce
     */
    THIS;

    /**
     * Built once in the constructor and shared by every request method of the singleton.
     */
    BookModel mBookModel;

    private BookService() {
        mBookModel = RetrofitHelper.create("https://api.campus.example", BookModel.class);
    }

    /**
     * 根据isbn获取相应的图书信息
     */
    public Observable<Book> getBookDetailByIsbn(String isbn) {
        // The fixed second argument 1 goes with every ISBN lookup; the caller supplies only the
        // ISBN.
        return RxApi.createApi(mBookModel.getBookDetailByIsbn(isbn, 1));
    }

    public Observable<PagingResponse<BookShelf>> getBookShelves(int page) {
        // Page size is always C.Page.PAGE_SIZE, so callers choose only the page number.
        return RxApi.createApi(mBookModel.getBookShelves(page, C.Page.PAGE_SIZE))
                .map(new Function<PagingResponse<BookShelf>, PagingResponse<BookShelf>>() {
                    @Override
                    public PagingResponse<BookShelf> apply(PagingResponse<BookShelf> bookShelfPagingResponse) throws Exception {
                        // When count is 0 the results list is returned untouched and never
                        // iterated.
                        if (bookShelfPagingResponse.count != 0) {
                            Iterator<BookShelf> iterator = bookShelfPagingResponse.results.iterator();
                            while (iterator.hasNext()) {
                                BookShelf next = iterator.next();
                                // Shelf entries whose book is null are removed in place through
                                // the iterator, so a page can hold fewer items than its count
                                // suggests.
                                if (next.book == null) {
                                    iterator.remove();
                                }
                            }
                        }

                        return bookShelfPagingResponse;
                    }
                });
    }

    public Observable<List<BookShelf>> getBookShelvesWithNoPage() {
        // Filtering and the cache write run on the io scheduler, and only the final result is
        // moved to the main thread.
        return RxApi.createApi(mBookModel.getBookShelvesWithNoPage(1))
                .observeOn(Schedulers.io())
                .map(new Function<List<BookShelf>, List<BookShelf>>() {
                    @Override
                    public List<BookShelf> apply(List<BookShelf> bookShelfList) throws Exception {
                        // A null body becomes an empty list, so the doOnNext below still runs and
                        // the cache ends up empty.
                        if (bookShelfList == null) {
                            return new ArrayList<>();
                        }

                        Iterator<BookShelf> iterator = bookShelfList.iterator();

                        while (iterator.hasNext()) {
                            BookShelf next = iterator.next();
                            if (next.book == null) {
                                iterator.remove();
                            }
                        }

                        return bookShelfList;
                    }
                })
                .doOnNext(new Consumer<List<BookShelf>>() {
                    @Override
                    public void accept(List<BookShelf> bookShelves) throws Exception {
                        // The old shelves are deleted before the filtered list is written, so the
                        // cache holds only this response; swapping the two calls would wipe the
                        // fresh data.
                        BookCache.THIS.deleteAllBookShelves();
                        BookCache.THIS.updateBookShelf(bookShelves);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<BookShelf>> getLocalBookshelf(String userId) {
        // Reads only the local cache for the given user; no request is made here.
        return BookCache.THIS.getBookShelves(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<BookShelf>> bulkAddToBookshelf(List<Book> books) {
        // Book ids are collected in the order of the given list; an empty list sends an empty id
        // array.
        List<Integer> bookIds = new ArrayList<Integer>();

        for (Book book : books) {
            bookIds.add(book.id);
        }

        BookModel.BulkAddBookshelfRequestBody requestBody = new BookModel.BulkAddBookshelfRequestBody();
        requestBody.book_ids = bookIds;
        return RxApi.createApi(mBookModel.bulkAddBookshelf(requestBody));
    }

    public Observable<VoidFunction.VoidData> bulkRemoveBookshelf(List<Integer> book_ids) {
        BookModel.BulkRemoveBookshelfRequestBody requestBody = new BookModel.BulkRemoveBookshelfRequestBody();
        requestBody.book_ids = book_ids;
        // The response body is discarded and replaced by an empty VoidData, so subscribers get one
        // completion value rather than raw bytes.
        return RxApi.createApi(mBookModel.removeBookshelf(requestBody)).map(new Function<ResponseBody, VoidFunction.VoidData>() {
            @Override
            public VoidFunction.VoidData apply(ResponseBody responseBody) throws Exception {
                return new VoidFunction.VoidData();
            }
        });
    }

    public Observable<ResponseBody> createBookRecord(List<BookRecordParamItem> bookRecordParamItems) {
        // Uses the no-content variant of RxApi, so the subscriber receives the raw ResponseBody.
        return RxApi.createNoContentResponseApi(mBookModel.createBookRecord(bookRecordParamItems));
    }

    public Observable<CreateBookCommentResponse> createBookComment(int bookId, CreateBookCommentParam param) {
        return RxApi.createApi(mBookModel.createBookComment(bookId, param));
    }

    public Observable<PagingResponse<Book>> searchAllBook(int page, String query) {
        return RxApi.createApi(mBookModel.searchAllBook(page, C.Page.PAGE_SIZE, query, 1));
    }
}
