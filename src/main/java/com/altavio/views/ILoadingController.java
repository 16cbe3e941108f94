/*
 * Bundles three channels: an in-page state view that shows loading, empty or error with an
 * optional button; a loading dialog; and toasts. LoadingController implements it with EmptyLayout
 * and MaterialDialog, and there initUIShow must come before the page methods have any effect.
 */
package com.altavio.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Loading UI contract: V is the in-page empty/error/loading view, D the loading dialog.
 */
public interface ILoadingController<V, D> {
    void initUIShow(ViewGroup currentView);

    V getUIShow();

    void dismissUIShow();

    void showUILoading();

    void showUILoading(String msg);

    void showEmptyUIShow(String msg);

    void showEmptyUIShow(String msg, String buttonMsg, View.OnClickListener click);

    void showErrorUIShow(String msg);

    void showErrorUIShow(String msg, String buttonMsg, View.OnClickListener click);

    void initDialog();

    D getDialog();

    void dismissDialog();

    void showLoadingDialog();

    void showLoadingDialog(String content);

    void showToast(String msg);

    /**
     * In LoadingController, r runs 1500 ms after the toast is shown.
     */
    void showToastDelay(String msg, Runnable r);

    void showRealToast(String msg);
}
