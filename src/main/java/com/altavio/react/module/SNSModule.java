/*
 * Bridges WeChat login, image sharing and an install check to JavaScript. wxLogin and
 * wxShareImageToSession register this module on the default EventBus, store the promise and start
 * the WeChat request. The reply arrives as an EventMessage on the main thread, where the handler
 * for that action settles mPromise and unregisters. Each call replaces mPromise, so only the
 * latest request's promise is settled.
 */
package com.altavio.react.module;

import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.altavio.common.EventMessage;
import com.altavio.utils.FileUtils;
import com.altavio.utils.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SNSModule extends ReactContextBaseJavaModule {

    /**
     * Pending promise of the latest login or share call; it is set after registration and read by
     * both subscribers.
     */
    Promise mPromise;

    public SNSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SNSModule";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLogin(EventMessage<BaseResp> event) {
        if ("hybrid.wechat.login".equals(event.action)) {
            if (event.data instanceof SendAuth.Resp) {
                SendAuth.Resp resp = (SendAuth.Resp) event.data;
                // errCode 0 resolves the auth code; any other code resolves an empty string rather
                // than rejecting.
                mPromise.resolve(resp.errCode == 0 ? String.valueOf(resp.code) : "");
            } else {
                mPromise.reject(new Throwable(event.data.errStr));
            }
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatShareImage(EventMessage<BaseResp> event) {
        if ("hybrid.wechat.share.image.to.session".equals(event.action)) {
            // errCode 0 and -2 both resolve ""; every other code rejects with errStr.
            if (event.data.errCode != 0 && event.data.errCode != -2) {
                mPromise.reject(new Throwable(event.data.errStr));
            } else {
                mPromise.resolve("");
            }
            EventBus.getDefault().unregister(this);
        }
    }

    @ReactMethod
    public void isWXAppInstalled(Promise promise) {
        promise.resolve(WXHelper.getInstance().isWXInstalled());
    }

    @ReactMethod
    public void wxLogin(Promise promise) {
        // Unregistering first keeps EventBus from rejecting a second registration of the same
        // subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        EventBus.getDefault().register(this);

        mPromise = promise;

        WXHelper.getInstance().login("snsapi_userinfo", "letu_wechat_login");
    }

    @ReactMethod
    public void wxShareImageToSession(String filePath, Promise promise) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        EventBus.getDefault().register(this);

        mPromise = promise;

        WXHelper.getInstance().shareImage(FileUtils.getRealFilePath(getCurrentActivity(), Uri.parse(filePath)));
    }
}
