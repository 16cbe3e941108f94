// Stand-in for React Native's ReactRootView: the view a React screen would render into (stays empty, no JS runs).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private static int sNextRootViewTag = 1;

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;
    private int mRootViewTag;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        if (mRootViewTag == 0) {
            synchronized (ReactRootView.class) {
                mRootViewTag = sNextRootViewTag;
                sNextRootViewTag += 10;
            }
        }
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }

    String getJSModuleName() {
        return mJSModuleName;
    }

    Bundle getAppProperties() {
        return mAppProperties;
    }
}
