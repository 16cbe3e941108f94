/*
 * Checks that the bulletin lists load for each role: a parent's received list, a teacher's sent
 * list, and a teacher's received list after a staff bulletin is posted. Each test signs in, starts
 * the screen directly and polls its visible texts.
 */
package com.altavio.modules.view.common.bulletin;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.modules.view.parent.message.activity.MessageBulletinActivity;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageBulletinReceiverActivity;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageBulletinSendActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BulletinTest extends AppTestBase {

    /**
     * Polls the whole window's visible texts until the given text appears or ms runs out.
     */
    private boolean shows(Activity activity, String text, long ms) throws Exception {
        return until(() -> visibleTexts(activity.getWindow().getDecorView()).contains(text), ms);
    }

    @Test
    public void parentReadsSchoolBulletins() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        // Opens the parent list for org 1 with item_position -1.
        Activity activity = start(MessageBulletinActivity.class, new Intent().putExtra("org_id", 1).putExtra("item_position", -1));
        assertTrue(shows(activity, "Sports day", 8000));
    }

    @Test
    public void teacherListsSentBulletins() throws Exception {
        JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
        Activity activity = start(TeacherMessageBulletinSendActivity.class, new Intent());
        assertTrue(shows(activity, "Sports day", 8000));
    }

    @Test
    public void teacherReadsABulletinSentToTeachers() throws Exception {
        String token = JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
        // Posts a bulletin addressed to teacher 2 straight to the server with the teacher's token,
        // so the received list has something to load.
        JPushMessageReceiverTest.http("POST", "/bulletin/api/v1/bulletin/",
                "{\"title\":\"Staff meeting\",\"content\":\"At 4 pm\",\"teacher_ids\":[2],\"org_id\":1,\"type\":2,\"medias\":[]}", token);
        Activity activity = start(TeacherMessageBulletinReceiverActivity.class, new Intent().putExtra("org_id", 1).putExtra("item_position", -1));
        assertTrue(shows(activity, "Staff meeting", 8000));
    }
}
