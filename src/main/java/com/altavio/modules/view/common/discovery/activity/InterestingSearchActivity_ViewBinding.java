/*
 * Links the views in InterestingSearchActivity's layout to its fields and handlers, and later
 * unlinks them. The constructor finds each view by id and fails with the quoted field description
 * if a view is missing or of the wrong type. It sends the search box's afterTextChanged to
 * searchTextChanged and clicks on the clear icon to clearText. unbind undoes all of this and may
 * run only once per binding.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class InterestingSearchActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private InterestingSearchActivity target;
    /**
     * The view and its watcher are kept so unbind can remove exactly this listener.
     */
    private View searchTextView;
    private TextWatcher searchTextWatcher;
    private View clearView;

    public InterestingSearchActivity_ViewBinding(InterestingSearchActivity target) {
        // When no source view is given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public InterestingSearchActivity_ViewBinding(final InterestingSearchActivity target, View source) {
        super(target, source);
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_list, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.et_text, "field 'mSearchText' and method 'searchTextChanged'");
        target.mSearchText = Utils.castView(view, R.id.et_text, "field 'mSearchText'", EditText.class);
        searchTextView = view;
        // Only afterTextChanged does any work; it passes the finished Editable to the activity.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                target.searchTextChanged(text);
            }
        };
        ((TextView) view).addTextChangedListener(searchTextWatcher);
        target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_layout, "field 'mSearchLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mClearImage' and method 'clearText'");
        target.mClearImage = Utils.castView(view, R.id.iv_clear, "field 'mClearImage'", ImageView.class);
        clearView = view;
        // DebouncingOnClickListener ignores a click that comes too soon after one it has just
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clearText();
            }
        });
        target.mTvNoResults = Utils.findRequiredViewAsType(source, R.id.tv_no_results, "field 'mTvNoResults'", TextView.class);
    }

    @Override
    public void unbind() {
        InterestingSearchActivity target = this.target;
        // A second call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null stops the activity from holding on to views after unbind.
        target.mRecyclerView = null;
        target.mSearchText = null;
        target.mSearchLayout = null;
        target.mClearImage = null;
        target.mTvNoResults = null;

        ((TextView) searchTextView).removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        searchTextView = null;

        clearView.setOnClickListener(null);
        clearView = null;
        super.unbind();
    }
}
