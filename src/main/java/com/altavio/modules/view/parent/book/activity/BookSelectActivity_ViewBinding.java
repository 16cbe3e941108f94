/*
 * Binds BookSelectActivity's search layout, search field and clear icon from the inflated views.
 * It forwards afterTextChanged on the field to onSearchTextChanged and clicks on the clear icon to
 * onClearImageClick. The views and the watcher are kept in fields so unbind can detach them, and a
 * second unbind throws.
 */
package com.altavio.modules.view.parent.book.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BookSelectActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private BookSelectActivity target;

  /**
   * The search field, kept so unbind can remove the watcher from it.
   */
  private View view2131296494;

  /**
   * Held so the same watcher instance can be removed in unbind.
   */
  private TextWatcher view2131296494TextWatcher;

  private View view2131296495;

  public BookSelectActivity_ViewBinding(BookSelectActivity target) {
    // Uses the window's decor view as the root that every required view is looked up from.
    this(target, target.getWindow().getDecorView());
  }

  public BookSelectActivity_ViewBinding(final BookSelectActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.book_shelf_search_layout, "field 'mSearchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.book_shelf_et_text, "field 'mSearchEdit' and method 'onSearchTextChanged'");
    target.mSearchEdit = Utils.castView(view, R.id.book_shelf_et_text, "field 'mSearchEdit'", EditText.class);
    view2131296494 = view;
    // Only afterTextChanged forwards to the activity; the other two callbacks do nothing.
    view2131296494TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onSearchTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(view2131296494TextWatcher);
    view = Utils.findRequiredView(source, R.id.book_shelf_iv_clear, "field 'mClearImage' and method 'onClearImageClick'");
    target.mClearImage = Utils.castView(view, R.id.book_shelf_iv_clear, "field 'mClearImage'", ImageView.class);
    view2131296495 = view;
    // Butter Knife's debouncing listener drops a click that comes before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearImageClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BookSelectActivity target = this.target;
    // Guards against unbinding twice, since the fields below are already null after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchLayout = null;
    target.mSearchEdit = null;
    target.mClearImage = null;

    ((TextView) view2131296494).removeTextChangedListener(view2131296494TextWatcher);
    view2131296494TextWatcher = null;
    view2131296494 = null;

    view2131296495.setOnClickListener(null);
    view2131296495 = null;

    super.unbind();
  }
}
