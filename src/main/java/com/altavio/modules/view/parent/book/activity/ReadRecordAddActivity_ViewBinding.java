/*
 * Binds ReadRecordAddActivity's book list, toolbar and checkbox. It routes debounced clicks on the
 * publish button to onAddBookClick and clicks on the visibility row to onPublicPermissionClick.
 * The clicked views are kept in fields so unbind can clear their listeners, and a second unbind
 * throws.
 */
package com.altavio.modules.view.parent.book.activity;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class ReadRecordAddActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private ReadRecordAddActivity target;

  /**
   * The publish button, held so unbind can clear its click listener.
   */
  private View view2131296542;

  /**
   * The visibility row, held for the same reason.
   */
  private View view2131296600;

  public ReadRecordAddActivity_ViewBinding(ReadRecordAddActivity target) {
    // Looks views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ReadRecordAddActivity_ViewBinding(final ReadRecordAddActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The required lookups throw if a view is missing or has the wrong type, naming the field in
    // the message.
    target.mBookList = Utils.findRequiredViewAsType(source, R.id.selected_book_list, "field 'mBookList'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckBox'", CheckBox.class);
    // These views are bound only for their click handlers and are not stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_publish, "method 'onAddBookClick'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddBookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_layout, "method 'onPublicPermissionClick'");
    view2131296600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPublicPermissionClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReadRecordAddActivity target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookList = null;
    target.mToolbar = null;
    target.mCheckBox = null;

    // Clearing the listeners drops the references the views hold to the activity.
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
    view2131296600.setOnClickListener(null);
    view2131296600 = null;

    super.unbind();
  }
}
