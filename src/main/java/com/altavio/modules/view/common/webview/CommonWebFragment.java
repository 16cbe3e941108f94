/*
 * Hosts a WebView that loads the URL from the fragment arguments with request headers, gives page
 * scripts a small native bridge, and reports progress and titles to an optional listener.
 * getInstance stores the URL and an optional header map in the arguments. onCreateView configures
 * the settings, registers the "NativeAPI" bridge plus any objects queued through
 * addJavascriptInterface, installs both clients, merges the headers and starts the load. Loading
 * UI appears on the first attach and is cleared when a page finishes, and error-like titles switch
 * to a retry view.
 */
package com.altavio.modules.view.common.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.utils.IntentUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommonWebFragment extends BaseSupportFragment {

  String mUrl;

  @BindView(R.id.webview)
  WebView mWebView;

  private OnWebListenter mOnWebListenter;

  /**
   * Keyed by object, so queuing the same object twice keeps only its last name; the map is read
   * only in onCreateView, so objects must be added before that runs.
   */
  Map<Object, String> jsInterface = new HashMap<>();

  HashMap<String, String> headers = new HashMap<>();

  public static CommonWebFragment getInstance(String url) {
    CommonWebFragment fragment = new CommonWebFragment();

    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    fragment.setArguments(bundle);

    return fragment;
  }

  public static CommonWebFragment getInstance(String url, Map<String, String> headers) {
    CommonWebFragment fragment = new CommonWebFragment();

    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    // The cast lets the map travel in the Bundle; onCreateView reads it back as a HashMap.
    bundle.putSerializable("headers", (Serializable) headers);
    fragment.setArguments(bundle);

    return fragment;
  }

  public void setOnWebListenter(OnWebListenter listenter) {
    mOnWebListenter = listenter;
  }

  public WebView getWebView() {
    return mWebView;
  }

  public void addJavascriptInterface(Object object, String name) {
    jsInterface.put(object, name);
  }

  /**
   * Ensures that the loading UI is shown only on the first attach, not each time the view is
   * reattached.
   */
  boolean mFirstLoad = true;

  @Override public void onCreateView(View rootView, Bundle savedInstanceState) {

    // The WebView's parent is handed to the base-class state helpers used by showUILoading,
    // dismissUIShow and showErrorUIShow.
    initUIShow((ViewGroup) mWebView.getParent());
    mUrl = getArguments().getString("url");

    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setSupportZoom(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setLoadsImagesAutomatically(true);
    settings.setDomStorageEnabled(true);

    // app cache api
    settings.setJavaScriptEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    String path = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
    settings.setDatabaseEnabled(true);
    settings.setDatabasePath(path);
    settings.setAppCachePath(path);
    // When offline, cached pages are used even if stale; when online, normal cache rules apply.
    if (NetworkUtils.isConnected(getActivity())) {
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    // Mixed-content mode exists only from Lollipop on, hence the version guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    mWebView.addJavascriptInterface(new NativeAPI(getActivity()), "NativeAPI");

    for (Map.Entry<Object, String> entry : jsInterface.entrySet()) {
      mWebView.addJavascriptInterface(entry.getKey(), entry.getValue());
    }

    mWebView.setWebViewClient(new CustomerWebViewClient());
    mWebView.setWebChromeClient(new CustomerWebChromeClient());

    if (getArguments().getSerializable("headers") != null) {
      // Caller-supplied headers replace the empty default map.
      headers = (HashMap) getArguments().getSerializable("headers");
    }

    // putAll overwrites keys, so a RetrofitHelper header wins over a caller header with the same
    // name.
    headers.putAll(RetrofitHelper.getHeaderMap());

    mWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override public void onViewAttachedToWindow(View view) {
        if (mFirstLoad) {
          showUILoading();
          mFirstLoad = false;
        }
      }

      @Override public void onViewDetachedFromWindow(View view) {
      }
    });

    mWebView.loadUrl(mUrl, headers);
  }

  public boolean canGoBack() {
    return mWebView != null && mWebView.canGoBack();
  }

  public void goBack() {
    if (mWebView != null) {
      mWebView.goBack();
    }
  }

  public <T> void sendEvent(String name, T data) {
    JavascriptInterfaceManager.sendEvent(mWebView, name, data);
  }

  @Override public void onDestroy() {
    // Destroys the WebView before the fragment itself is torn down.
    mWebView.destroy();
    super.onDestroy();
  }

  boolean mIsError = false;

  @Override public int getLayout() {
    return R.layout.common_web_layout;
  }

  public void reload() {
    if (mWebView != null) {
      mWebView.reload();
    }
  }

  public String getTitle() {

    if (mWebView != null) {
      return mWebView.getTitle();
    }

    // Returns an empty string when the view is not bound.
    return "";
  }

  private class NativeAPI {
    Activity mContext;

    private NativeAPI(Activity activity) {
      mContext = activity;
    }

    @JavascriptInterface public void close() {
      // Bridge methods are called on a WebView background thread, so UI work is posted to the main
      // looper.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          mContext.finish();
        }
      });
    }

    @JavascriptInterface public void openUrl(final String params) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          JsonParser parser = new JsonParser();
          // Expects params to be a JSON object with a string "url", such as {"url":"..."}.
          String url = parser.parse(params).getAsJsonObject().get("url").getAsString();
          IntentUtils.openUrl(mContext, url);
        }
      });
    }
  }

  private class CustomerWebViewClient extends WebViewClient {

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // Intercepts only a jump to a fragment on the current page; returning true stops the WebView
      // from loading the URL itself, and any other URL falls through to false.
      if (StringUtils.isNotEmpty(url) && url.contains("#") && isSamePage(view.getUrl(), url)) {
        // evaluateJavascript exists from API 19 on; older versions reload the URL with the headers
        // instead.
        if (Build.VERSION.SDK_INT > 18) {
          // Invoke JS method; the hash is passed as an escaped string literal
          String script = "location.hash="
              + new JsonPrimitive("#" + url.substring(url.indexOf("#") + 1, url.length())).toString();
          view.evaluateJavascript(script, new ValueCallback<String>() {
            @Override public void onReceiveValue(String value) {
            }
          });
        } else {
          view.loadUrl(url, headers);
        }
        return true;
      }

      return false;
    }

    private boolean isSamePage(String current, String url) {
      if (current == null) {
        return false;
      }
      // Compares the parts before '#': "a/b#x" and "a/b#y" both reduce to "a/b", giving true; a
      // null current URL gives false.
      int i = current.indexOf('#');
      String base = i >= 0 ? current.substring(0, i) : current;
      return base.equals(url.substring(0, url.indexOf('#')));
    }

    @Override public void doUpdateVisitedHistory(WebView view, String url, boolean flag) {
    }

    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Clears the loading or error UI set up by the base-class helpers.
      dismissUIShow();
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setMessage(R.string.hint_ssl_invalid);
      // The dialog's only button cancels the load through the handler.
      builder.setNegativeButton(R.string.hint_ssl_invalid_cancel, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          handler.cancel();
        }
      });
      builder.create().show();
    }
  }

  private class CustomerWebChromeClient extends WebChromeClient {
    @Override public void onReceivedTitle(WebView view, String title) {
      if (mOnWebListenter != null) {
        // Passes the WebView's current title rather than the title argument.
        mOnWebListenter.refreshTitle(getTitle());
      }

      // Treats a title that contains "error" in any case, or that equals the not-available string,
      // as a failed load and offers a retry that reloads.
      if (StringUtils.isNotEmpty(title) && (title.toLowerCase()
          .contains("error") || title.equals(getString(R.string.webpage_not_available)))) {
        showErrorUIShow(getString(R.string.failed_to_load), getString(R.string.retry),
            new View.OnClickListener() {
              @Override public void onClick(View v) {
                mWebView.reload();
              }
            });
      }
    }

    @Override public void onProgressChanged(WebView view, int progress) {
      super.onProgressChanged(view, progress);
      if (mOnWebListenter != null) {
        mOnWebListenter.onProgress(progress);
      }
    }

    @Override public boolean onConsoleMessage(ConsoleMessage msg) {
      Logger.v(msg.message());
      // Returning true marks the message as handled after it is logged at verbose level.
      return true;
    }
  }

  /**
   * Receives load progress, from 0 to 100, and page-title changes from the chrome client.
   */
  public interface OnWebListenter {

    void onProgress(int progress);

    void refreshTitle(String title);
  }
}
