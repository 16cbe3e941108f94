/*
 * Shows a statistics web page for one child inside a WebView and passes the user's login to that
 * page. The child id arrives as the "child_id" intent extra. After the first page load, the
 * WebViewClient writes the cached token and the child id into the page's localStorage and reloads,
 * so the page can read them. The mIsFirstLoad flag makes this write-and-reload step run once. The
 * loading indicator shown on each page start is dismissed only after that reload has finished.
 */
package com.altavio.modules.view.common.statistics.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.UserCache;

public class StatisticsActivity extends BaseHeadActivity {

    @BindView(R.id.statistics_wv_webview)
    WebView mWebView;

    private static final String jsStr = "javascript:localStorage.clear();localStorage.setItem('token', '%s');localStorage.setItem('userId', '%d');";

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        initUIShow(mWebView);

        // A missing extra yields 0, which is then written as the userId.
        final Integer childId = getIntent().getIntExtra("child_id", 0);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // setMixedContentMode only exists from API level 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String cachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cachePath);
        webSettings.setAppCachePath(cachePath);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showUILoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On the first load, put the token and child id into the page's localStorage and reload
                if (mIsFirstLoad){
                    // Running the formatted javascript: URL clears localStorage and then stores
                    // the token and id, for example userId '42' for child 42. The reload that
                    // follows lets the page start again with these values in place.
                    mWebView.loadUrl(String.format(jsStr, UserCache.THIS.getToken(), childId));
                    mWebView.reload();
                    // The flag is cleared here, so the second onPageFinished takes the else branch
                    // and hides the loading indicator.
                    mIsFirstLoad = false;
                }else {
                    dismissUIShow();
                }
            }
        });
        mWebView.loadUrl("https://analysis.school-stats.example/");
    }

    /**
     * Shared between onCreateView and the anonymous WebViewClient, and true until the storage has
     * been written once.
     */
    boolean mIsFirstLoad = true;

    @Override
    public int getHeadTitle() {
        return R.string.title_statistics;
    }

    @Override
    public int getLayout() {
        return R.layout.statistics_layout;
    }
}
