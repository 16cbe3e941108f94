/*
 * Scans book barcodes, looks up each ISBN through BookScanPresenter and collects the books found
 * in a list without duplicates. The barcode fragment's decode callback hands each code to the
 * presenter. The presenter answers through IBookIsbnDecodeView with addBook, enableQrDecode and
 * showToastCenter. The confirm menu item shows the current count. When pressed with at least one
 * book, it posts the list on EventBus under an action chosen by the launch mode, then closes.
 */
package com.altavio.modules.view.parent.book.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.common.qrcode.fragment.BarCodeFragment;
import com.altavio.modules.view.parent.book.adapter.BookIsbnDecodeAdapter;
import com.altavio.modules.view.parent.book.presenter.BookScanPresenter;
import com.altavio.modules.view.parent.book.ui.IBookIsbnDecodeView;
import com.altavio.views.scan.OnDecodeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描书籍
 */

public class BookScanActivity extends BaseHeadActivity implements IBookIsbnDecodeView {

    public static final String MODE_SELECT_BOOKS = "select_books";

    public static final String MODE_BULK_ADD_BOOKSHELF = "add_bookshelf";

    @BindView(R.id.book_scan_rv_list)
    RecyclerView mBookListView;

    List<Book> mBooks = new ArrayList<>();

    BookIsbnDecodeAdapter mDecodeAdapter;

    BarCodeFragment mBarCodeFragment;

    BookScanPresenter mBookScanPresenter;

    /**
     * Overwritten in onCreateView from the extra_mode extra. If the extra is missing it becomes
     * null, and the confirm handler treats null like MODE_SELECT_BOOKS.
     */
    String mCurrentMode = MODE_BULK_ADD_BOOKSHELF;

    /**
     * mode decides which action the scanned list is posted under when the user confirms.
     */
    public static Intent getBookScanIntent(Context context, String mode) {
        Intent intent = new Intent(context, BookScanActivity.class);
        intent.putExtra("extra_mode", mode);
        return intent;
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_book_scan;
    }

    @Override
    public int getLayout() {
        return R.layout.book_scan_layout;
    }

    @Override
    public void onCreateView(Bundle mSaveInstanceState, Toolbar mToolbar) {
        mToolbar.setNavigationIcon(R.mipmap.icon_close);
        mBookScanPresenter = new BookScanPresenter(this);
        mCurrentMode = getIntent().getStringExtra("extra_mode");

        mBarCodeFragment = new BarCodeFragment();
        mBarCodeFragment.setDecodeListener(new OnDecodeListener() {
            @Override
            public void onCodeRead(String bookIsbnCode, PointF[] pointFS) {
                // Every decoded code becomes a lookup, even a repeat of the same barcode; addBook
                // then drops the duplicate.
                mBookScanPresenter.getBookDetailByIsbn(bookIsbnCode);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //使用add()方法加入fragment
        transaction.add(R.id.book_scan_fl_bar_code_decode, mBarCodeFragment);
        // commitAllowingStateLoss lets the add go through even if state was already saved, at the
        // risk of losing the transaction on restore.
        transaction.commitAllowingStateLoss();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mBookListView.setLayoutManager(layoutManager);
        mDecodeAdapter = new BookIsbnDecodeAdapter(mBooks);
        mDecodeAdapter.bindToRecyclerView(mBookListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title is formatted with the adapter's item count, so three books puts 3 into the
        // title_media_sure text. addBook calls invalidateOptionsMenu so the menu is rebuilt with
        // the new count.
        menu.add(String.format(getString(R.string.title_media_sure), mDecodeAdapter.getItemCount())).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no books, the tap only shows a hint and the screen stays open.
        if (mDecodeAdapter.getItemCount() == 0) {
            showToast(getString(R.string.hint_book_scan_no_books));
            return super.onOptionsItemSelected(item);
        }

        // Bulk-add mode posts book.scan.bulk.add.bookshelf. Any other mode, including the entrance
        // screen's select mode, posts book.scan.add.success.
        String action = MODE_BULK_ADD_BOOKSHELF.equals(mCurrentMode) ? "book.scan.bulk.add.bookshelf"
                : "book.scan.add.success";
        EventBus.getDefault().post(new EventMessage<>(action, mDecodeAdapter.getData()));
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addBook(Book book) {
        boolean isExist = false;
        // Scans the current items linearly for a matching book id. If one matches, the list,
        // scroll position and menu count stay unchanged.
        for (int i = 0; i < mDecodeAdapter.getItemCount(); i++) {
            if (mDecodeAdapter.getItem(i).getBookId() == book.id) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            return;
        }
        mDecodeAdapter.addData(book);
        // Scrolls so the new book, appended at index count minus one, is visible.
        mBookListView.scrollToPosition(mDecodeAdapter.getItemCount() - 1);
        invalidateOptionsMenu();
    }

    @Override
    public void enableQrDecode(boolean enable) {
        // Forwards the presenter's on or off request to the barcode fragment, which controls
        // whether more codes are read.
        mBarCodeFragment.decodeEnable(enable);
    }

    @Override
    public void showToastCenter(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Centers the short toast on screen with zero offsets.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
