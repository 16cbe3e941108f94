/*
 * Binds the activity's views: it looks up the review text box and rating bar by id, stores them in
 * the activity's fields, and attaches a TextWatcher that passes each finished edit to
 * afterTextChanged. unbind reverses this.
 */
package com.altavio.modules.view.parent.book.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BookCommentActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private BookCommentActivity target;

  /**
   * Holds the bound text box so unbind can detach the same watcher instance it added.
   */
  private View view2131296463;

  private TextWatcher view2131296463TextWatcher;

  @UiThread
  public BookCommentActivity_ViewBinding(BookCommentActivity target) {
    // Uses the window's decor view as the root to search for the bound ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookCommentActivity_ViewBinding(final BookCommentActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout lacks this id, and the message names the field and method that need it.
    view = Utils.findRequiredView(source, R.id.comment_et_content, "field 'mCommentText' and method 'afterTextChanged'");
    target.mCommentText = Utils.castView(view, R.id.comment_et_content, "field 'mCommentText'", EditText.class);
    view2131296463 = view;
    view2131296463TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131296463TextWatcher);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar, "field 'mRatingBar'", SimpleRatingBar.class);
  }

  @Override
  public void unbind() {
    BookCommentActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommentText = null;
    target.mRatingBar = null;

    ((TextView) view2131296463).removeTextChangedListener(view2131296463TextWatcher);
    view2131296463TextWatcher = null;
    view2131296463 = null;

    super.unbind();
  }
}
