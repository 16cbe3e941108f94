/*
 * Connects BookEntranceActivity's annotated fields and click methods to the inflated views. The
 * constructor looks up the scan and bookshelf rows, stores them in the activity and routes their
 * clicks to jumpScan and jumpBookShelf. unbind reverses all of this and may run only once.
 */
package com.altavio.modules.view.parent.book.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BookEntranceActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private BookEntranceActivity target;

  private View mRlScanView;

  private View mRlBookShelfView;

  public BookEntranceActivity_ViewBinding(BookEntranceActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public BookEntranceActivity_ViewBinding(final BookEntranceActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_scan, "field 'mRlScan' and method 'jumpScan'");
    target.mRlScan = Utils.castView(view, R.id.rl_scan, "field 'mRlScan'", RelativeLayout.class);
    mRlScanView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap starts the scan screen
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpScan(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bookshelf, "field 'mRlBookShelf' and method 'jumpBookShelf'");
    target.mRlBookShelf = Utils.castView(view, R.id.rl_bookshelf, "field 'mRlBookShelf'", RelativeLayout.class);
    mRlBookShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpBookShelf(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BookEntranceActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlScan = null;
    target.mRlBookShelf = null;

    // Clearing the listeners removes their references to the activity.
    mRlScanView.setOnClickListener(null);
    mRlScanView = null;
    mRlBookShelfView.setOnClickListener(null);
    mRlBookShelfView = null;

    super.unbind();
  }
}
