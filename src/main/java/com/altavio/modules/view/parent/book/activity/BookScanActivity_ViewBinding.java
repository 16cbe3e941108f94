/*
 * Binds BookScanActivity's list field to the book_scan_rv_list view in the constructor and clears
 * it in unbind, which throws if called a second time.
 */
package com.altavio.modules.view.parent.book.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BookScanActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private BookScanActivity target;

  public BookScanActivity_ViewBinding(BookScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BookScanActivity_ViewBinding(BookScanActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this id or if the view found is not a RecyclerView.
    target.mBookListView = Utils.findRequiredViewAsType(source, R.id.book_scan_rv_list, "field 'mBookListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookListView = null;

    super.unbind();
  }
}
