/*
 * Declares the callbacks a presenter uses on this screen to switch QR decoding on or off, show a
 * centered toast, and pass a Book to the screen.
 */
package com.altavio.modules.view.parent.book.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.book.Book;

public interface IBookIsbnDecodeView extends IBaseView {
    void enableQrDecode(boolean enable);

    void showToastCenter(String msg);

    void addBook(Book book);

}
