/*
 * Abstract base fragment without Rx lifecycle support that inflates its layout, binds views with
 * ButterKnife and hands loading, empty, error and toast UI to its own LoadingController.
 * onCreateView builds the view and controller before calling the abstract onCreateView(View,
 * Bundle) hook, so subclasses can use both there. It implements ILoadingController directly rather
 * than IBaseView, so it offers no getBaseActivity. Show and dismiss calls are skipped once the
 * fragment is detached or its activity is finishing.
 */
package com.altavio.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsadex.android.log.MELog;
import com.quadaren.emptylayout.EmptyLayout;
import com.altavio.views.IBackToContentTopView;
import com.altavio.views.ILoadingController;
import com.altavio.views.LoadingController;

public abstract class BaseFragment extends Fragment implements ILoadingController<EmptyLayout, MaterialDialog> {

    /**
     * Root view from the latest onCreateView; null before the first call, and setBackToContentTop
     * searches inside it.
     */
    private View mCurrentView;

    private ILoadingController mLoadingController;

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

    /**
     * True when detached (no activity) as well as when the host is finishing, so the guarded
     * methods also do nothing before attach or after detach.
     */
    public boolean isFinishing() {
        return (getActivity() == null || getActivity().isFinishing());
    }

    private String packageName = MELog.getObjectPackageName(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MELog.i(">>> " + packageName + " onCreateView <<<");
        // Inflated with attachToRoot false, since onCreateView must return an unattached view for
        // the fragment manager to add.
        mCurrentView = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, mCurrentView);
        // A new controller tied to the host activity replaces any earlier one each time the view
        // is recreated.
        mLoadingController = new LoadingController(getActivity());
        // The subclass hook runs last, after binding and controller creation.
        onCreateView(mCurrentView, savedInstanceState);
        return mCurrentView;
    }

    /**
     * Subclass setup for the freshly inflated, already bound view.
     */
    public abstract void onCreateView(View view, Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        MELog.i(">>> " + packageName + " onDestroy <<<");
        super.onDestroy();
        // The controller is set only in onCreateView, so it may be absent here.
        if (mLoadingController != null) {
            mLoadingController.dismissDialog();
        }
    }

    public void dismissDialog() {
        MELog.i(">>> " + packageName + " dismissDialog <<<");
        // Calls the controller without a null check, so this and the other delegating methods need
        // onCreateView to have run.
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
        // The cast assumes the controller's dialog is a MaterialDialog, matching the
        // ILoadingController type parameters.
        return (MaterialDialog) mLoadingController.getDialog();
    }

    @Override
    public EmptyLayout getUIShow() {
        return (EmptyLayout) mLoadingController.getUIShow();
    }

    @Override
    public void initDialog() {
        mLoadingController.initDialog();
    }

    @Override
    public void showEmptyUIShow(String content) {
        MELog.i(">>> " + packageName + " showEmptyUIShow(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showEmptyUIShow(content);
        }
    }

    @Override
    public void showEmptyUIShow(String msg, String buttonMsg,View.OnClickListener click){
        MELog.i(">>> " + packageName + " showEmptyUIShow(msg, btnText, click) <<<");
        if (!isFinishing()) {
            mLoadingController.showEmptyUIShow(msg, buttonMsg, click);
        }
    }

    @Override
    public void showErrorUIShow(String content) {
        MELog.i(">>> " + packageName + " showErrorUIShow(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showErrorUIShow(content);
        }
    }

    @Override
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

    @Override
    public void showUILoading(String msg) {
        MELog.i(">>> " + packageName + " showUILoading(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showUILoading(msg);
        }
    }

    @Override
    public void showToastDelay(String msg, Runnable r){
        // The toast methods skip the finishing guard and run even while the host is closing or
        // detached.
        MELog.i(">>> " + packageName + " showToastDelay(msg, r) <<<");
        mLoadingController.showToastDelay(msg, r);
    }

    @Override
    public void showRealToast(String msg) {
        MELog.i(">>> " + packageName + " showRealToast(msg) <<<");
        mLoadingController.showRealToast(msg);
    }

    @Override
    public void showToast(String content) {
        MELog.i(">>> " + packageName + " showToast(msg) <<<");
        mLoadingController.showToast(content);
    }

    /**
     * Inflated with no 0 check, so it must name a real layout.
     */
    public abstract int getLayout();

    /**
     * Millisecond window within which a second click on the back-to-top view scrolls the content;
     * exactly 300 still counts.
     */
    private final long backToTopClickDelay = 300l;
    private long lastBackToTopClickTime = 0l;
    public void setBackToContentTop(int viewResId, final IBackToContentTopView view){
        // Looks the view up in mCurrentView, so call this only after onCreateView; until then the
        // field is null.
        mCurrentView.findViewById(viewResId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 5000 ms recorded, a click at 5250 scrolls and leaves 5000 stored,
                // while one at 5400 stores 5400 and waits for another click.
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
