/*
 * Exposes one method to JavaScript, under the name "BroadcastModule", that sends an app-wide
 * Android broadcast with the children-update action. Any receiver registered for that action can
 * then refresh its data.
 */
package com.altavio.react.module;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BroadcastModule extends ReactContextBaseJavaModule {
    public BroadcastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void sendChildrenUpdate(){
        Intent intent = new Intent("com.altavio.action.children.update");
        getReactApplicationContext().sendBroadcast(intent);
    }
    @Override
    public String getName() {
        return "BroadcastModule";
    }
}
