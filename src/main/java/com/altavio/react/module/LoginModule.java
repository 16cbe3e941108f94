/*
 * Exposes login and logout to React Native JavaScript. loginSuccess stores the token and binds the
 * push device. It then caches the user profile on an IO thread and, back on the main thread, opens
 * either the protocol screen for a new user or the main screen, finishing the current activity. If
 * the bind fails it clears the stored token instead. logout unbinds the push device and stops the
 * scheduled upload service.
 */
package com.altavio.react.module;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.altavio.MainActivity;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.response.JPushDeviceResponse;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.JPushService;
import com.altavio.modules.view.common.protocol.activity.ProtocolActivity;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.UploadUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class LoginModule extends ReactContextBaseJavaModule {

    public LoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks every JS-side
        // call.
        return "LoginModule";
    }

    @ReactMethod
    public void logout() {
        JPushService.THIS.unBindUserDevice();
        // Only stopping the upload service is guarded; its failure is logged and swallowed. An
        // exception from unBindUserDevice above is not caught here.
        try {
            UploadUtils.stopUploadScheduleService(getCurrentActivity());
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @ReactMethod
    public void loginSuccess(String token, final String user, final boolean isNewUser) {
        // The cast requires the current activity to be a BaseActivity, because the dialog, toast
        // and lifecycle binding below come from it. With no activity the method returns and
        // nothing is stored.
        final BaseActivity activity = (BaseActivity) getCurrentActivity();
        if (activity == null) return;

        // Bridge calls are not made on the UI thread, so the loading dialog is posted to the main
        // looper. It appears only if the activity has window focus when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.hasWindowFocus()) {
                    activity.showLoadingDialog();
                }
            }
        });

        // The token is saved before the bind starts; failed() resets it to an empty string.
        UserCache.THIS.updateToken(token);

        // bindToLifecycle ties the subscription to the activity. The user JSON is parsed and
        // cached on an IO thread, and only the dialog and navigation steps switch back to the main
        // thread.
        JPushService.THIS.bindDevice()
            .compose(activity.<JPushDeviceResponse>bindToLifecycle())
            .observeOn(Schedulers.io())
            .doOnNext(new Consumer<JPushDeviceResponse>() {
                @Override
                public void accept(JPushDeviceResponse response) throws Exception {
                    OrgCache.THIS.updateMyProfile(GsonHelper.THIS.getGson().fromJson(user, User.class));
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DataCallback<JPushDeviceResponse>() {
                @Override
                public void successful(JPushDeviceResponse jPushDeviceResponse, Response response) {
                    // Navigation is skipped when the activity is already finishing, so no screen
                    // is started from a closing one.
                    if (!activity.isFinishing()) {
                        activity.dismissDialog();

                        Intent intent;
                        if (isNewUser) {
                            intent = ProtocolActivity.Companion.getIntent(activity, false, true);
                        } else {
                            intent = new Intent(activity, MainActivity.class);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }

                @Override
                public void failed(String message, Call<JPushDeviceResponse> call) {
                    activity.dismissDialog();
                    activity.showToast(message);

                    // After a failed bind no token stays stored, so the login does not
                    // half-succeed.
                    UserCache.THIS.updateToken("");
                }
            });
    }
}
