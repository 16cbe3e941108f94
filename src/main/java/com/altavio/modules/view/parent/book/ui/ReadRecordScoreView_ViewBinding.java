/*
 * Connects ReadRecordScoreView's annotated fields to child views found by id under a source view.
 * Clicks on the close and confirm views are routed to onCloseClick and onSureClick through
 * debouncing listeners. The one-argument constructor uses the target view itself as the source.
 * The two clickable views are kept so that unbind can clear their listeners along with the fields;
 * a second call to unbind throws IllegalStateException.
 */
package com.altavio.modules.view.parent.book.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.altavio.R;
import com.altavio.views.BorderTextView;

public class ReadRecordScoreView_ViewBinding implements Unbinder {
  private ReadRecordScoreView target;

  private View mCloseView;
  private View mSureView;

  public ReadRecordScoreView_ViewBinding(ReadRecordScoreView target) {
    this(target, target);
  }

  public ReadRecordScoreView_ViewBinding(final ReadRecordScoreView target, View source) {
    this.target = target;

    View view;
    // Throws if no view with this id exists, naming the field and the method in the message.
    // castView then checks that the view is an ImageView before assigning it.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mClose' and method 'onCloseClick'");
    target.mClose = Utils.castView(view, R.id.iv_close, "field 'mClose'", ImageView.class);
    mCloseView = view;
    // The debouncing listener ignores quick repeat taps, so one tap reaches onCloseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    target.mBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'mBookName'", TextView.class);
    target.mRatingbar = Utils.findRequiredViewAsType(source, R.id.ratingbar, "field 'mRatingbar'", SimpleRatingBar.class);
    target.mCommentText = Utils.findRequiredViewAsType(source, R.id.et_comment_text, "field 'mCommentText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mBtnSure' and method 'onSureClick'");
    target.mBtnSure = Utils.castView(view, R.id.btn_sure, "field 'mBtnSure'", BorderTextView.class);
    mSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSureClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReadRecordScoreView target = this.target;
    // The target is set to null right below, so this check turns a second unbind into an explicit
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClose = null;
    target.mBookName = null;
    target.mRatingbar = null;
    target.mCommentText = null;
    target.mBtnSure = null;

    mCloseView.setOnClickListener(null);
    mCloseView = null;
    mSureView.setOnClickListener(null);
    mSureView = null;
  }
}
