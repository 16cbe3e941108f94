package com.altavio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.modules.network.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on a free port of 127.0.0.1 and points the backend-address setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = BackendServer.start(0);
        System.setProperty(Backend.PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * EventBus outlives each test's app: screens left by a test would answer the next test's events too. So does
     * OrgCache's user map, which would serve the next test users from an earlier test's server in place of its own.
     */
    @After
    @SuppressWarnings("unchecked")
    public void forgetScreens() throws Exception {
        settleBackgroundWork();
        java.lang.reflect.Field users = com.altavio.modules.cache.OrgCache.class.getDeclaredField("mUserMap");
        users.setAccessible(true);
        ((java.util.Map<?, ?>) users.get(com.altavio.modules.cache.OrgCache.THIS)).clear();
        java.lang.reflect.Field subscribers = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        for (Object s : new java.util.ArrayList<>(((java.util.Map<Object, ?>) subscribers.get(bus)).keySet())) bus.unregister(s);
    }

    /**
     * Requests still in flight when a test ends answer on the main looper, as does other background work; left
     * alone, they would run while the next test is being set up, before its app exists. They land here, in the
     * test that made them, until the main looper stays quiet.
     */
    @SuppressWarnings("unchecked")
    private static void settleBackgroundWork() throws Exception {
        java.lang.reflect.Field retrofits = com.altavio.modules.network.RetrofitHelper.class.getDeclaredField("sRetrofits");
        retrofits.setAccessible(true);
        until(() -> {
            List<retrofit2.Retrofit> clients;
            synchronized (com.altavio.modules.network.RetrofitHelper.class) {
                clients = new ArrayList<>(((java.util.Map<String, retrofit2.Retrofit>) retrofits.get(null)).values());
            }
            for (retrofit2.Retrofit r : clients) {
                if (((okhttp3.OkHttpClient) r.callFactory()).dispatcher().runningCallsCount() > 0) return false;
            }
            return true;
        }, 10000);
        long end = System.currentTimeMillis() + 5000, quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
            if (!ShadowLooper.getShadowMainLooper().isIdle()) {
                ShadowLooper.idleMainLooper();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper and background work until the app settles or the time is up. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Waits, running the main looper, until the condition holds. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) return true;
            Thread.sleep(20);
        }
        return Boolean.TRUE.equals(condition.call());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Starts the activity the last one asked for, as Android would; null when none was asked for. */
    @SuppressWarnings("unchecked")
    public static Activity followStartedActivity() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    /** Follows every activity start from the given one; returns the last activity shown. */
    public static Activity settle(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            idle(300);
            until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
            Activity next = followStartedActivity();
            if (next == null) break;
            activity = next;
        }
        return activity;
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
            else if (((TextView) view).getHint() != null) texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
