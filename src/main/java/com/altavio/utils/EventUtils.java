package com.altavio.utils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class EventUtils {

    /**
     * Emits an event to the JS side; with no React context yet, nothing is sent.
     */
    public static void sendEvent(ReactContext reactContext, String eventName, Object params) {
        if (reactContext == null) return;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
