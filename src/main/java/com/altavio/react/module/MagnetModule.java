/*
 * Lets JavaScript, under the bridge name "magnet", start a download of "magnet.apk" through a
 * DownloadController built on the current activity.
 */
package com.altavio.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.altavio.utils.DownloadController;

public class MagnetModule extends ReactContextBaseJavaModule {

    public MagnetModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "magnet";
    }

    @ReactMethod
    public void redirectMagnetInstall() {
        DownloadController controller = new DownloadController(getCurrentActivity());
        // The second argument is passed as an empty string.
        controller.startDownload("magnet.apk", "");
    }

}
