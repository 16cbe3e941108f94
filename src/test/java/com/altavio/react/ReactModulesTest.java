/*
 * Drives the app's React Native bridge from Java. Users sign in over HTTP against the test server,
 * and the token goes to LoginModule as the JS login screen would hand it over. RecordingPromise
 * captures what a module resolves or rejects, and lastCall reads the arguments of the newest
 * recorded JS call to a given method; signIn, reactContext and RecordingPromise are also used by
 * the other React tests. The tests cover device binding on login and unbinding on logout, opening
 * and closing hosted apps, props handed to the More and Invite hosts, wx SDK login and share
 * results, and cache updates.
 */
package com.altavio.react;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.MainApplication;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.more.activity.InvitePageActivity;
import com.altavio.modules.view.common.more.activity.MorePageActivity;
import com.altavio.react.module.CacheModule;
import com.altavio.react.module.LoginModule;
import com.altavio.react.module.SNSModule;
import com.altavio.react.module.UIModule;
import com.altavio.service.websocket.WebSocketService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.melsadex.santu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReactModulesTest extends AppTestBase {

    /** A JS caller's pending result. */
    public static class RecordingPromise implements Promise {
        /**
         * Every resolve appends its value, so more than one entry means the promise was settled
         * twice.
         */
        public final List<Object> resolved = new ArrayList<>();
        /**
         * Rejections keep only the message and drop the code, so assertions compare the
         * user-facing text.
         */
        public final List<String> rejected = new ArrayList<>();

        @Override
        public void resolve(Object value) {
            resolved.add(value);
        }

        @Override
        public void reject(String code, String message) {
            rejected.add(message);
        }

        @Override
        public void reject(Throwable e) {
            // The Throwable's getMessage is recorded, which can be null when the exception carries
            // no message.
            rejected.add(e.getMessage());
        }
    }

    /**
     * Sends the body as UTF-8 JSON and parses the whole response with BackendServer.GSON; the \A
     * delimiter makes Scanner.next return the entire stream as one token. getInputStream throws
     * for an error status, so a failed request ends the calling test.
     */
    static JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return BackendServer.GSON.fromJson(s.next(), JsonObject.class);
        }
    }

    /** Signs in over HTTP with the SMS code the stand-in sent; returns {token, is_new_user, user}. */
    public static JsonObject signInOverHttp(String phone) throws Exception {
        // The first post asks the server to issue a code for this phone, and the second reads that
        // code back with lastSmsCode, so the two must run in this order.
        post("/tie/api/v1/mobilephone/verification/", BackendServer.obj("global_prefix", "+86", "phone_number", phone, "app", "parent", "purpose", "login"));
        return post("/org/sso/signin/", BackendServer.obj("provider", "mobilephone", "phone_global_prefix", "+86", "phone_number", phone,
                "code", BackendServer.lastSmsCode(phone), "app_name", "parent"));
    }

    /**
     * Reads the current context from the application's React instance manager on each call, so
     * modules fetched through it belong to whichever instance is running at that moment.
     */
    public static ReactContext reactContext() {
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** JS's login screen hands the token to LoginModule.loginSuccess; returns the screen it ends on. */
    public static Activity signIn(String phone) throws Exception {
        JsonObject login = signInOverHttp(phone);
        // Binding WebSocketService is routed to the binder of a service set up by Robolectric, so
        // the bindService call made during login connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class),
                Robolectric.setupService(WebSocketService.class).onBind(null));
        Activity host = start(ReactCommonActivity.class, new Intent().putExtra("component_name", "LoginApp"));
        // The token and the user JSON come straight from the HTTP sign-in response, so the native
        // caches hold what the server issued.
        reactContext().getNativeModule(LoginModule.class).loginSuccess(login.get("token").getAsString(), login.get("user").toString(), false);
        return settle(host);
    }

    @Test
    public void loginSuccessBindsTheDeviceAndOpensTheMainScreenAndLogoutUnbindsIt() throws Exception {
        Activity main = signIn("13800000001");
        // The main screen class depends on the role, so either MainActivity or a class whose name
        // contains ParentMain passes; the class name is the failure message.
        assertTrue(main.getClass().getName(), main instanceof MainActivity || main.getClass().getName().contains("ParentMain"));
        assertEquals(1, OrgCache.THIS.getMyProfile().id);
        // Login must leave exactly one device row for user 1, carrying a jpush_id and marked
        // active.
        List<JsonObject> devices = server.rows("devices", d -> d.get("user_id").getAsInt() == 1);
        assertEquals(1, devices.size());
        assertTrue(devices.get(0).has("jpush_id") && devices.get(0).get("active").getAsBoolean());

        reactContext().getNativeModule(LoginModule.class).logout();
        // The wait re-reads the row object fetched before logout, so it passes only if server.rows
        // returned live rows that the logout updates in place.
        assertTrue(until(() -> !devices.get(0).get("active").getAsBoolean(), 5000));
    }

    @Test
    public void openReactAppStartsTheCommonHostWithItsPropsAndHybridCloseFinishesIt() throws Exception {
        signIn("13800000001");
        // A second host is started so that closing the opened app can be shown to leave this one
        // running.
        Activity host = start(ReactCommonActivity.class, new Intent().putExtra("component_name", "LoginApp"));
        WritableNativeMap props = new WritableNativeMap();
        props.putString("topic", "lunch");
        reactContext().getNativeModule(UIModule.class).openReactApp("ArticleApp", props);
        ReactCommonActivity opened = (ReactCommonActivity) followStartedActivity();
        // runApplication arguments are read by position: the component name at 0 and the initial
        // props Bundle at 2, which must hold the passed prop plus root_name set to the app name.
        Object[] run = lastCall("runApplication");
        assertEquals("ArticleApp", run[0]);
        assertEquals("lunch", ((Bundle) run[2]).getString("topic"));
        assertEquals("ArticleApp", ((Bundle) run[2]).getString("root_name"));

        // closeReactApp matches on the root view tag: tag plus one must leave the opened activity
        // running, and the exact tag finishes only that activity.
        reactContext().getNativeModule(UIModule.class).closeReactApp(opened.mReactRootView.getRootViewTag() + 1);
        assertFalse(opened.isFinishing());
        reactContext().getNativeModule(UIModule.class).closeReactApp(opened.mReactRootView.getRootViewTag());
        assertTrue(opened.isFinishing());
        assertFalse(host.isFinishing());
    }

    @Test
    public void moreAndInviteHostsPassTheirPropsAndMissCheckChangesReachJs() throws Exception {
        signIn("13800000001");
        // Class ids 1 and 2 are stored before MoreApp starts so they reach its props as the
        // neededMissCheckClassIds int array; List.toString and Arrays.toString both print [1, 2],
        // which makes the two comparable.
        UserCache.THIS.setNeedHandleClasses(Arrays.asList(1, 2));
        MorePageActivity more = start(MorePageActivity.class, new Intent());
        Object[] run = lastCall("runApplication");
        assertEquals("MoreApp", run[0]);
        assertEquals(UserCache.THIS.getNeedHandleClasses().toString(), Arrays.toString(((Bundle) run[2]).getIntArray("neededMissCheckClassIds")));
        // Posting attendance_miss_check_changed on the EventBus while the More host is alive must
        // emit SetNeededMissCheckClassIds to JS; the host is finished before the invite host
        // starts.
        EventBus.getDefault().post(new EventMessage<>("attendance_miss_check_changed"));
        Object[] emit = lastCall("emit");
        assertEquals("SetNeededMissCheckClassIds", emit[0]);
        more.finish();

        // The deeplink_url extra must reach InviteApp as its link prop.
        start(InvitePageActivity.class, new Intent().putExtra("deeplink_url", "https://qr.app.example/i/CLS1P"));
        run = lastCall("runApplication");
        assertEquals("InviteApp", run[0]);
        assertEquals("https://qr.app.example/i/CLS1P", ((Bundle) run[2]).getString("link"));
    }

    @Test
    public void wechatLoginAndShareResultsSettleTheModulesPromise() throws Exception {
        signIn("13800000001");
        SNSModule sns = reactContext().getNativeModule(SNSModule.class);
        RecordingPromise login = new RecordingPromise();
        sns.wxLogin(login);
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the SDK's success code, and the response is delivered through a freshly
        // created entry activity, whose onResp must resolve the pending login promise with the
        // auth code.
        resp.errCode = 0;
        resp.code = "wx-auth-1";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals(Arrays.<Object>asList("wx-auth-1"), login.resolved);

        RecordingPromise share = new RecordingPromise();
        sns.wxShareImageToSession("file:///sdcard/a.png", share);
        BaseResp failed = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        // A nonzero errCode with an errStr must reject the pending share promise with that errStr
        // as its message.
        failed.errCode = -3;
        failed.errStr = "send failed";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(failed);
        assertEquals(Arrays.asList("send failed"), share.rejected);
    }

    @Test
    public void anInstallCheckDuringWechatLoginLeavesTheLoginPromiseToTheLoginResult() throws Exception {
        signIn("13800000001");
        SNSModule sns = reactContext().getNativeModule(SNSModule.class);
        RecordingPromise login = new RecordingPromise();
        sns.wxLogin(login);
        RecordingPromise installed = new RecordingPromise();
        // isWXAppInstalled runs while the login is pending and resolves its own promise with one
        // value; the login promise must still receive the later auth code, so the two calls must
        // not overwrite each other's pending promise.
        sns.isWXAppInstalled(installed);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-2";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals(Arrays.<Object>asList("wx-auth-2"), login.resolved);
        assertEquals(1, installed.resolved.size());
    }

    @Test
    public void cacheModuleStoresWhatJsHandsOver() throws Exception {
        signIn("13800000001");
        CacheModule cache = reactContext().getNativeModule(CacheModule.class);
        // Each update writes straight into the native caches: the token into UserCache and the
        // profile JSON into OrgCache; the user cache JSON, carrying users, groups, roles and
        // user_relations arrays, is read back through getUserCache.
        cache.updateToken("tok-js");
        assertEquals("tok-js", UserCache.THIS.getToken());
        cache.updateMyProfileCache("{\"id\":1,\"name\":\"Wang Fang JS\"}");
        assertEquals("Wang Fang JS", OrgCache.THIS.getMyProfile().name);
        cache.updateUserCache("{\"users\":[{\"id\":9,\"name\":\"Zhao Lei\"}],\"groups\":[],\"roles\":[],\"user_relations\":[]}");
        RecordingPromise users = new RecordingPromise();
        cache.getUserCache(users);
        assertTrue(String.valueOf(users.resolved.get(0)).contains("Zhao Lei"));
    }

    /**
     * Scans the context's recorded JS calls from newest to oldest; each entry holds the method
     * name at index 1 and the argument array at 2, and the newest match's arguments are returned,
     * while no match throws an AssertionError naming the method.
     */
    static Object[] lastCall(String method) {
        List<Object[]> calls = reactContext().getJSCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (method.equals(calls.get(i)[1])) return (Object[]) calls.get(i)[2];
        }
        throw new AssertionError("no JS call " + method);
    }
}
