// Stands in for the empty/loading/error layout library: lays view_empty, view_error or view_loading over a host ViewGroup.
package com.quadaren.emptylayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyLayout {
    private final View mEmptyView;
    private final View mErrorView;
    private final View mLoadingView;
    private String mEmptyButtonText;
    private String mErrorButtonText;
    private View.OnClickListener mEmptyClick;
    private View.OnClickListener mErrorClick;

    public EmptyLayout(Context context, ViewGroup host) {
        // A list manages its own children, so the states go over it, into its container.
        ViewGroup parent = host instanceof RecyclerView || host instanceof AdapterView ? (ViewGroup) host.getParent() : host;
        LayoutInflater inflater = LayoutInflater.from(context);
        mEmptyView = add(parent, inflater.inflate(R.layout.view_empty, parent, false));
        mErrorView = add(parent, inflater.inflate(R.layout.view_error, parent, false));
        mLoadingView = add(parent, inflater.inflate(R.layout.view_loading, parent, false));
        mLoadingView.findViewById(R.id.buttonLoading).setVisibility(View.GONE);
    }

    private static View add(ViewGroup parent, View view) {
        view.setVisibility(View.GONE);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setEmptyMessage(String message) {
        setMessage(mEmptyView, message, 0);
    }

    public void setErrorMessage(String message) {
        setMessage(mErrorView, message, R.string.error_message);
    }

    public void setLoadingMessage(String message) {
        setMessage(mLoadingView, message, R.string.loading_message);
    }

    private static void setMessage(View view, String message, int defaultId) {
        TextView textView = (TextView) view.findViewById(R.id.textViewMessage);
        if (TextUtils.isEmpty(message) && defaultId != 0) {
            textView.setText(defaultId);
        } else {
            textView.setText(message);
        }
    }

    public void setEmptyButtonText(String text) {
        mEmptyButtonText = text;
    }

    public void setErrorButtonText(String text) {
        mErrorButtonText = text;
    }

    public void setEmptyButtonClickListener(View.OnClickListener listener) {
        mEmptyClick = listener;
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        mErrorClick = listener;
    }

    private static void setButton(View view, int buttonId, String text, int defaultId, View.OnClickListener click) {
        TextView button = (TextView) view.findViewById(buttonId);
        button.setVisibility(click == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(click);
        if (TextUtils.isEmpty(text)) {
            button.setText(defaultId);
        } else {
            button.setText(text);
        }
    }

    public void showEmpty() {
        setButton(mEmptyView, R.id.buttonEmpty, mEmptyButtonText, R.string.empty_button, mEmptyClick);
        show(mEmptyView);
    }

    public void showError() {
        setButton(mErrorView, R.id.buttonError, mErrorButtonText, R.string.error_button, mErrorClick);
        show(mErrorView);
    }

    public void showLoading() {
        show(mLoadingView);
    }

    public void hide() {
        show(null);
    }

    private void show(View view) {
        mEmptyView.setVisibility(view == mEmptyView ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(view == mErrorView ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(view == mLoadingView ? View.VISIBLE : View.GONE);
        if (view != null) {
            view.bringToFront();
        }
    }
}
