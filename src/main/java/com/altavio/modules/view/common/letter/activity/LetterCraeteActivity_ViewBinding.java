/*
 * Connects LetterCraeteActivity to its layout. The constructor looks up the content EditText,
 * stores it in the activity's field and attaches a TextWatcher that forwards only afterTextChanged
 * to the activity. unbind undoes both steps for the same target.
 */
package com.altavio.modules.view.common.letter.activity;

import androidx.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class LetterCraeteActivity_ViewBinding<T extends LetterCraeteActivity> extends BaseHeadActivity_ViewBinding<T> {
  private View contentView;
  private TextWatcher contentTextWatcher;

  @UiThread
  public LetterCraeteActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredView fails with the quoted description when the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.bulletin_et_content, "field 'mContentText' and method 'afterTextChanged'");
    target.mContentText = Utils.castView(view, R.id.bulletin_et_content, "field 'mContentText'", EditText.class);
    // Kept so unbind can remove the same watcher from the same view.
    contentView = view;
    contentTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(contentTextWatcher);
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind and used afterwards to clear
    // mContentText. Removing the watcher stops later edits from reaching the unbound activity.
    T target = this.target;
    super.unbind();

    target.mContentText = null;

    ((TextView) contentView).removeTextChangedListener(contentTextWatcher);
    contentTextWatcher = null;
    contentView = null;
  }
}
