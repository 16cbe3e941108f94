/*
 * Lets the user pick books for a new reading record by scanning, choosing from the bookshelf or
 * searching, then hands the picks to the record-add screen. Each entry point starts another
 * activity. The picked books come back as EventBus messages, which the subscriber methods store in
 * BookCache.THIS before they start ReadRecordAddActivity. The activity registers with the bus in
 * onCreateView and unregisters in onDestroy, and it closes itself when a record-add success or
 * cancel message arrives. The is_continue_add extra is reread on every new intent and decides
 * whether back and the toolbar icon return to the record-add screen or just finish.
 */
package com.altavio.modules.view.parent.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.BookCache;
import com.altavio.modules.pojo.book.Book;
import com.altavio.utils.statistic.StatisticHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阅读记录添加页面
 */

public class BookEntranceActivity extends BaseHeadActivity {

    @BindView(R.id.rl_scan)
    RelativeLayout mRlScan;

    @BindView(R.id.rl_bookshelf)
    RelativeLayout mRlBookShelf;

    /**
     * Set from the is_continue_add extra in initToolbar. When true, back navigation returns to
     * ReadRecordAddActivity instead of closing this screen.
     */
    boolean isContinueAdd = false;

    @Override
    public void onCreateView(Bundle mSaveInstanceState, Toolbar mToolbar) {
        // The guard stops a second register call, which EventBus rejects with an exception for a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initToolbar();
    }

    private void initToolbar() {
        // Without extras the flag keeps its current value, which is false on first launch. When
        // extras exist but lack the key, the flag resets to false.
        if (getIntent().getExtras() != null) {
            isContinueAdd = getIntent().getExtras().getBoolean("is_continue_add",false);
        }

        // Continue-add mode shows a return icon that leads back to the record-add screen.
        // Otherwise a close icon only finishes this screen.
        if (isContinueAdd) {
            getToolbar().setNavigationIcon(R.mipmap.icon_return);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadRecordAddActivity.startActivity(BookEntranceActivity.this);
                }
            });
            getToolbar().setTitle(getString(R.string.continue_add_read_entrance_title));
        } else {
            getToolbar().setNavigationIcon(R.mipmap.icon_close);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getToolbar().setTitle(getString(R.string.read_entrance_title));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because initToolbar reads getIntent(). Without it, a reused
        // instance would keep the old is_continue_add value.
        setIntent(intent);
        initToolbar();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the toolbar navigation chosen in initToolbar, so back and the icon behave the
        // same in both modes.
        if (isContinueAdd) {
            ReadRecordAddActivity.startActivity(BookEntranceActivity.this);
        } else {
            finish();
        }
        super.onBackPressed();
    }

    public static Intent getInstance(Context context) {
        return new Intent(context, BookEntranceActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is recognised later only by its title string "search", so this title and the
        // check in onOptionsItemSelected must stay equal.
        menu.add("search").setIcon(R.mipmap.icon_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ("search".equals(item.getTitle())) {
            Intent intent = BookSearchActivity.getIntent(this);
            // This value equals BookSearchActivity.FROM_BOOK_ENTRANCE. It makes the search screen
            // post the tapped book as a book.add.book message, handled by addBookFromSearch,
            // instead of opening a detail page.
            intent.putExtra("extra_search", "form_book_entrance");
            startActivity(intent);
        }

        StatisticHelper.Companion.getInstance().
                statisticCountEvent(this, "bookSearch_click",
                        "source", "readingStory");

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.rl_scan)
    void jumpScan(View view) {
        // MODE_SELECT_BOOKS makes the scan screen post its list as book.scan.add.success, which
        // addBookFromScan handles below.
        StatisticHelper.Companion.getInstance().
                statisticCountEvent(this, "bookScan_click",
                        "source", "readingStory");
        //扫描添加书籍
        Intent intent = BookScanActivity.getBookScanIntent(this, BookScanActivity.MODE_SELECT_BOOKS);
        startActivity(intent);
    }

    @OnClick(R.id.rl_bookshelf)
    void jumpBookShelf(View view) {
        // The selection comes back only through the bus; addBookFromBookshelf reacts to a
        // book.bookshelf.selected message.
        Intent intent = new Intent(this, BookSelectActivity.class);
        startActivity(intent);
    }

    /**
     * Generic types are erased, so every subscriber here receives each EventMessage, and only the
     * action string decides which one acts. ThreadMode.MAIN runs them on the UI thread, where they
     * start activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookFromSearch(EventMessage message) {
        if ("book.add.book".equals(message.action)) {
            // The cast assumes that the sender of book.add.book puts a single Book in data, as the
            // search screen does with result.data.
            Book book = (Book) message.data;
            BookCache.THIS.selectBook(book);
            ReadRecordAddActivity.startActivity(BookEntranceActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookFromBookshelf(EventMessage<List<Book>> message) {
        if ("book.bookshelf.selected".equals(message.action)) {
            List<Book> books = message.data;
            for (Book book : books) {
                // Marks each book as on_bookshelf before caching; the scan and search paths leave
                // this flag untouched.
                book.on_bookshelf = true; //来自书架
            }
            BookCache.THIS.selectBook(books);
            ReadRecordAddActivity.startActivity(BookEntranceActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookFromScan(EventMessage<List<Book>> message) {
        if ("book.scan.add.success".equals(message.action)) {
            List<Book> books = message.data;
            BookCache.THIS.selectBook(books);
            ReadRecordAddActivity.startActivity(BookEntranceActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookRecordSuccess(EventMessage message) {
        // Either outcome of the record-add screen ends this flow, so the screen closes whether the
        // record was saved or cancelled.
        if ("book.readrecord.add.success".equals(message.action)
                || "book.readrecord.add.cancel".equals(message.action)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreateView so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getHeadTitle() {
        return R.string.read_entrance_title;
    }

    @Override
    public int getLayout() {
        return R.layout.read_entrance_layout;
    }
}
