/*
 * Checks the teacher's system message screen. The screen lists both a parent's request to join a
 * class and a teacher's application to join the school, and approving the application reaches the
 * server. Passing position -1 in the intent extras opens the screen without a selected item. The
 * server side is checked by polling the notification endpoint over HTTP with the signed-in token.
 */
package com.altavio.modules.view.teacher.message.activity;

import android.app.Activity;
import android.view.View;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

public class TeacherMessageSystemActivityTest extends AppTestBase {

    @Test
    public void teacherSeesAClassRequestAndApprovesASchoolApplication() throws Exception {
        // Signs in as the teacher and keeps the token for the later direct HTTP check.
        String token = JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
        Activity activity = start(TeacherMessageSystemActivity.class, TeacherMessageSystemActivity.Companion.getIntent(
                org.robolectric.RuntimeEnvironment.getApplication()).putExtra("item_position", -1));
        // A parent's request to join a class shows beside the school application.
        assertTrue(until(() -> visibleTexts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("I would like to teach music",
                "Wang Xiaohong (" + activity.getString(R.string.student) + ")", activity.getString(R.string.notification_invitation_join_class, "Sunflower Class"))), 8000));
        View approve = activity.findViewById(R.id.notification_tv_approved);
        // The approve button only appears on pending items, so it must be visible before the
        // click.
        assertTrue(approve.getVisibility() == View.VISIBLE);
        approve.performClick();
        // Polls the server's join_school_application notifications for org 1 until one reports
        // approved status, which shows the click reached the backend.
        assertTrue(until(() -> JPushMessageReceiverTest.http("GET", "/v3/notification/?target_labels=join_school_application&org_id=1", null, token)
                .contains("\"status\":\"approved\""), 8000));
        // Once the item is approved, the button must hide so it cannot be approved twice.
        assertTrue(until(() -> activity.findViewById(R.id.notification_tv_approved).getVisibility() != View.VISIBLE, 5000));
    }
}
