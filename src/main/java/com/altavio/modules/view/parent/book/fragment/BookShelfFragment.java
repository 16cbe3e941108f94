/*
 * Shows the bookshelf as a three-column grid with pull-to-refresh, either as a browse screen with
 * search and bulk-scan menu items or, in selectable mode, as a picker whose choices are read back
 * through getSelectedBookShelves. onCreateView reads the mode flags from the arguments, builds the
 * adapter and presenter and registers for EventBus messages. The presenter then feeds results back
 * through the IBookShelfView callbacks such as onRefreshData and showEmpty. EventBus actions for
 * bulk add, bulk remove, shelf updates and new read records or comments become presenter calls or
 * refreshes.
 */
package com.altavio.modules.view.parent.book.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookShelf;
import com.altavio.modules.view.parent.book.activity.BookScanActivity;
import com.altavio.modules.view.parent.book.activity.BookSearchActivity;
import com.altavio.modules.view.parent.book.adapter.BookShelfAdapter;
import com.altavio.modules.view.parent.book.presenter.BookShelfPresenter;
import com.altavio.modules.view.parent.book.ui.IBookShelfView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.views.IBackToContentTopView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfFragment extends BaseLoadDataSupportFragment implements IBookShelfView, IBackToContentTopView {
    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.book_shelf_srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.book_shelf_rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.bookshelf_empty)
    FrameLayout mEmptyLayout;
    @BindView(R.id.hint_empty_book)
    TextView mEmptyHint;
    BookShelfAdapter mAdapter;
    int mCurrentPage = 1;
    BookShelfPresenter mPresenter;
    /**
     * Handed to the adapter once in onCreateView, so setOnSelectListener must be called before the
     * view is created to take effect; a later call only updates this field.
     */
    BookShelfAdapter.OnBookshelfSelect mOnBookshelfSelect;
    private boolean mSelectable;
    /**
     * Stays true until a selectable first load comes back empty; see onRefreshData.
     */
    boolean mFirstLoad = true;
    private boolean mShowScanBookHint = true;//是否显示“开始扫描家中各种书籍吧‘这种提示
    /**
     * True hides the toolbar entirely and makes onCreateView call onVisible itself.
     */
    private boolean mWithoutHeader = false;

    /**
     * The arguments are required: onCreateView reads both flags from them, so a fragment built
     * without one of the two factories has no arguments to read.
     */
    public static BookShelfFragment getInstance(boolean selectable) {
        BookShelfFragment fragment = new BookShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_selectable", selectable);
        bundle.putBoolean("extra_without_header", false);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static BookShelfFragment getInstanceWithoutHeader(boolean selectable) {
        BookShelfFragment fragment = new BookShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_selectable", selectable);
        bundle.putBoolean("extra_without_header", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only chooses which empty-shelf hint showEmpty sets; returns this so it can be chained after
     * a factory call.
     */
    public BookShelfFragment showScanBookHint(boolean show) {
        mShowScanBookHint = show;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bulkAddBookShelf(EventMessage<List<Book>> message) {
        // Filters the event's own list in place, removing books already on a shelf, so any other
        // subscriber of the same message sees the shortened list. If every book was already
        // shelved, nothing is sent to the presenter.
        if ("book.scan.bulk.add.bookshelf".equals(message.action)) {
            if (message.data != null && !message.data.isEmpty()) {
                //这里过滤掉 已上架的图书，不再一次上传
                Iterator<Book> iterator = message.data.iterator();
                while (iterator.hasNext()) {
                    Book next = iterator.next();
                    if (next.on_bookshelf) {
                        iterator.remove();
                    }
                }
                if (!message.data.isEmpty())
                    mPresenter.bulkAddBookshelf(message.data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bulkRemoveBookShelf(EventMessage<List<Integer>> message) {
        if ("book.bulk.remove.bookshelf".equals(message.action)) {
            if (message.data != null && !message.data.isEmpty()) {
                mPresenter.bulkRemoveBookshelf(message.data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bookshelfRefresh(EventMessage<List<BookShelf>> message) {
        if (!"book.bookshelf.update".equals(message.action)) {
            return;
        }
        // Reloads through the same presenter call that searchBookshelf uses, passing an empty
        // argument, rather than through a full autoRefresh.
        mPresenter.refreshLocalBookshelves("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadRecordAdd(EventMessage message) {
        if ("book.readrecord.add.success".equals(message.action) ||
                "book.action.comment.success".equals(message.action)) {
            autoRefresh();
        }
    }

    public void setOnSelectListener(BookShelfAdapter.OnBookshelfSelect onSelect) {
        mOnBookshelfSelect = onSelect;
    }

    public void searchBookshelf(String s) {
        // Pull-to-refresh is disabled because a swipe runs autoRefresh, which would replace the
        // search results with a full reload.
        mRefreshLayout.setEnabled(false);
        mPresenter.refreshLocalBookshelves(s);
    }

    public List<Book> getSelectedBookShelves() {
        // Valid only after onCreateView, since the adapter is created there.
        return mAdapter.getSelectedBookshelves();
    }

    @Override
    public int getLayout() {
        return R.layout.book_shelf_layout;
    }

    @Override
    public void loadData() {
        // Selectable mode starts from the presenter's local list; onRefreshData falls back to a
        // full refresh if that first list is empty.
        if (mSelectable) {
            mPresenter.refreshLocalBookshelves("");
        } else {
            autoRefresh();
        }
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // EventBus throws when an already registered subscriber registers again, so any earlier
        // registration from a recreated view is dropped first.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        //选择图书模式： 适用于某些action 需要选择一本图书。
        mSelectable = getArguments().getBoolean("extra_selectable");
        mWithoutHeader = getArguments().getBoolean("extra_without_header",false);
        initToolBar();
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(manager);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        mAdapter = new BookShelfAdapter(new ArrayList<>(), mSelectable);

        // This spacer row, sized with DensityUtil.dip2px for 8, is added in every mode; the
        // without-header flag only governs the toolbar.
        TextView header = new TextView(getContext());
        header.setBackgroundColor(Color.parseColor("#f1f1f1"));
        header.setWidth(-1);
        header.setHeight(DensityUtil.dip2px(getActivity(), 8));
        mAdapter.addHeaderView(header);

        mAdapter.setOnBookshelfSelect(mOnBookshelfSelect);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEnableLoadMore(false);
        mPresenter = new BookShelfPresenter(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                autoRefresh();
            }
        });
        if (mWithoutHeader) {
            onVisible();
        }
    }

    private void initToolBar(){
        if (mWithoutHeader) {
            mToolbar.setVisibility(View.GONE);
            return;
        }
        initMenu();
    }

    public void initMenu(){
        // Public and also reached from onFragmentSelected, so it returns quietly when the views
        // are not bound yet.
        if (mToolbar==null) return;
        if (mSelectable) {//选择模式
            mToolbar.setVisibility(View.GONE);
        } else {
            //非选择模式添加扫描书架功能
            mToolbar.setTitle(R.string.title_child_bookshelf);
            Menu menu = mToolbar.getMenu();
            // Clearing first keeps repeated calls from stacking duplicate search and scan items.
            menu.clear();
            menu.add("book_search").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (LetuUtils.isFastClick())
                        return false;
                    Intent intent = BookSearchActivity.getIntent(getActivity());
                    startActivity(intent);
                    return false;
                }
            }).setIcon(R.mipmap.icon_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add("book_bulk_add").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (LetuUtils.isFastClick())
                        return false;
                    // Scanning needs at least one child with a guardian in OrgCache; otherwise
                    // only a toast is shown and no screen starts.
                    if (OrgCache.THIS.getMyChildrenWithGuardian().isEmpty()) {
                        showToast(getString(R.string.hint_book_scan_no_child));
                        return true;
                    }
                    Intent intent = BookScanActivity.getBookScanIntent(getActivity(),"add_bookshelf");
                    startActivity(intent);
                    return false;
                }
            }).setTitle(R.string.book_bulk_in_bookshelf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public void onFragmentSelected(){
        initMenu();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefreshData(List<BookShelf> data) {
        // The empty layout is hidden on every refresh result and shown again only by showEmpty.
        mEmptyLayout.setVisibility(View.GONE);
        // Data is replaced unless all three hold: selectable mode, first load, and a null or empty
        // list. Example: a picker whose local list is empty runs autoRefresh once and clears
        // mFirstLoad, so whatever that refresh returns, even empty, is then shown. mFirstLoad is
        // cleared only on that path, so a picker whose first list had books still falls back to
        // autoRefresh on a later empty one.
        if (!mSelectable || !mFirstLoad ||
                (data != null && !data.isEmpty())) {
            mAdapter.replaceData(data);
        } else {
            //选择退回
            autoRefresh();
            mFirstLoad = false;
        }
    }

    @Override
    public void onLoadMoreData(List<BookShelf> data) {
        mAdapter.addData(data);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        mAdapter.setEnableLoadMore(enable);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void loadMoreComplete() {
        mAdapter.loadMoreComplete();
    }

    @Override
    public void autoRefresh() {
        // Turns the spinner on before asking the presenter, so refreshes started by events or
        // loadData look the same as a swipe.
        mRefreshLayout.setRefreshing(true);
        mPresenter.refreshBookShelves();
    }

    @Override
    public void showEmpty() {
        // Returns early when detached, since getString needs an attached context.
        if (getActivity() == null) {
            return;
        }

        // The grid is emptied before the hint is shown so stale shelves are not left in the list.
        mAdapter.replaceData(new ArrayList<BookShelf>());

        if (mShowScanBookHint) {
            mEmptyHint.setText(getString(R.string.hint_bookshelf_empty));
        }else {
            mEmptyHint.setText(getString(R.string.hint_bookshelf_empty_without_action));
        }

        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackToContentTop() {
        // Null before the views are bound, so the call is ignored then.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }
}
