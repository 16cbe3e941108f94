/*
 * Binds the comment box and rating bar of InterestingCommentActivity and passes edits in the
 * comment box to its afterTextChanged. The view is first found as a plain View and then cast to
 * EditText. The same view and the TextWatcher are kept in fields so that unbind can detach exactly
 * that listener. findRequiredView and castView throw when the view is missing or has another type.
 * unbind clears the activity's fields, removes the watcher and then runs the parent unbind. It can
 * run only once, because a second call finds target null and throws.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class InterestingCommentActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private InterestingCommentActivity target;

    private View commentTextView;
    private TextWatcher commentTextViewTextWatcher;

    @UiThread
    public InterestingCommentActivity_ViewBinding(InterestingCommentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterestingCommentActivity_ViewBinding(final InterestingCommentActivity target, View source) {
        super(target, source);
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.comment_et_content, "field 'mCommentText' and method 'afterTextChanged'");
        target.mCommentText = Utils.castView(view, R.id.comment_et_content, "field 'mCommentText'", EditText.class);
        commentTextView = view;
        // Only afterTextChanged is forwarded; the other two callbacks do nothing.
        commentTextViewTextWatcher = new TextWatcher() {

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
        ((TextView) view).addTextChangedListener(commentTextViewTextWatcher);
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar, "field 'mRatingBar'", SimpleRatingBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterestingCommentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mCommentText = null;
        target.mRatingBar = null;
        ((TextView) commentTextView).removeTextChangedListener(commentTextViewTextWatcher);
        commentTextViewTextWatcher = null;
        commentTextView = null;
        super.unbind();
    }
}
