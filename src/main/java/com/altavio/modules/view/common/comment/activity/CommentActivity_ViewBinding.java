/*
 * Binds CommentActivity's views. It looks up the comment field, assigns it to mEditText and
 * attaches a TextWatcher that forwards each text change to editTextChanged. unbind later detaches
 * the watcher and clears the references, so it may run only once.
 */
package com.altavio.modules.view.common.comment.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    private View editTextView;
    private TextWatcher editTextWatcher;

    public CommentActivity_ViewBinding(CommentActivity target) {
        // Uses the window's decor view as the search root, so it must run after the content view
        // is set; otherwise findRequiredView throws because the field is missing.
        this(target, target.getWindow().getDecorView());
    }

    public CommentActivity_ViewBinding(final CommentActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.comment_et_text, "field 'mEditText' and method 'editTextChanged'");
        target.mEditText = Utils.castView(view, R.id.comment_et_text, "field 'mEditText'", EditText.class);
        editTextView = view;
        editTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only onTextChanged forwards; the other two callbacks are empty. castParam casts
                // the CharSequence to the Editable that editTextChanged expects and throws if it
                // is not one.
                target.editTextChanged(Utils.castParam(p0, "onTextChanged", 0, "editTextChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(editTextWatcher);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        // A second unbind throws. The watcher is removed through the saved view, so the activity
        // stops receiving text callbacks.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditText = null;

        ((TextView) editTextView).removeTextChangedListener(editTextWatcher);
        editTextWatcher = null;
        editTextView = null;
    }
}
