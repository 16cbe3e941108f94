/*
 * Resolves a scanned ISBN to a book and hands it to the view. QR decoding is turned off while a
 * lookup runs and turned back on one second after it ends, whatever the result. This lets each
 * scan finish before the next one starts.
 */
package com.altavio.modules.view.parent.book.presenter;

import android.os.Handler;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.HttpException;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.service.BookService;
import com.altavio.modules.view.parent.book.ui.IBookIsbnDecodeView;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class BookScanPresenter {
    private IBookIsbnDecodeView mIBookIsbnDecode;
    /**
     * Holds ISBNs whose lookup succeeded.
     */
    private Set<String> mIsbnCodeSet = new HashSet<>();

    public BookScanPresenter(IBookIsbnDecodeView iBookIsbnDecode) {
        mIBookIsbnDecode = iBookIsbnDecode;
    }

    public void getBookDetailByIsbn(final String isbn) {
        mIBookIsbnDecode.enableQrDecode(false);
        mIBookIsbnDecode.showLoadingDialog();
        BookService.THIS.getBookDetailByIsbn(isbn)
                .subscribe(new DataCallback<Book>() {
                    // Set when a 404 has already been handled, so failed() does not show a second
                    // toast for the same error if it is also called.
                    boolean decodeError = false;

                    @Override
                    public void successful(Book book, Response response) {
                        mIsbnCodeSet.add(isbn);
                        mIBookIsbnDecode.dismissDialog();
                        mIBookIsbnDecode.addBook(book);
                        mIBookIsbnDecode.showToast(MainApplication.getInstance().getString(R.string.hint_book_has_scanned));
                        enableDecodeDelay(true);
                    }

                    @Override
                    public void httpFailed(HttpException exception) {
                        // Only a not-found error is handled here. Other HTTP errors are left to
                        // failed().
                        if (exception instanceof HttpException.NotFoundException) {
                            mIBookIsbnDecode.dismissDialog();
                            mIBookIsbnDecode.showToastCenter(MainApplication.getInstance().getString(R.string.hint_no_book));
                            enableDecodeDelay(true);
                            decodeError = true;
                        }

                    }

                    @Override
                    public void failed(String s, Call<Book> call) {
                        if (!decodeError) {
                            mIBookIsbnDecode.dismissDialog();
                            mIBookIsbnDecode.showToastCenter(s);
                            enableDecodeDelay(true);
                        }
                    }
                });
    }

    private void enableDecodeDelay(final boolean enable) {
        // The no-argument Handler posts to the calling thread's looper. The 1000 ms delay gives a
        // pause before the next scan is decoded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIBookIsbnDecode.enableQrDecode(enable);
            }
        }, 1000);
    }
}
