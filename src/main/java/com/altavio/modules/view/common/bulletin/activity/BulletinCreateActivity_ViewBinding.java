/*
 * Connects BulletinCreateActivity's annotated fields and handlers to the layout's views: it finds
 * three views, forwards the content field's after-change callback through a TextWatcher, and
 * routes add-contact clicks through a debouncing listener. The view and watcher references are
 * kept so unbind can clear the target's fields and detach both listeners.
 */
package com.altavio.modules.view.common.bulletin.activity;

import androidx.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class BulletinCreateActivity_ViewBinding<T extends BulletinCreateActivity> extends BaseHeadActivity_ViewBinding<T> {

    private View contentView;
    @UiThread
    public BulletinCreateActivity_ViewBinding(T target, View source) {
        super(target,source);
        // The findRequired lookups throw if the view id is missing from the layout, naming the
        // field or method in the message.
        target.mContactTag = Utils.findRequiredViewAsType(source, R.id.bulletin_tag, "field 'mContactTag'", TagContainerLayout.class);
       View view = Utils.findRequiredView(source, R.id.bulletin_et_content, "field 'mContentText' and method 'afterTextChanged'");
        target.mContentText = Utils.castView(view, R.id.bulletin_et_content, "field 'mContentText'", EditText.class);
        contentView = view;

        contentTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            } @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            } @Override
            public void afterTextChanged(Editable s) {
                // Only the after-change callback is forwarded, matching the AFTER_TEXT_CHANGED
                // binding on the activity method.
                target.afterTextChanged(s);
            }
        };
        ((TextView) view).addTextChangedListener(contentTextWatcher);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.bulletin_tv_title, "field 'mTitle'", EditText.class);
        View view1 = Utils.findRequiredView(source, R.id.bulletin_iv_add_contact, "method 'addConstantClick'");
        addContactView = view1;
        // The debouncing listener drops repeated clicks that arrive in quick succession before
        // calling the handler.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addConstantClick(v);
            }
        });
    }
    private View addContactView;
    private TextWatcher contentTextWatcher;
    @Override
    public void unbind() {
        T target = this.target;
        super.unbind();

        // The fields are cleared so the activity no longer refers to views after unbinding.
        target.mContactTag = null;
        target.mContentText = null;
        target.mTitle = null;
        ((TextView) contentView).removeTextChangedListener(contentTextWatcher);
        contentTextWatcher = null;
        contentView = null;
        // Detaching the listener drops the click handler's reference to the target activity.
        addContactView.setOnClickListener(null);
        addContactView = null;

    }
}
