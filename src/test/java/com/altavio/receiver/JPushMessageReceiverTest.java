/*
 * Robolectric tests for notification pushes handled by JPushMessageReceiver, together with static
 * helpers that other test classes reuse. http sends raw requests to the stub backend, and signIn
 * uses it to log in by SMS code and fill the user and org caches as a real login would. tap
 * delivers a notification-opened intent and returns the activity intent it started, which lets
 * each test check where a label leads. Other tests check the badge events that an arriving
 * notification posts, and that opening the system list clears only the system unread count on the
 * backend.
 */
package com.altavio.receiver;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.redpoint.LetterAddReceiveEvent;
import com.altavio.modules.pojo.notification.Entrustment;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.common.more.activity.EntrustmentPageActivity;
import com.altavio.modules.view.parent.message.activity.MessageBulletinActivity;
import com.altavio.modules.view.parent.message.activity.MessageSystemActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JPushMessageReceiverTest extends AppTestBase {
    /**
     * A plain list is enough here: each assert follows deliver with no wait, so events must be
     * posted during onReceive on the test thread.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        // LetterAddReceiveEvent is kept as the object so a test can match its type; every other
        // message is kept by its action string.
        events.add(message instanceof LetterAddReceiveEvent ? message : message.action);
    }

    /**
     * Returns the response body as text for any status: the error stream is read from 400 upward,
     * and a null stream or an empty body gives "". The body is sent as UTF-8 only when it is
     * non-null, and the token goes in the AUTH-TOKEN header only when given.
     */
    public static String http(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("AUTH-TOKEN", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) return "";
        // The \A delimiter makes the Scanner return the whole stream as one token.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Signs in over HTTP and stores the token, profile, role and school as a login does; returns the token. */
    public static String signIn(String phone, String role) throws Exception {
        // A code must be requested first, so that lastSmsCode has one for this phone to put in the
        // sign-in body.
        http("POST", "/tie/api/v1/mobilephone/verification/", "{\"global_prefix\":\"86\",\"phone_number\":\"" + phone + "\",\"purpose\":\"login\"}", null);
        String reply = http("POST", "/org/sso/signin/", "{\"provider\":\"mobilephone\",\"phone_global_prefix\":\"86\",\"phone_number\":\""
                + phone + "\",\"code\":\"" + BackendServer.lastSmsCode(phone) + "\"}", null);
        JsonObject login = new Gson().fromJson(reply, JsonObject.class);
        String token = login.get("token").getAsString();
        UserCache.THIS.updateToken(token);
        OrgCache.THIS.updateMyProfile(new Gson().fromJson(login.get("user"), User.class));
        UserCache.THIS.setCurrentRole(role);
        // Every caller gets school 1 as the current school, whatever the profile holds.
        UserCache.THIS.updateCurrentSchool(1);
        return token;
    }

    private static void deliver(String action, String extra) {
        new JPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    /**
     * The earlier started activities are cleared so the result is the one this tap started, or
     * null when the tap starts nothing.
     */
    private static Intent tap(String extra) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappedPushOpensTheScreenOfItsLabel() throws Exception {
        signIn("13800000001", "PARENT");
        Activity system = start(MessageSystemActivity.class, new Intent().putExtra("item_position", -1));
        // The entrustment from the backend must be listed before the taps below are delivered.
        assertTrue(until(() -> visibleTexts(system.getWindow().getDecorView()).contains("Pick-up entrustment for Xiaoming"), 8000));

        Intent entrustment = tap("{\"target_label\":\"entrustment\",\"action\":\"add_entrustment\",\"target_id\":\"1\",\"source_id\":\"1\",\"org_id\":1}");
        assertEquals(EntrustmentPageActivity.class.getName(), entrustment.getComponent().getClassName());
        // The parcelled entrustment's id 1 matches the push's target_id "1".
        assertEquals(1, ((Entrustment) entrustment.getParcelableExtra("entrustment")).id);

        Intent bulletin = tap("{\"target_label\":\"bulletin\",\"action\":\"send_guardian_bulletin\",\"target_id\":\"5\",\"source_id\":\"2\",\"org_id\":1}");
        assertEquals(MessageBulletinActivity.class.getName(), bulletin.getComponent().getClassName());
        // For a bulletin the org_id from the push is passed on as an int extra.
        assertEquals(1, bulletin.getIntExtra("org_id", 0));

        Intent letter = tap("{\"target_label\":\"letter\",\"action\":\"add_letter\",\"target_id\":\"9\",\"source_id\":\"4\",\"org_id\":1}");
        assertEquals(LetterListActivity.class.getName(), letter.getComponent().getClassName());
        // A letter opens its conversation by source_id, 4 here, not by target_id 9.
        assertEquals(4, letter.getIntExtra("conversation_id", 0));
    }

    @Test
    public void unmappedLabelsFallBackToTheSystemListOfTheRunningRole() throws Exception {
        signIn("13800000001", "PARENT");
        start(MessageSystemActivity.class, new Intent());
        // gallery has no screen of its own, so the tap opens the parent's system list with
        // item_position -1.
        Intent other = tap("{\"target_label\":\"gallery\",\"action\":\"add_photo\",\"target_id\":\"1\",\"org_id\":1}");
        assertEquals(MessageSystemActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(-1, other.getIntExtra("item_position", 0));
        // Without target_label the tap starts nothing at all.
        assertEquals(null, tap("{\"action\":\"add_photo\"}"));
    }

    @Test
    public void arrivedPushPostsBadgeEventsOnlyWhenComplete() throws Exception {
        signIn("13800000001", "PARENT");
        start(MessageSystemActivity.class, new Intent());
        EventBus.getDefault().register(this);
        try {
            // A report push with a source_id posts both the red-point refresh and the data-center
            // refresh actions.
            deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"target_label\":\"report\",\"action\":\"send_report\",\"source_id\":\"3\"}");
            assertTrue(events.contains("parent.main.refresh.message.red.point"));
            assertTrue(events.contains("refresh_message_data_center"));
            events.clear();
            deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"target_label\":\"letter\",\"action\":\"add_letter\",\"source_id\":\"4\"}");
            assertTrue(events.stream().anyMatch(e -> e instanceof LetterAddReceiveEvent));
            events.clear();
            // The bulletin push has no source_id and must post nothing.
            deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"target_label\":\"bulletin\",\"action\":\"send_guardian_bulletin\"}");
            assertTrue(events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void systemListClearsTheSystemSummaryUnread() throws Exception {
        String token = signIn("13800000001", "PARENT");
        // The parent starts with 3 unread system notifications on the backend.
        assertTrue(http("GET", "/notification/api/v1/summary/unread_count/?app_name=parent&types=system", null, token).contains("\"unread_count\":3"));
        Activity system = start(MessageSystemActivity.class, new Intent().putExtra("item_position", 0));
        // Opening the system list with item_position 0 must bring the backend count down to 0.
        assertTrue(until(() -> http("GET", "/notification/api/v1/summary/unread_count/?app_name=parent&types=system", null, token)
                .contains("\"unread_count\":0"), 8000));
        // The weekly report is not part of the system list.
        assertFalse(visibleTexts(system.getWindow().getDecorView()).contains("Weekly report of Xiaoming"));
        // The report count stays at 1, so only the system type was cleared.
        assertTrue(http("GET", "/notification/api/v1/summary/unread_count/?app_name=parent&types=report", null, token).contains("\"unread_count\":1"));
    }
}
