/*
 * Hosts a bookshelf fragment in selection mode, lets the user filter it by typed text, and hands
 * the chosen shelves back over EventBus before closing. The options menu is rebuilt through
 * invalidateOptionsMenu whenever the search bar opens or closes or a book is toggled, so the
 * confirm item's count stays current. mShowSearch decides whether the search icon is in the menu.
 * onCreateOptionsMenu reads mFragment, so it relies on onCreateView having created it first.
 */
package com.altavio.modules.view.parent.book.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.KeyboardUtils;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.parent.book.adapter.BookShelfAdapter;
import com.altavio.modules.view.parent.book.fragment.BookShelfFragment;

import org.greenrobot.eventbus.EventBus;

public class BookSelectActivity extends BaseHeadActivity implements BookShelfAdapter.OnBookshelfSelect {

    @BindView(R.id.book_shelf_et_text)
    EditText mSearchEdit;
    @BindView(R.id.book_shelf_search_layout)
    LinearLayout mSearchLayout;
    @BindView(R.id.book_shelf_iv_clear)
    ImageView mClearImage;

    /**
     * True while the search bar is open; the menu leaves out the search icon while it is set.
     */
    boolean mShowSearch = false;
    BookShelfFragment mFragment;

    @Override
    public int getHeadTitle() {
        return R.string.title_book_select;
    }

    @Override
    public int getLayout() {
        return R.layout.book_shelf_select_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // Committed with commitNowAllowingStateLoss, which runs the transaction synchronously, so
        // the fragment is attached before anything reads its selection.
        mFragment = BookShelfFragment.getInstance(true).showScanBookHint(false);
        mFragment.onVisible();
        mFragment.setOnSelectListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.melsadex.santu.R.id.content, mFragment);
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mShowSearch) {
            // Opening search shows the bar and keyboard, then invalidates the menu so the rebuild
            // drops this icon because mShowSearch is now true.
            menu.add(R.string.hint_search).setIcon(R.mipmap.icon_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mShowSearch = true;
                    mSearchLayout.setVisibility(View.VISIBLE);
                    KeyboardUtils.showSoftInput(BookSelectActivity.this, mSearchEdit);
                    mSearchLayout.requestFocus();
                    mClearImage.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                    return true;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The label is formatted with the current selection size, for example 3 selected shelves
        // fill the format's number with 3; it is recomputed on each menu rebuild.
        menu.add(String.format(getString(R.string.title_media_sure), mFragment.getSelectedBookShelves().size())).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With nothing selected the screen stays open and only shows a toast.
                if(mFragment.getSelectedBookShelves().isEmpty()) {
                    showToast(getString(R.string.book_select_at_last_one_book));
                } else {
                    // The listener receives the fragment's selected list under the key
                    // "book.bookshelf.selected", and then this screen closes.
                    EventBus.getDefault().post(new EventMessage("book.bookshelf.selected", mFragment.getSelectedBookShelves()));
                    finish();
                }
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBookSelect(boolean checked, Book item) {
        // Rebuilding the menu refreshes the selected count shown in the confirm item.
        invalidateOptionsMenu();
    }

    /**
     * Called by the view binding's TextWatcher after every edit with the whole current text, not
     * just the changed part.
     */
    void onSearchTextChanged(Editable editable) {
        mFragment.searchBookshelf(editable.toString());
    }

    @OnClick(R.id.book_shelf_iv_clear)
    void onClearImageClick(View view) {
        mShowSearch = false;
        // Setting empty text fires the TextWatcher, so the fragment is searched again with ""
        // before the bar is hidden.
        mSearchEdit.setText("");
        mSearchLayout.setVisibility(View.GONE);
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        invalidateOptionsMenu();
    }
}
