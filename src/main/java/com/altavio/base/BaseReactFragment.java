/*
 * Hosts a React Native screen inside a fragment. Building the view takes the app-wide
 * ReactInstanceManager, mounts a new ReactRootView with props and registers the fragment on the
 * default EventBus. The props are the host activity's intent extras plus "root_name" and whatever
 * the subclass adds. Resume, pause and destroy are forwarded to the manager, with destroy also
 * unmounting the root and unregistering. Bus events finish the host activity on logout or on a
 * "hybrid.close" for this root, or push class ids to JS. A back press left unhandled by JS opens
 * an exit dialog that ends the whole process.
 */
package com.altavio.base;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.magicwindow.Session;

import com.blankj.utilcode.utils.ProcessUtils;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.UserCache;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.dialog.EtuDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public abstract class BaseReactFragment extends BaseSupportFragment implements DefaultHardwareBackBtnHandler {

    /**
     * Used twice per mount: as the "root_name" prop and as the module name given to
     * startReactApplication.
     */
    public abstract String componentName();

    /**
     * Called after "root_name" is put into the bundle, so a subclass can add props or overwrite
     * that key.
     */
    public abstract void componentProps(Bundle bundle);

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Receives each onActivityResult before the base fragment handles it; null means results are
     * not forwarded.
     */
    public ActivityEventListener mActivityEventListener;

    public void setActivityEventListener(ActivityEventListener listener) {
        mActivityEventListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityEventListener != null) {
            mActivityEventListener.onActivityResult(getActivity(), requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayout() {
        // No layout resource; the view comes from onCreateView, which returns the React root view.
        return 0;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public ReactRootView getRootView() {
        return mReactRootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initReactManager();
        // If the view is built again, the old root is unmounted before initRootView replaces the
        // reference; otherwise it would stay mounted with no owner.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        initRootView();
        // EventBus throws when an object registers twice, so a second onCreateView must unregister
        // first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        return mReactRootView;
    }


    private void initRootView() {
        mReactRootView = new ReactRootView(getActivity());
        // Starts from the activity's intent extras, or an empty bundle when there are none, so the
        // launch arguments reach JS as props.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("root_name", componentName());
        componentProps(bundle);
        mReactRootView.startReactApplication(mReactInstanceManager, componentName(), bundle);
    }

    private void initReactManager() {
        mReactInstanceManager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(EventMessage eventMessage) {
        // Finishes the host activity, not just this fragment, when a logout message is posted.
        if ("login.out".equals(eventMessage.action)) {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void missCheckedClassesChanged(EventMessage eventMessage) {
        if ("attendance_miss_check_changed".equals(eventMessage.action)) {
            List<Integer> missClasses = UserCache.THIS.getNeedHandleClasses();
            ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
            // Before the React context exists the event is dropped and not retried; JS only sees
            // later changes.
            if (reactContext == null) {
                return;
            }
            // The Integer list is turned into a JS array and sent as the
            // "SetNeededMissCheckClassIds" device event.
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("SetNeededMissCheckClassIds",
                            Arguments.fromJavaArgs(missClasses.toArray()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeReactApp(EventMessage<Integer> eventMessage) {
        if ("hybrid.close".equals(eventMessage.action)) {
            int rootTag = eventMessage.data;
            // Only the fragment whose root view tag equals the message data closes its activity,
            // so other React screens stay open.
            if (mReactRootView.getRootViewTag() == rootTag) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passing this as the back handler makes React call invokeDefaultOnBackPressed when JS
            // does not consume a back press.
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onPause() {
        if (mReactInstanceManager != null) {
            // The manager is paused before the fragment's own pause, the reverse of the order in
            // onResume.
            mReactInstanceManager.onHostPause(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps bus events from reaching handlers that use the root view
        // nulled below.
        EventBus.getDefault().unregister(this);
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Shown instead of a plain back action. Cancel only dismisses; OK finishes the activity,
        // runs the process-kill hooks and then calls System.exit(0) in the finally block, so the
        // process ends even if a hook throws.
        EtuDialog.Builder builder = new EtuDialog.Builder(getActivity());
        builder.title(R.string.hint_friendly);
        builder.content(R.string.hint_exit);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onNegative(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                dialog.dismiss();
                getActivity().finish();
                try {
                    Session.onKillProcess();
                    UmengUtils.onKillProcess(getActivity());
                    ProcessUtils.killAllBackgroundProcesses(getActivity());
                } catch (Exception e) {
                } finally {
                    System.exit(0);
                }
            }
        });
        builder.show();
    }
}
