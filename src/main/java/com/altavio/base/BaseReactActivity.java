/*
 * Activity that hosts a React Native screen inside the native app. onCreate takes the shared
 * ReactInstanceManager from the application's host and builds a ReactRootView started with the
 * subclass's componentName and props. It sets that view as the content before calling super.
 * Lifecycle events, new intents, activity results and back presses are passed on to the manager or
 * to a registered listener. Two EventBus handlers push miss-check class ids to JavaScript or close
 * the screen whose root tag matches.
 */
package com.altavio.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.altavio.MainApplication;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.UserCache;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseReactActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    public ReactInstanceManager mReactInstanceManager;
    public ReactRootView mReactRootView;

    /**
     * Receives every activity result before super handles it. When it is null, results take only
     * the normal path.
     */
    public ActivityEventListener mActivityEventListener;

    public void setActivityEventListener(ActivityEventListener activityEventListener) {
        mActivityEventListener = activityEventListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityEventListener != null) {
            mActivityEventListener.onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayout() {
        return 0;
    }

    public abstract String componentName();

    public abstract void componentProps(Bundle bundle);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The manager must exist before initRootView starts the app on it. The content is set
        // before super.onCreate runs.
        initReactManager();
        initRootView();
        setContentView(mReactRootView);
        super.onCreate(savedInstanceState);
    }

    public void initRootView() {
        mReactRootView = new ReactRootView(this);
        // Intent extras become the initial props, and an empty bundle is used when there are none.
        // root_name carries the component name, then componentProps may add or overwrite entries.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("root_name", componentName());
        componentProps(bundle);
        mReactRootView.startReactApplication(mReactInstanceManager, componentName(), bundle);
    }

    public void initReactManager() {
        mReactInstanceManager = ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void missCheckedClassesChanged(EventMessage eventMessage) {
        // When the attendance miss-check state changes, the classes that still need handling are
        // sent to JavaScript. Nothing is sent if the React context is not ready yet.
        if ("attendance_miss_check_changed".equals(eventMessage.action)) {
            List<Integer> neededClassIds = UserCache.THIS.getNeedHandleClasses();
            ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
            if (reactContext == null) {
                return;
            }
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("SetNeededMissCheckClassIds", Arguments.fromJavaArgs(neededClassIds.toArray()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeReactApp(EventMessage<Integer> eventMessage) {
        if ("hybrid.close".equals(eventMessage.action)) {
            int rootTag = eventMessage.data;
            // Only the activity whose root view tag equals the event's data finishes, so other
            // open React screens stay.
            if (mReactRootView.getRootViewTag() == rootTag) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mReactInstanceManager.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The React app is unmounted before the host is told that the activity is destroyed.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        mReactInstanceManager.onHostDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JavaScript first, which hands unhandled ones back through
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean success;
        // The menu key opens the React Native developer options. Other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            success = true;
        } else {
            success = super.onKeyUp(keyCode, event);
        }
        return success;
    }
}
