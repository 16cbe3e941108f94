/*
 * Hosts a React Native screen in an activity with a header bar. Unlike the fragment host, the
 * ReactRootView is bound from the react_header_layout layout rather than created in code.
 * onCreateView takes the app-wide ReactInstanceManager, starts the component with only "root_name"
 * and subclass props, and registers on the default EventBus. Lifecycle, new-intent and back events
 * are forwarded to React, and the menu key opens the React developer options. A "hybrid.close"
 * message carrying this root's tag unmounts the screen and finishes the activity.
 */
package com.altavio.base;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseReactHeaderActivity extends BaseHeadActivity implements DefaultHardwareBackBtnHandler {

    public abstract String componentName();

    public abstract void componentProps(Bundle bundle);

    @BindView(R.id.main_view) public RelativeLayout mMainLayout;

    /**
     * Filled by BaseReactHeaderActivity_ViewBinding from R.id.rootView; initRootView needs it
     * bound before onCreateView runs.
     */
    @BindView(R.id.rootView) public ReactRootView mReactRootView;
    public ReactInstanceManager mReactInstanceManager;
    public ActivityEventListener mActivityEventListener;
    /**
     * When true, onBackPressed skips React and takes the activity's default back action.
     */
    public boolean mWithInterruptBackPress= false;

    public void setActivityEventListener(ActivityEventListener listener) {
        mActivityEventListener = listener;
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
        return R.layout.react_header_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        initReactManager();
        initRootView();
        // Guards against EventBus throwing on a second registration of the same object.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeReactApp(EventMessage<Integer> eventMessage) {
        if (eventMessage.action.equals("hybrid.close")) {
            int rootTag = eventMessage.data;
            // After unmounting, the field is nulled so onDestroy does not unmount the same root
            // again.
            if (mReactRootView != null && mReactRootView.getRootViewTag() == rootTag) {
                mReactRootView.unmountReactApplication();
                finish();
                mReactRootView = null;
            }
        }
    }

    public void initRootView() {
        // A fresh bundle, so unlike the fragment host no intent extras are passed as props.
        Bundle bundle = new Bundle();
        bundle.putString("root_name", componentName());
        componentProps(bundle);
        mReactRootView.startReactApplication(mReactInstanceManager, componentName(), bundle);
    }

    public void initReactManager() {
        mReactInstanceManager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents reach React before the activity's own handling.
        mReactInstanceManager.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by React when JS leaves a back press unhandled; it calls super directly because
        // this class's onBackPressed would hand it back to React.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            try{
                mReactInstanceManager.onHostPause(this);
            }catch (Exception e){

            }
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
        if (mReactInstanceManager != null&&!mWithInterruptBackPress) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setWithInterruptBackPress(boolean WithInterruptBackPress) {
        mWithInterruptBackPress = WithInterruptBackPress;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed and opens the React developer options dialog; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
