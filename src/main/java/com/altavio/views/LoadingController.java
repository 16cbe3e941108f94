/*
 * Holds one EmptyLayout, which initUIShow creates over the given ViewGroup, and one MaterialDialog
 * that is built on first need and then reused. Page methods set a message and, where given, a
 * button before switching the EmptyLayout's state. Toasts are made with the stored context.
 */
package com.altavio.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaren.emptylayout.EmptyLayout;

/**
 * Drives an EmptyLayout laid over a page and a progress MaterialDialog. The page methods do
 * nothing until initUIShow has given the layout a parent.
 */
public class LoadingController implements ILoadingController<EmptyLayout, MaterialDialog> {

    private final Context mContext;
    private EmptyLayout mEmptyLayout;
    private MaterialDialog mDialog;

    public LoadingController(Context context) {
        mContext = context;
    }

    @Override
    public void initUIShow(ViewGroup currentView) {
        // Each call replaces the stored EmptyLayout; the previous one is not hidden here.
        mEmptyLayout = new EmptyLayout(mContext, currentView);
    }

    @Override
    public EmptyLayout getUIShow() {
        return mEmptyLayout;
    }

    @Override
    public void dismissUIShow() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    public void showUILoading() {
        // The default text is the loading string from the EmptyLayout library's resources.
        showUILoading(mContext.getString(com.quadaren.emptylayout.R.string.loading_message));
    }

    @Override
    public void showUILoading(String msg) {
        if (mEmptyLayout != null) {
            mEmptyLayout.setLoadingMessage(msg);
            mEmptyLayout.showLoading();
        }
    }

    @Override
    public void showEmptyUIShow(String msg) {
        showEmptyUIShow(msg, null, null);
    }

    @Override
    public void showEmptyUIShow(String msg, String buttonMsg, View.OnClickListener click) {
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyMessage(msg);
            // Button text and listener are set on every call, so values from an earlier call are
            // replaced, even by null.
            mEmptyLayout.setEmptyButtonText(buttonMsg);
            mEmptyLayout.setEmptyButtonClickListener(click);
            mEmptyLayout.showEmpty();
        }
    }

    @Override
    public void showErrorUIShow(String msg) {
        showErrorUIShow(msg, null, null);
    }

    @Override
    public void showErrorUIShow(String msg, String buttonMsg, View.OnClickListener click) {
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorMessage(msg);
            mEmptyLayout.setErrorButtonText(buttonMsg);
            mEmptyLayout.setErrorButtonClickListener(click);
            mEmptyLayout.showError();
        }
    }

    @Override
    public void initDialog() {
        mDialog = new MaterialDialog.Builder(mContext)
                .content(com.quadaren.emptylayout.R.string.loading_message)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    @Override
    public MaterialDialog getDialog() {
        return mDialog;
    }

    @Override
    public void dismissDialog() {
        // The isShowing check means the dialog is only dismissed while it is actually on screen.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showLoadingDialog() {
        showLoadingDialog(mContext.getString(com.quadaren.emptylayout.R.string.loading_message));
    }

    @Override
    public void showLoadingDialog(String content) {
        // Built on first use; after that the same dialog is reused and only its text changes.
        if (mDialog == null) {
            initDialog();
        }
        mDialog.setContent(content);
        // Repeated calls update the text of a dialog already on screen instead of showing it
        // again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastDelay(String msg, Runnable r) {
        showToast(msg);
        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one;
        // r runs 1500 ms after the toast starts.
        new Handler().postDelayed(r, 1500);
    }

    @Override
    public void showRealToast(String msg) {
        // Uses LENGTH_LONG, where showToast uses LENGTH_SHORT.
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
