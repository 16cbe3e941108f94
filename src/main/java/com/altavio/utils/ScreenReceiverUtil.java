/*
 * Keeps a single app-wide receiver for the screen-on, screen-off and user-present broadcasts, and
 * passes each one to whichever listener was set last. Setting a listener registers the receiver
 * once on the application context. Stopping unregisters it and drops the listener, and with
 * release it also discards the instance, so the next getScreenReceiverInstance builds a fresh one.
 */
package com.altavio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells one listener when the screen turns on or off and when the user unlocks the device.
 */
public class ScreenReceiverUtil {
    /**
     * Created lazily under the class lock by getScreenReceiverInstance, and cleared only by
     * stopScreenReceiverListener(true).
     */
    private static ScreenReceiverUtil sInstance;
    private final Context mContext;
    private ScreenStateListener mListener;
    private boolean mRegistered;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the listener has been cleared, so with no listener
            // they are ignored.
            if (mListener == null) return;
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) mListener.onScreenOn();
            else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) mListener.onScreenOff();
            else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) mListener.onUserPresent();
        }
    };

    private ScreenReceiverUtil(Context context) {
        // Holding the application context keeps the registration from depending on the caller's
        // lifetime, such as an Activity's.
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenReceiverUtil getScreenReceiverInstance(Context context) {
        if (sInstance == null) sInstance = new ScreenReceiverUtil(context);
        return sInstance;
    }

    public void setScreenReceiverListener(ScreenStateListener listener) {
        mListener = listener;
        // A later call only swaps the listener, because registering the same receiver twice is not
        // needed; mRegistered records the single registration.
        if (mRegistered) return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
    }

    /**
     * Unregisters the receiver; with release the instance goes too.
     */
    public static synchronized void stopScreenReceiverListener(boolean release) {
        if (sInstance == null) return;
        if (sInstance.mRegistered) {
            sInstance.mContext.unregisterReceiver(sInstance.mReceiver);
            sInstance.mRegistered = false;
        }
        // The listener is cleared even without release, so a kept instance stays silent until
        // setScreenReceiverListener is called again.
        sInstance.mListener = null;
        if (release) sInstance = null;
    }
}
