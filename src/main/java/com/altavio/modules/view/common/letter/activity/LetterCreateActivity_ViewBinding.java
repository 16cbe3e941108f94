/*
 * Looks up the content EditText, assigns it to LetterCreateActivity.mContentText and attaches a
 * TextWatcher. The watcher's afterTextChanged forwards to the activity's afterTextChanged, and its
 * other two callbacks do nothing. The view and watcher are kept in fields so unbind can detach the
 * exact watcher it added and then drop both references. Unbinding twice throws
 * IllegalStateException because target is cleared on the first pass.
 */
package com.altavio.modules.view.common.letter.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

/**
 * Butterknife Generated
 */


public class LetterCreateActivity_ViewBinding extends BaseHeadActivity_ViewBinding {

    private LetterCreateActivity target;
    private View contentView;
    private TextWatcher contentTextWatcher;


    public LetterCreateActivity_ViewBinding(LetterCreateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LetterCreateActivity_ViewBinding(final LetterCreateActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // One lookup serves both the field and the listener, so the failure message names both
        // when the id is missing.
        view = Utils.findRequiredView(source, R.id.bulletin_et_content, "field 'mContentText' and method 'afterTextChanged'");
        // castView fails if the found view is not an EditText.
        target.mContentText = Utils.castView(view, R.id.bulletin_et_content, "field 'mContentText'", EditText.class);
        contentView = view;
        // Kept in a field because removeTextChangedListener needs this same instance.
        contentTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                target.afterTextChanged(editable);
            }
        };

        ((TextView)view).addTextChangedListener(contentTextWatcher);

    }

    @Override
    public void unbind() {
        LetterCreateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentText = null;

        ((TextView)contentView).removeTextChangedListener(contentTextWatcher);
        contentTextWatcher = null;
        contentView = null;

        super.unbind();
    }
}
