/*
 * Abstract base fragment built on RxFragment, which supplies the RxLifecycle binding, that
 * inflates its layout, binds views and hands loading, empty, error and toast UI to a
 * LoadingController as IBaseView requires. onCreateView creates the view and controller and then
 * calls the abstract hook, so subclasses see both ready. The other lifecycle overrides only log
 * and defer to the parent. getBaseActivity returns the host activity cast to BaseActivity, so the
 * host must be one. Display calls are dropped once the fragment is detached or its activity is
 * finishing.
 */
package com.altavio.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsadex.android.log.MELog;
import com.quadaren.emptylayout.EmptyLayout;
import com.altavio.views.IBackToContentTopView;
import com.altavio.views.ILoadingController;
import com.altavio.views.LoadingController;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseSupportFragment extends RxFragment implements IBaseView {

    private View mCurrentView;

    /**
     * Public, so subclasses and outside code can reach it directly as well as through
     * getLoadingController; null until onCreateView.
     */
    public ILoadingController mLoadingController;

    public ILoadingController getLoadingController() {
        return mLoadingController;
    }

    public View getCurrentView() {
        return mCurrentView;
    }

    @Override
    public void initUIShow(ViewGroup currentView) {
        mLoadingController.initUIShow(currentView);
    }

    public boolean isFinishing() {
        // True when detached (no activity) or when the host is finishing, so guarded calls also do
        // nothing outside attachment.
        return (getActivity() == null || getActivity().isFinishing());
    }

    private String packageName = MELog.getObjectPackageName(this);

    public String tag() {
        // Returns "" unless a subclass overrides it.
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MELog.i(">>> " + packageName + " onCreateView <<<");
        // The layout comes from the subclass with no 0 check and is inflated unattached for the
        // fragment manager to add.
        mCurrentView = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, mCurrentView);
        // Built afresh on each view creation against the host activity, replacing the previous
        // controller.
        mLoadingController = new LoadingController(getActivity());
        // Runs last so the subclass sees bound views and a ready controller.
        onCreateView(mCurrentView, savedInstanceState);
        return mCurrentView;
    }

    public abstract int getLayout();

    public abstract void onCreateView(View view, Bundle savedInstanceState);

    /**
     * Like the other lifecycle overrides that follow, this writes one log line and delegates to
     * the parent, adding no behavior.
     */
    @Override
    public void onAttach(Activity activity) {
        MELog.i(">>> " + packageName + " onAttach <<<");
        super.onAttach(activity);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        MELog.i(">>> " + packageName + " onViewStateRestored <<<");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MELog.i(">>> " + packageName + " onActivityCreated <<<");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        MELog.i(">>> " + packageName + " onDetach <<<");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        MELog.i(">>> " + packageName + " onSaveInstanceState <<<");
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStart() {
        MELog.i(">>> " + packageName + " onStart <<<");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        MELog.i(">>> " + packageName + " onDestroy <<<");
        // The null check covers a fragment destroyed without ever creating its view; the dialog is
        // dismissed before super.onDestroy.
        if (mLoadingController != null)
            mLoadingController.dismissDialog();
        super.onDestroy();
    }

    public void dismissDialog() {
        MELog.i(">>> " + packageName + " dismissDialog <<<");
        // Like every show and dismiss method here, skipped when isFinishing is true; the
        // controller must exist, since only onDestroy checks it for null.
        if (!isFinishing()) {
            mLoadingController.dismissDialog();
        }
    }

    public void dismissUIShow() {
        MELog.i(">>> " + packageName + " dismissUIShow <<<");
        if (!isFinishing()) {
            mLoadingController.dismissUIShow();
        }
    }

    public MaterialDialog getDialog() {
        return (MaterialDialog) mLoadingController.getDialog();
    }

    public EmptyLayout getUIShow() {
        // The cast assumes the controller's layout is an EmptyLayout, per the IBaseView type
        // parameters.
        return (EmptyLayout) mLoadingController.getUIShow();
    }

    public void initDialog() {
        mLoadingController.initDialog();
    }

    public void showEmptyUIShow(String content) {
        MELog.i(">>> " + packageName + " showEmptyUIShow(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showEmptyUIShow(content);
        }
    }

    public void showEmptyUIShow(String msg, String buttonMsg,View.OnClickListener click){
        MELog.i(">>> " + packageName + " showEmptyUIShow(msg, btnText, click) <<<");
        if (!isFinishing()) {
            mLoadingController.showEmptyUIShow(msg, buttonMsg, click);
        }
    }

    public void showErrorUIShow(String content) {
        MELog.i(">>> " + packageName + " showErrorUIShow(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showErrorUIShow(content);
        }
    }

    public void showErrorUIShow(String msg, String buttonMsg,View.OnClickListener click){
        MELog.i(">>> " + packageName + " showErrorUIShow(msg, btnText, click) <<<");
        if (!isFinishing()) {
            mLoadingController.showErrorUIShow(msg, buttonMsg, click);
        }
    }

    public void showLoadingDialog() {
        MELog.i(">>> " + packageName + " showLoadingDialog <<<");
        if (!isFinishing()) {
            mLoadingController.showLoadingDialog();
        }
    }

    public void showLoadingDialog(String content) {
        MELog.i(">>> " + packageName + " showLoadingDialog(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showLoadingDialog(content);
        }
    }

    public void showUILoading() {
        MELog.i(">>> " + packageName + " showUILoading <<<");
        if (!isFinishing()) {
            mLoadingController.showUILoading();
        }
    }

    public void showUILoading(String msg) {
        MELog.i(">>> " + packageName + " showUILoading(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showUILoading(msg);
        }
    }


    public void showToastDelay(String msg, Runnable r){
        MELog.i(">>> " + packageName + " showToastDelay(msg, r) <<<");
        // The toast methods have no finishing guard and always reach the controller.
        mLoadingController.showToastDelay(msg, r);
    }

    public void showRealToast(String msg) {
        MELog.i(">>> " + packageName + " showRealToast <<<");
        mLoadingController.showRealToast(msg);
    }

    @Override
    public void showToast(String content) {
        MELog.i(">>> " + packageName + " showToast <<<");
        mLoadingController.showToast(content);
    }

    @Override
    public BaseActivity getBaseActivity() {
        // The cast throws ClassCastException if the host is not a BaseActivity, and the result is
        // null while detached.
        return (BaseActivity) getActivity();
    }

    /**
     * Milliseconds allowed between two clicks for the second to trigger the scroll; exactly 300
     * still triggers, as the test is strictly greater-than.
     */
    private final long backToTopClickDelay = 300l;
    private long lastBackToTopClickTime = 0l;
    public void setBackToContentTop(int viewResId, final IBackToContentTopView view){
        // Requires onCreateView to have set mCurrentView.
        mCurrentView.findViewById(viewResId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after a recorded click at 2000 ms, a click at 2100 scrolls and keeps
                // 2000 stored, while one at 2500 only records 2500.
                long currentTime = System.currentTimeMillis();
                // a second click within the delay scrolls back to the top
                if (currentTime - lastBackToTopClickTime > backToTopClickDelay) {
                    lastBackToTopClickTime = currentTime;
                } else {
                    view.onBackToContentTop();
                }
            }
        });
    }
}
