/*
 * Construction writes the toolbar, refresh layout, grid list, empty layout and its hint straight
 * into the fragment's package-visible fields, and unbind writes null back into all of them.
 * Fragment code that touches these views outside the bound period sees null, which is why some of
 * its methods check mToolbar or mRecyclerView first.
 */
package com.altavio.modules.view.parent.book.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.santu.R;

/**
 * Fills five fragment fields. The toolbar id comes from com.melsadex.santu.R and the rest from
 * com.altavio.R. Each lookup throws if the view is missing or has another type.
 */
public class BookShelfFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and the first unbind.
   */
  private BookShelfFragment target;

  public BookShelfFragment_ViewBinding(BookShelfFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.altavio.R.id.book_shelf_srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.altavio.R.id.book_shelf_rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, com.altavio.R.id.bookshelf_empty, "field 'mEmptyLayout'", FrameLayout.class);
    target.mEmptyHint = Utils.findRequiredViewAsType(source, com.altavio.R.id.hint_empty_book, "field 'mEmptyHint'", TextView.class);
  }

  @Override
  public void unbind() {
    BookShelfFragment target = this.target;
    // Only one unbind per binding: the first clears target, so a repeat call throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mEmptyHint = null;
  }
}
