/*
 * Searches books by name with paged results, then either returns a picked book to the entrance
 * screen or opens its detail page. Each text change resets to page one and asks
 * BookSearchPresenter for a fresh search, which answers through searchComplete or searchError.
 * Reaching the end of the list calls onLoadMoreRequested. It compares the total count in
 * mBookSearch with the pages loaded and asks for the next page, answered by loadMoreComplete or
 * loadMoreError. mCurrentPage and mBookSearch are the paging state these callbacks share, read and
 * update.
 */
package com.altavio.modules.view.parent.book.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.pojo.search.book.BookSearch;
import com.altavio.modules.pojo.search.book.BookSearchResult;
import com.altavio.modules.view.parent.book.adapter.BookSearchAdapter;
import com.altavio.modules.view.parent.book.presenter.BookSearchPresenter;
import com.altavio.modules.view.parent.book.ui.IBookSearchModelView;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索书籍
 */

public class BookSearchActivity extends BaseHeadActivity implements IBookSearchModelView, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rl_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.et_text)
    EditText mSearchText;

    @BindView(R.id.ll_search_layout)
    LinearLayout mSearchLayout;

    @BindView(R.id.iv_clear)
    ImageView mClearImage;

    @BindView(R.id.tv_no_results)
    TextView mTvNoResults;

    LinearLayoutManager mManager;

    List<BookSearchResult> mDataList;

    BookSearchAdapter mAdapter;

    BookSearchPresenter mPresenter;

    BookSearch mBookSearch;

    /**
     * Number of pages shown. It resets to 1 on each new query and goes up by one only in
     * loadMoreComplete.
     */
    int mCurrentPage = 1;

    /**
     * Read from the extra_search extra. When it equals FROM_BOOK_ENTRANCE, tapping a result posts
     * the book back instead of opening its details.
     */
    String from;
    public static final String FROM_BOOK_ENTRANCE = "form_book_entrance";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, BookSearchActivity.class);
    }

    @Override
    public int getHeadTitle() {
        return 0;
    }

    @Override
    public int getLayout() {
        return R.layout.read_search_layout;
    }

    @Override
    public void onCreateView(Bundle mSaveInstanceState, Toolbar mToolbar) {
        from = getIntent().getStringExtra("extra_search");
        mBookSearch = new BookSearch();
        mDataList = new ArrayList<>();
        // Removes the navigation icon, which leaves the Cancel menu item as the visible way out.
        mToolbar.setNavigationIcon(null);
        mPresenter = new BookSearchPresenter(this);
        mManager = new LinearLayoutManager(BookSearchActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(2)
                .color(Color.parseColor("#CCCCCC"))
                .build());
        mAdapter = new BookSearchAdapter(this, mDataList);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Registers this activity as the load-more listener, so reaching the end of the list calls
        // onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        setItemOnClickListener();
        mSearchText.requestFocus();
    }

    private void setItemOnClickListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BookSearchResult result = mAdapter.getItem(position);
                // In entrance mode, result.data is posted as book.add.book, which
                // BookEntranceActivity caches, and this screen closes. Otherwise the detail page
                // opens with the book's id and name.
                if (FROM_BOOK_ENTRANCE.equals(from)) {
                    EventBus.getDefault().post(new EventMessage<>("book.add.book", result.data));
                    finish();
                } else {
                    Intent intent = BookDetailActivity.getBookDetailIntent(BookSearchActivity.this, result.data.id, result.data.name, "");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only menu item is Cancel, so any selection closes the screen with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.iv_clear)
    void clearText() {
        // Clearing the text fires searchTextChanged with empty input, which resets the list.
        mSearchText.setText("");
    }

    @OnTextChanged(value = R.id.et_text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void searchTextChanged(Editable s) {
        // Empty text resets the search. Count 0 makes a later load-more end at once, the rows are
        // cleared and the list is hidden.
        if (StringUtils.isEmpty(s.toString())) {
            mClearImage.setVisibility(View.GONE);
            mAdapter.setSearchName("");
            mBookSearch.count = 0;
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mClearImage.setVisibility(View.VISIBLE);
            // The list stays hidden and load-more stays off until searchComplete brings the new
            // query's first page.
            mRecyclerView.setVisibility(View.GONE);
            mCurrentPage = 1;
            mAdapter.setEnableLoadMore(false);
            // The trimmed text is kept in the adapter, and onLoadMoreRequested sends it as the
            // query for later pages.
            mAdapter.setSearchName(s.toString().trim());
            if (mManager != null) {
                mManager.scrollToPositionWithOffset(0, 0);
            }
            mPresenter.searchBookListData(s.toString().toLowerCase().trim());
        }
        SpannableUtils.removeSpanStyle(s);
    }

    @Override
    public void onLoadMoreRequested() {
        // Loading stops once mCurrentPage full pages reach the total count. With a count of 45 and
        // 2 pages loaded, another page is requested only if 2 * PAGE_SIZE is below 45.
        if (mBookSearch.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd();
            mAdapter.setEnableLoadMore(false);
        } else {
            mAdapter.setEnableLoadMore(true);
            mPresenter.loadMoreSearchBook(mCurrentPage + 1, mAdapter.getSearchName());
        }
    }

    @Override
    public void searchComplete(BookSearch search, String name) {
        // Turns load-more back on after searchTextChanged switched it off for the new query.
        mAdapter.setEnableLoadMore(true);
        mBookSearch = search;
        // Replaces the rows with the first page. A count of 0 shows the no-results text instead of
        // the list.
        mAdapter.setNewData(mBookSearch.results);
        mTvNoResults.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mBookSearch.count == 0) {
            mTvNoResults.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMoreComplete(BookSearch search) {
        // The page number advances only on success, so after a failure the next request asks for
        // the same page again.
        mCurrentPage = mCurrentPage + 1;
        mBookSearch = search;
        mAdapter.addData(mBookSearch.results);
        // Uses the same end test as onLoadMoreRequested, with the count from this response.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mBookSearch.count) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void searchError(String msg) {
        showToast(msg);
    }

    @Override
    public void loadMoreError(String msg) {
        // Marks the load-more footer as failed, and the toast shows the presenter's message.
        mAdapter.loadMoreFail();
        showToast(msg);
    }
}
