/*
 * Connects StatisticsActivity to its layout by finding the WebView in the given view tree and
 * storing it in the activity's mWebView field. unbind clears that field again.
 */
package com.altavio.modules.view.common.statistics.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class StatisticsActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private StatisticsActivity target;

    public StatisticsActivity_ViewBinding(StatisticsActivity target) {
        // With no source view given, the whole window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public StatisticsActivity_ViewBinding(StatisticsActivity target, View source) {
        super(target, source);

        this.target = target;

        // Fails at once if the layout has no WebView with this id, rather than leaving the field
        // null.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.statistics_wv_webview, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        StatisticsActivity target = this.target;
        // A second unbind on the same binding throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;

        super.unbind();
    }
}
