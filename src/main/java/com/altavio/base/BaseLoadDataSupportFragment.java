package com.altavio.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Loads its data once, the first time it is both visible and set up: visibility comes from the
 * pager's user-visible hint or from a host calling onVisible, which may happen before the
 * fragment is attached. A recreated view loads again.
 */
public abstract class BaseLoadDataSupportFragment extends BaseSupportFragment {

    private boolean mVisible;
    private boolean mPrepared;
    private boolean mLoaded;
    private boolean mForceLoad;

    public abstract void loadData();

    /**
     * When true, the data is loaded again each time the fragment becomes visible.
     */
    public void setForceLoad(boolean forceLoad) {
        mForceLoad = forceLoad;
    }

    public void onVisible() {
        mVisible = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        }
    }

    /**
     * Runs after the subclass's onViewCreated, whether or not that calls super.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPrepared = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        mPrepared = false;
        mLoaded = false;
        super.onDestroyView();
    }

    private void lazyLoad() {
        if (mVisible && mPrepared && (!mLoaded || mForceLoad)) {
            mLoaded = true;
            loadData();
        }
    }
}
