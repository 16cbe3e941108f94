/*
 * Connects AddressSearchActivity's fields and handlers to its views. It fills the four view
 * fields, forwards after-text-changed events of the search box to searchTextChanged, and sends
 * debounced clicks on the clear icon to clearText. The views that carry a listener are kept in
 * fields so unbind can detach them. unbind nulls the activity fields and listeners, then calls the
 * parent unbind; a second call throws.
 */
package com.altavio.modules.view.common.address.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class AddressSearchActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private AddressSearchActivity target;

    private View view7f09008a;

    private TextWatcher view7f09008aTextWatcher;

    private View view7f09008b;

    @UiThread
    public AddressSearchActivity_ViewBinding(AddressSearchActivity target) {
        // Uses the window's decor view as the root for finding the views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddressSearchActivity_ViewBinding(final AddressSearchActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The required-view lookups throw if the layout lacks the id, naming the field in the
        // message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.address_lv_list, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.address_et_text, "field 'mSearchText' and method 'searchTextChanged'");
        target.mSearchText = Utils.castView(view, R.id.address_et_text, "field 'mSearchText'", EditText.class);
        view7f09008a = view;
        // Only afterTextChanged is used; the other two callbacks do nothing.
        view7f09008aTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                target.searchTextChanged(editable);
            }
        };
        ((TextView) view).addTextChangedListener(view7f09008aTextWatcher);
        target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.address_search_layout, "field 'mSearchLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.address_iv_clear, "field 'mClearImage' and method 'clearText'");
        target.mClearImage = Utils.castView(view, R.id.address_iv_clear, "field 'mClearImage'", ImageView.class);
        view7f09008b = view;
        // Debounced, so rapid repeated taps call clearText once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clearText();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddressSearchActivity target = this.target;
        // The target is cleared here, so a second unbind fails fast instead of detaching twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSearchText = null;
        target.mSearchLayout = null;
        target.mClearImage = null;

        ((TextView) view7f09008a).removeTextChangedListener(view7f09008aTextWatcher);
        view7f09008aTextWatcher = null;
        view7f09008a = null;

        view7f09008b.setOnClickListener(null);
        view7f09008b = null;

        super.unbind();
    }
}
