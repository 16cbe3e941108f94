/*
 * Covers the teacher's My Schools screen. It lists joined schools and pending applications,
 * switches the current school, quits a school from a row menu, and shows a refused applicant the
 * reason for the refusal. It also checks that the create-school web page's bridge can set the last
 * school from a background thread. mySchoolsWithMaple adds the teacher to school 2 and removes
 * school 2 applications, so Maple appears as a joined school. Setup and checks run against the
 * stub server's rows, and some requests go straight over HTTP with a signed-in token.
 */
package com.altavio.modules.view.teacher.school;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageSystemActivity;
import com.altavio.modules.view.teacher.school.activity.CreateSchoolWebActivity;
import com.altavio.modules.view.teacher.school.activity.SwitchSchoolActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static com.altavio.receiver.JPushMessageReceiverTest.http;
import static com.altavio.receiver.JPushMessageReceiverTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stub.server.BackendServer.obj;

public class SwitchSchoolTest extends AppTestBase {

    @Test
    public void mySchoolsListsJoinedSchoolsAndPendingApplications() throws Exception {
        String token = signIn("13800000002", "TEACHER");
        // Applies to school 2 over HTTP, so Maple appears only as a pending application and not as
        // a joined school.
        http("POST", "/org/api/v1/school/join_application/", "{\"school_id\":2,\"reason\":\"I teach art\"}", token);
        // Confirms the application row exists before the screen loads. Otherwise a missing Maple
        // row could come from a failed POST.
        assertEquals(1, server.rows("join_school_applications", a -> a.get("school_id").getAsInt() == 2).size());
        Activity activity = settle(start(SwitchSchoolActivity.class, null));
        RecyclerView list = activity.findViewById(R.id.schoolMineListRvList);
        assertTrue(shows(list, "Sunflower Kindergarten"));
        assertTrue(shows(list, "Maple Primary School"));
    }

    /** My schools with the teacher also a member of the Maple Primary School. */
    private static RecyclerView mySchoolsWithMaple() throws Exception {
        signIn("13800000002", "TEACHER");
        // Adds the membership only if there is none, so calling this helper again does not create
        // a duplicate row.
        if (server.rows("school_members", m -> m.get("school_id").getAsInt() == 2).isEmpty()) server.insert("school_members", obj("school_id", 2, "user", 2));
        // Removes any pending school 2 application, so Maple's row shows the joined school and not
        // an application.
        for (JsonObject a : server.rows("join_school_applications", a -> a.get("school_id").getAsInt() == 2)) server.delete("join_school_applications", a.get("id").getAsInt());
        RecyclerView list = settle(start(SwitchSchoolActivity.class, null)).findViewById(R.id.schoolMineListRvList);
        assertTrue(shows(list, "Maple Primary School"));
        return list;
    }

    @Test
    public void teacherSwitchesToAnotherJoinedSchool() throws Exception {
        RecyclerView list = mySchoolsWithMaple();
        tapRow(list, "Maple Primary School");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive));
        // Confirming the switch sets the teacher's last school on the server to Maple's id.
        assertTrue(until(() -> server.row("users", 2).get("last_school").getAsInt() == 2, 5000));
        // Puts the teacher's last school back to 1 after the check.
        server.row("users", 2).addProperty("last_school", 1);
    }

    @Test
    public void teacherQuitsAJoinedSchoolFromItsRowMenu() throws Exception {
        RecyclerView list = mySchoolsWithMaple();
        View row = findText(list, "Maple Primary School");
        while (row.getParent() != list) row = (View) row.getParent();
        tap(row.findViewById(R.id.schoolMineIvActions));
        // The row's action icon opens a MaterialDialog whose options are held in a RecyclerView.
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The RecyclerView creates no child views until it has been measured and laid out. A fixed
        // 1000 px width and a height of up to 2000 px give it room for its items.
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1000, items.getMeasuredHeight());
        // The first option is quit. Its click opens a second, confirming dialog.
        items.getChildAt(0).performClick();
        idle(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // On the confirmation dialog the negative button carries out the quit.
        tap(confirm.findViewById(R.id.etu_alert_tv_negative));
        // The quit must delete the teacher's school 2 membership row.
        assertTrue(until(() -> server.rows("school_members", m -> m.get("school_id").getAsInt() == 2).isEmpty(), 5000));
        assertTrue(until(() -> {
            // The result of shows is ignored here. Only the Maple check below decides whether the
            // poll passes.
            shows(list, "Sunflower Kindergarten");
            return findText(list, "Maple Primary School") == null;
        }, 5000));
    }

    @Test
    public void refusedApplicantReadsTheTeachersReasonInTheSchoolList() throws Exception {
        // A second teacher, with the 77 number, applies to school 1 and so becomes the applicant
        // the first teacher will refuse.
        http("POST", "/org/api/v1/school/join_application/", "{\"school_id\":1,\"reason\":\"I teach art\"}", signIn("13800000077", "TEACHER"));
        signIn("13800000002", "TEACHER");
        Activity system = start(TeacherMessageSystemActivity.class, TeacherMessageSystemActivity.Companion.getIntent(RuntimeEnvironment.getApplication())
                .putExtra("item_position", -1));
        // The notification list has no id lookup here, so the first RecyclerView under the window
        // is used.
        RecyclerView notifications = (RecyclerView) find(system.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(shows(notifications, "I teach art"));
        View row = findText(notifications, "I teach art");
        while (row.getParent() != notifications) row = (View) row.getParent();
        // Reject is tapped in the applicant's own row, found through the climb to the list's
        // direct child.
        tap(row.findViewById(R.id.notification_tv_rejected));
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.etu_alert_reason_et_input)).setText("No places left this term");
        tap(reason.findViewById(R.id.etu_alert_tv_positive));
        // Waits until the server marks the application rejected before switching back to the
        // applicant.
        assertTrue(until(() -> !server.rows("join_school_applications", a -> "rejected".equals(a.get("status").getAsString())).isEmpty(), 5000));

        // Signs in as the applicant again. The refused school stays in her list, and tapping it
        // opens a dialog.
        signIn("13800000077", "TEACHER");
        tapRow(settle(start(SwitchSchoolActivity.class, null)).findViewById(R.id.schoolMineListRvList), "Sunflower Kindergarten");
        // The dialog text must embed the teacher's typed reason through the formatted string. The
        // earlier activity is used only to look up that string.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(system.getString(R.string.hint_school_rejected_reason, "No places left this term")));
    }

    @Test
    public void schoolSentByTheCreateSchoolPageBecomesTheLastSchool() throws Exception {
        signIn("13800000002", "TEACHER");
        // Clears the last school, so the later check can only pass if the bridge call sets it.
        server.row("users", 2).addProperty("last_school", 0);
        CreateSchoolWebActivity page = start(CreateSchoolWebActivity.class, null);
        // The page's script reaches the bridge on a thread of its own, not on the main thread.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread bridge = new Thread(() -> page.didSendOpenSchool("{\"id\":1}"));
        // An exception thrown on the bridge thread would not fail the test by itself, so the
        // handler captures it for the assertion below.
        bridge.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        bridge.start();
        // Join waits for the bridge call to return before the result is checked.
        bridge.join();
        // The message holds the captured throwable's text, so a failure shows what was thrown.
        assertNull(String.valueOf(crash.get()), crash.get());
        // The id 1 sent from the page becomes the teacher's last school on the server.
        assertTrue(until(() -> server.row("users", 2).get("last_school").getAsInt() == 1, 5000));
    }
}
