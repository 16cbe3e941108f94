/*
 * Binds the comment EditText to TimelineCommentActivity.mEditText and forwards every onTextChanged
 * to editTextChanged; the other two watcher callbacks do nothing. The watcher is stored so unbind
 * can remove that same instance. unbind then drops every reference, and throws if it is called a
 * second time.
 */
package com.altavio.modules.view.common.timeline.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class TimelineCommentActivity_ViewBinding implements Unbinder {
  private TimelineCommentActivity target;

  private View commentTextView;
  private TextWatcher commentTextWatcher;

  public TimelineCommentActivity_ViewBinding(TimelineCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TimelineCommentActivity_ViewBinding(final TimelineCommentActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a missing id reports both of them.
    view = Utils.findRequiredView(source, R.id.comment_et_text, "field 'mEditText' and method 'editTextChanged'");
    target.mEditText = Utils.castView(view, R.id.comment_et_text, "field 'mEditText'", EditText.class);
    commentTextView = view;
    commentTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // castParam checks that the CharSequence is an Editable and fails with a message naming
        // onTextChanged and editTextChanged if it is not.
        target.editTextChanged(Utils.castParam(s, "onTextChanged", 0, "editTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(commentTextWatcher);
  }

  @Override
  public void unbind() {
    TimelineCommentActivity target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;

    ((TextView) commentTextView).removeTextChangedListener(commentTextWatcher);
    commentTextWatcher = null;
    commentTextView = null;
  }
}
