/*
 * Lets JavaScript request location, camera or storage permission through PermissionHelper and
 * settles the promise with the outcome. On grant, location and storage resolve "success" while
 * camera resolves true. On refusal each rejects with code "300001" and a localized message. It
 * then posts a Snackbar hint to the main thread if an activity is still present. The storage
 * request passes both write and read permissions in one call.
 */
package com.altavio.react.module;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.altavio.R;
import com.altavio.utils.PermissionHelper;
import com.nispok.snackbar.Snackbar;

public class PermissionModule extends ReactContextBaseJavaModule {

    public PermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PermissionModule";
    }

    @ReactMethod
    public void requestLocationPermission(final Promise promise) {
        // The current activity is both the request host and the source of the refusal message
        // below.
        PermissionHelper.INSTANCE.requestPermission(getCurrentActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                promise.resolve("success");
            }

            @Override
            public void refused() {
                // All three refusals share this code string, so JavaScript can detect refusal the
                // same way for each permission.
                promise.reject(String.valueOf(300001), getCurrentActivity().getString(R.string.hint_access_location_refused));

                // The Snackbar is a view, so it is posted to the main looper; the null check
                // covers the activity going away before the post runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentActivity() != null) {
                            Snackbar.with(getCurrentActivity())
                                .text(R.string.hint_allow_positioning)
                                .show(getCurrentActivity());
                        }
                    }
                });
            }
        }, "android.permission.ACCESS_FINE_LOCATION");
    }

    @ReactMethod
    public void reqeustCameraPermission(final Promise promise) {
        // Same flow as the location request, but a grant resolves the boolean true rather than a
        // string, so callers must not compare against "success".
        PermissionHelper.INSTANCE.requestPermission(getCurrentActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                promise.resolve(true);
            }

            @Override
            public void refused() {
                promise.reject(String.valueOf(300001), getCurrentActivity().getString(R.string.hint_access_camera_refused));

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentActivity() != null) {
                            Snackbar.with(getCurrentActivity())
                                .text(R.string.hint_allow_relate_permission)
                                .show(getCurrentActivity());
                        }
                    }
                });
            }
        }, "android.permission.CAMERA");
    }

    @ReactMethod
    public void requestStoragePermission(final Promise promise) {
        // Both storage permissions go in one varargs call, and the single allowed or refused
        // callback settles the promise for the pair.
        PermissionHelper.INSTANCE.requestPermission(getCurrentActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                promise.resolve("success");
            }

            @Override
            public void refused() {
                promise.reject(String.valueOf(300001), getCurrentActivity().getString(R.string.hint_access_storage_refused));

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentActivity() != null) {
                            Snackbar.with(getCurrentActivity())
                                .text(R.string.hint_allow_storage)
                                .show(getCurrentActivity());
                        }
                    }
                });
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

}
