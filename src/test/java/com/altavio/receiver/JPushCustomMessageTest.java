/*
 * Robolectric tests for custom (non-notification) push messages, each sent through
 * JPushMessageReceiver as an ACTION_MESSAGE_RECEIVED intent whose extra holds a type and a data
 * payload. One test checks that class create and delete messages change the class cache only for
 * school 1, the school signIn selects. One checks that a guardian join acceptance reloads the
 * parent's classes from the backend. One checks that a missed-check message is stored in the app
 * cache and announced on the default EventBus, which this test instance subscribes to for that
 * test only.
 */
package com.altavio.receiver;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.MainApplication;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ClassCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public class JPushCustomMessageTest extends AppTestBase {
    /**
     * A copy-on-write list lets the subscriber add actions from whatever thread posts them while
     * the test thread reads the list inside until.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.action);
    }

    /**
     * data is spliced into the JSON unquoted, so callers must pass a valid JSON value such as an
     * object or an array.
     */
    private static void message(String type, String data) {
        new JPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"data\":" + data + "}"));
    }

    @Test
    public void classMessagesUpdateTheClassesOfTheCurrentSchoolOnly() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        message("class-create", "{\"id\":9,\"name\":\"Moon Class\",\"school_id\":1,\"members\":[]}");
        message("class-create", "{\"id\":10,\"name\":\"Far Class\",\"school_id\":7,\"members\":[]}");
        // Only class 9 is polled for; the message for class 10 gets its own idle time below.
        assertTrue(until(() -> ClassCache.INSTANCE.getClassById(9) != null, 5000));
        // Without this pause the absence of class 10 could be checked before its message had been
        // handled, and the test would pass for the wrong reason.
        idle(300);
        assertTrue(ClassCache.INSTANCE.getClassById(10) == null);
        message("class-delete", "{\"id\":9,\"name\":\"Moon Class\",\"school_id\":1}");
        assertTrue(until(() -> ClassCache.INSTANCE.getClassById(9) == null, 5000));
    }

    @Test
    public void anAcceptedClassJoinReloadsTheParentsClasses() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        assertTrue(main instanceof ParentMainActivity);
        // An id no other test's class takes: the class cache outlives each test's app.
        int star = server.insert("classes", obj("id", 9001, "name", "Star Class", "school_id", 1, "created_by", 2, "type", "class",
                "members", list(obj("id", 500, "user", 3, "roles", list(2))))).get("id").getAsInt();
        assertTrue(ClassCache.INSTANCE.getClassById(star) == null);
        // The push carries only the org id; the class with id 9001 can only reach the cache
        // through a reload from the backend.
        message("guardian_accept_join_class", "{\"org_id\":1}");
        assertTrue(until(() -> ClassCache.INSTANCE.getClassById(star) != null, 8000));
    }

    @Test
    public void missedAttendanceChecksAreStoredAndAnnounced() throws Exception {
        JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
        // Registration comes before the message so the announcement is not missed, and the finally
        // block unregisters even when an assert fails, so the default bus does not keep this
        // instance for later tests.
        EventBus.getDefault().register(this);
        try {
            message("miss_check_classes", "{\"action\":\"miss_check\",\"schoool_id\":1,\"class_ids\":[1,2]}");
            assertTrue(until(() -> events.contains("attendance_miss_check_changed"), 5000));
            // The class ids are stored as the JSON array text exactly as received.
            assertEquals("[1,2]", MainApplication.getCache().getAsString("cache_miss_checked_classes"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
