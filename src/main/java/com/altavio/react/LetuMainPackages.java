/*
 * Registers the app's native code with React Native: eleven modules, each built on the same
 * application context, and one view manager.
 */
package com.altavio.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.altavio.react.module.BroadcastModule;
import com.altavio.react.module.CacheModule;
import com.altavio.react.module.DataChangeModule;
import com.altavio.react.module.LoginModule;
import com.altavio.react.module.MagnetModule;
import com.altavio.react.module.MediaModule;
import com.altavio.react.module.PermissionModule;
import com.altavio.react.module.PickerModule;
import com.altavio.react.module.SNSModule;
import com.altavio.react.module.StoryModule;
import com.altavio.react.module.UIModule;
import com.altavio.react.view.QRCodeReaderManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules and the QR code reader view, as JS sees them.
 */
public class LetuMainPackages implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances; the returned list is fixed-size and backed by the
        // array, so it cannot grow or shrink.
        return Arrays.<NativeModule>asList(
                new BroadcastModule(reactContext),
                new CacheModule(reactContext),
                new DataChangeModule(reactContext),
                new LoginModule(reactContext),
                new MagnetModule(reactContext),
                new MediaModule(reactContext),
                new PermissionModule(reactContext),
                new PickerModule(reactContext),
                new SNSModule(reactContext),
                new StoryModule(reactContext),
                new UIModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // singletonList is immutable, and each call makes one new manager.
        return Collections.<ViewManager>singletonList(new QRCodeReaderManager());
    }
}
