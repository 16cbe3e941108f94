// Stand-in for React Native's ReactInstanceManager. The JS bundle can't run here: the context is created in Java only,
// holds the packages' native modules, and the calls a real instance would make into JS are recorded on it.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Application application, List<ReactPackage> packages, boolean useDeveloperSupport) {
        mApplication = application;
        mPackages = packages;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Builds the context synchronously on the calling thread; React Native builds it on a
     * background thread and notifies listeners on the UI thread.
     */
    public synchronized void recreateReactContextInBackground() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.initializeWithInstance(modules);
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = context;
        for (ReactRootView rootView : mAttachedRootViews) {
            runApplication(context, rootView);
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext == null) {
            recreateReactContextInBackground();
        } else {
            runApplication(mCurrentReactContext, rootView);
        }
    }

    void detachRootView(ReactRootView rootView) {
        if (mAttachedRootViews.remove(rootView) && mCurrentReactContext != null) {
            mCurrentReactContext.callFunction("AppRegistry", "unmountApplicationComponentAtRootTag", rootView.getRootViewTag());
        }
    }

    private static void runApplication(ReactContext context, ReactRootView rootView) {
        context.callFunction("AppRegistry", "runApplication", rootView.getJSModuleName(), rootView.getRootViewTag(), rootView.getAppProperties());
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = mCurrentReactContext;
        // Only view intents go on, as a url event; React Native also hands each new intent to the
        // context's activity listeners.
        if (context != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            WritableMap map = Arguments.createMap();
            map.putString("url", intent.getData().toString());
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("url", map);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // The context is not paused here, unlike React Native, which moves it to its paused state.
        if (activity == mCurrentActivity) {
            mDefaultBackButtonImpl = null;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /** No JS handler can consume the press, so the default back handling runs. */
    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        if (mUseDeveloperSupport && mCurrentActivity != null) {
            // Offers only a reload item rebuilding the Java-side context; React Native's developer
            // menu has more entries.
            new AlertDialog.Builder(mCurrentActivity).setItems(new CharSequence[]{"Reload"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recreateReactContextInBackground();
                }
            }).show();
        }
    }
}
