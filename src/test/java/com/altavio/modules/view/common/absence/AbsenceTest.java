package com.altavio.modules.view.common.absence;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.activity.AbsenceCreateActivity;
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity;
import com.altavio.modules.view.common.absence.activity.AbsenceParentHistoryListActivity;
import com.altavio.modules.view.common.absence.activity.AbsenceTeacherHistoryListActivity;
import com.altavio.modules.view.common.absence.activity.AbsenceTeacherListActivity;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.common.index.activity.TeacherMainActivity;
import com.altavio.modules.view.parent.app.fragment.ParentAppFragment;
import com.altavio.modules.view.teacher.index.fragment.TeacherMessageFragment;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageAbsenceActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.modules.service.UserService;
import com.altavio.service.websocket.WebSocketService;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AbsenceTest extends AppTestBase {

    /** Signs in through the login screen with the SMS code the stand-in sent; returns the screen it ends on. */
    public static Activity login(String phone) throws Exception {
        // Android binds the app's websocket service for the timeline; Robolectric needs the binder given.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class),
                Robolectric.setupService(WebSocketService.class).onBind(null));
        Activity login = start(LoginActivity.class, null);
        // The last code is read first so that the wait below can tell a newly sent code from one
        // left by an earlier login with the same phone on this server.
        String before = BackendServer.lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText(phone);
        tap(login.findViewById(R.id.verifyButton));
        // The SMS request runs in the background. Without this poll for a changed code, the field
        // would get a stale code or null.
        until(() -> BackendServer.lastSmsCode(phone) != null && !BackendServer.lastSmsCode(phone).equals(before), 5000);
        ((EditText) login.findViewById(R.id.verifyCodeEditText)).setText(BackendServer.lastSmsCode(phone));
        tap(login.findViewById(R.id.loginButton));
        // A successful login shows up as the app asking to start its next activity. settle at the
        // end follows that start and any others.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        // The boot loads of relations, classes and the current school, which no screen starts yet.
        List<Object> done = new ArrayList<>();
        // concatWith starts the school load only after the user load completes. done then holds
        // either the first error or "ok", and only "ok" as its first entry lets the login
        // continue.
        UserService.THIS.getInitUserNew().concatWith(UserService.THIS.getInitSchoolDataNew())
                .subscribe(x -> { }, done::add, () -> done.add("ok"));
        assertTrue(until(() -> !done.isEmpty(), 10000));
        assertEquals("ok", done.get(0));
        return settle(login);
    }

    /** A tap after the app's fast-click window. */
    public static void tap(View view) throws Exception {
        // Sleeping before the click spaces two helper taps in a row at least 550 ms apart. The 200
        // ms idle afterwards lets the click's handlers and any posted work run.
        Thread.sleep(550);
        view.performClick();
        idle(200);
    }

    /** Starts the activity an implicit intent (an app URI) resolves to, as Android would. */
    public static Activity followView() throws Exception {
        // getNextStartedActivity removes the intent from the started queue, so the same start is
        // never followed twice.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        // An implicit intent carries no component. The package manager resolves it from its data,
        // and the class found is set on the intent so that start can build that activity.
        if (next.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            assertNotNull("no activity for " + next.getData(), info);
            next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    /** The view under root whose text is the given one. */
    public static View findText(View root, String text) {
        // The search is depth-first and matches the whole text exactly. The first hit in child
        // order wins, and null means no view matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under root of the given type. */
    public static View find(View root, Class<?> type) {
        // Same depth-first order as findText; isInstance also matches subclasses of the given
        // type.
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the list shows a row with the text, laying every row out as on a screen tall enough for all. */
    public static boolean shows(RecyclerView list, String text) throws Exception {
        // A RecyclerView binds only the rows it lays out. Measuring it 20000 px tall on every poll
        // gets rows beyond a normal screen bound, and each retry picks up data that has arrived
        // since the last one.
        return until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return findText(list, text) != null;
        }, 10000);
    }

    /** Taps the list row holding the text, waiting for it to be shown. */
    public static void tapRow(RecyclerView list, String text) throws Exception {
        assertTrue(text, shows(list, text));
        View row = findText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        tap(row);
    }

    /** Lays the screen out at 1080x1920 (w360dp-h640dp-xxhdpi) and tells whether the view shows on it, taller than 0 px. */
    public static boolean onScreen(Activity screen, View view) {
        // Measuring and laying out the decor view first gives the view real bounds.
        // getGlobalVisibleRect is false when those bounds fall outside 1080x1920, and a rect of
        // zero height is refused as well.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Rect shown = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.height() > 0;
    }

    /** Opens an app of the parent's App tab, choosing the child when asked; returns the app's screen. */
    public static Activity openApp(Activity main, String app, String child) throws Exception {
        // Keeps the last ParentAppFragment among the added fragments; the assertion fails when the
        // main screen holds none.
        ParentAppFragment apps = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ParentAppFragment) apps = (ParentAppFragment) f;
        }
        assertNotNull(apps);
        // Child 1 of the first CommonTabLayout found in the window is taken as the App tab.
        tap(((ViewGroup) find(main.getWindow().getDecorView(), CommonTabLayout.class)).getChildAt(1));
        tapRow((RecyclerView) apps.requireView().findViewById(R.id.appRvList), app);
        // An app that needs a child starts a chooser screen first. The app's own screen is then
        // started by an implicit intent, which followView resolves.
        if (child != null) {
            Activity chooser = followStartedActivity();
            tapRow((RecyclerView) chooser.findViewById(R.id.childrenChooseRvList), child);
        }
        return followView();
    }

    private static void confirmDialog() throws Exception {
        // Takes the newest dialog, so this must be called right after the tap that opened the
        // confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.etu_alert_tv_positive));
    }

    private static void pickTime(FragmentActivity activity, int field) throws Exception {
        tap(activity.findViewById(field));
        // Tapping the date field shows the picker fragment under the tag AbsenceCreate, and
        // tapping its OK text accepts the time the picker shows.
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("AbsenceCreate");
        tap(findText(picker.requireView(), activity.getString(R.string.ok)));
    }

    @Test
    public void parentAsksLeaveFromAppTabAndCancelsIt() throws Exception {
        Activity create = openApp(login("13800000001"), "Leave", "Wang Xiaoming(Wang Xiaoming)");
        assertTrue(create instanceof AbsenceCreateActivity);
        TextView hint = create.findViewById(R.id.affairHint);
        // The create screen loads the school's affair-leave limit into this hint, and the value
        // expected here is 22.5.
        assertTrue(until(() -> hint.getText().toString().contains("22.5"), 5000));
        tap(create.findViewById(R.id.affair_personal));
        pickTime((FragmentActivity) create, R.id.endDateText);
        ((EditText) create.findViewById(R.id.reasonText)).setText("Family trip");
        tap(create.findViewById(R.id.submitButton));
        // The history screen is started only after the submit returns. By then the stored row and
        // one notification with action add_absence must exist.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        // Only rows of user 3 are counted, because other tests insert rows for user 4 into the
        // same server.
        List<JsonObject> stored = server.rows("absences", a -> a.get("user").getAsInt() == 3);
        assertEquals(1, stored.size());
        assertEquals("personal", stored.get(0).get("sub_type").getAsString());
        assertEquals(3, stored.get(0).get("user").getAsInt());
        assertEquals(1, server.rows("notifications", n -> "add_absence".equals(n.get("action").getAsString())).size());

        Activity history = followStartedActivity();
        assertTrue(history instanceof AbsenceParentHistoryListActivity);
        RecyclerView list = history.findViewById(R.id.absenceHistoryList);
        assertTrue(until(() -> findText(list, "Family trip") != null, 5000));
        tap(list.findViewById(R.id.cancelAbsence));
        confirmDialog();
        // Polls the stored row itself: cancelling through the row's button and the confirmation
        // dialog must give it canceled_at and the status canceled.
        assertTrue(until(() -> stored.get(0).has("canceled_at"), 5000));
        assertEquals("canceled", stored.get(0).get("status").getAsString());
    }

    /** Signs the teacher in and switches to the teacher side of school 1, as choosing the school does. */
    public static Activity teacherMain() throws Exception {
        // Switches to the TEACHER role for school 1 through LetuUtils, and settle follows whatever
        // screen that switch starts.
        Activity main = login("13800000002");
        LetuUtils.switchAppRole(main, "TEACHER", 1);
        return settle(main);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void teacherApprovesPendingLeaveFromMessageTab() throws Exception {
        // A pending sick leave of user 4, inserted before login so that the message tab counts it.
        JsonObject absence = server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "sick", "sub_type", "",
                "begin_at", BackendServer.time(System.currentTimeMillis()), "end_at", BackendServer.time(System.currentTimeMillis() + 86400000L),
                "reason", "Fever", "status", "pending", "obj_label", "normal", "obj_id", "", "created_by", 1));
        Activity main = teacherMain();
        assertTrue(main instanceof TeacherMainActivity);
        tap(((ViewGroup) find(main.getWindow().getDecorView(), CommonTabLayout.class)).getChildAt(2));
        TeacherMessageFragment messages = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherMessageFragment) messages = (TeacherMessageFragment) f;
        }
        ListView rows = messages.requireView().findViewById(R.id.list);
        // Row 1 of the message list is expected to be the pending-leave entry, whose text ends
        // with the count. "(1)" holds only if no earlier test left another pending leave open.
        assertTrue(until(() -> rows.getAdapter().getItem(1).toString().endsWith("(1)"), 5000));
        // Clicks row 1 by position and id, which starts the pending-leave screen that the next
        // line follows.
        rows.performItemClick(null, 1, 1);
        Activity pending = followStartedActivity();
        assertTrue(pending instanceof TeacherMessageAbsenceActivity);
        RecyclerView list = (RecyclerView) find(pending.getWindow().getDecorView(), RecyclerView.class);
        // Tapping the row must bring up its approve button. The button and the reason must both
        // lie within a 1080x1920 screen, not just exist in the list.
        tapRow(list, "Fever");
        View approve = list.findViewById(R.id.absent_tv_approve);
        assertTrue(onScreen(pending, findText(list, "Fever")));
        assertTrue(onScreen(pending, approve));
        tap(approve);
        // Approval is checked on the server row: the status becomes approved with reviewer id 2,
        // and exactly one approve_absence notification goes to subscriber 1, who created the
        // leave.
        assertTrue(until(() -> "approved".equals(absence.get("status").getAsString()), 5000));
        assertEquals(2, absence.get("reviewed_by").getAsInt());
        assertEquals(1, server.rows("notifications", n -> n.get("subscriber_id").getAsInt() == 1
                && "approve_absence".equals(n.get("action").getAsString())).size());
    }

    @Test
    public void parentCancelsApprovedLeaveFromItsDetailPage() throws Exception {
        // An approved affair leave starting tomorrow, opened directly on its detail page by id
        // instead of through a list.
        JsonObject absence = server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "affair", "sub_type", "family",
                "begin_at", BackendServer.time(System.currentTimeMillis() + 86400000L), "end_at", BackendServer.time(System.currentTimeMillis() + 2 * 86400000L),
                "reason", "Wedding", "status", "approved", "obj_label", "normal", "obj_id", "", "created_by", 1, "reviewed_by", 2,
                "reviewed_at", BackendServer.now()));
        Activity main = login("13800000001");
        // The page a tapped leave notification or push opens.
        Activity detail = start(AbsenceDetailActivity.class,
                AbsenceDetailActivity.Companion.getOpenAbsenceDetailActivityIntent(main, absence.get("id").getAsInt()));
        TextView status = detail.findViewById(R.id.absenceStatus);
        // Waits for the loaded status label. A parent must not see the approve button, and after
        // cancel and confirm, both the label and the server row must read canceled, with the
        // cancel button hidden.
        assertTrue(until(() -> detail.getString(R.string.absence_detail_status_approved).equals(status.getText().toString()), 5000));
        assertEquals("Wedding", ((TextView) detail.findViewById(R.id.info4Content)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btnApprove).getVisibility());
        tap(detail.findViewById(R.id.btnCancel));
        confirmDialog();
        assertTrue(until(() -> detail.getString(R.string.absence_detail_status_canceled).equals(status.getText().toString()), 5000));
        assertEquals("canceled", absence.get("status").getAsString());
        assertEquals(View.GONE, detail.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void teacherSeesTheParentWhoAskedTheLeaveOnItsDetailPage() throws Exception {
        long now = System.currentTimeMillis(), day = 86400000L;
        // A leave 20 days in the past, so it shows in no pending list. Its detail timeline must
        // show the submit line formatted with the asking parent's display name.
        JsonObject absence = server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "sick", "sub_type", "",
                "begin_at", BackendServer.time(now - 20 * day), "end_at", BackendServer.time(now - 19 * day), "reason", "Cough", "status", "approved",
                "obj_label", "normal", "obj_id", "", "created_by", 1, "reviewed_by", 2, "reviewed_at", BackendServer.now()));
        Activity main = teacherMain();
        Activity detail = start(AbsenceDetailActivity.class,
                AbsenceDetailActivity.Companion.getOpenAbsenceDetailActivityIntent(main, absence.get("id").getAsInt()));
        String submitted = detail.getString(R.string.absence_detail_submit_absence, "Wang Fang(Mother)");
        assertTrue(until(() -> findText(detail.findViewById(R.id.timelineContainer), submitted) != null, 5000));
    }

    @Test
    public void leaveOverlappingAnotherOrOverTheAffairLimitIsRefused() throws Exception {
        long now = System.currentTimeMillis(), day = 86400000L;
        // An approved sick leave running from yesterday to three days ahead, so the new leave
        // overlaps it and the first submit gets the already-applied toast.
        JsonObject held = server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "sick", "sub_type", "",
                "begin_at", BackendServer.time(now - day), "end_at", BackendServer.time(now + 3 * day), "reason", "Flu", "status", "approved",
                "obj_label", "normal", "obj_id", "", "created_by", 1));
        // 24 hours of affair leave taken last week, over the school's 22.5.
        server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "affair", "sub_type", "personal",
                "begin_at", BackendServer.time(now - 9 * day), "end_at", BackendServer.time(now - 8 * day), "reason", "Trip", "status", "approved",
                "obj_label", "normal", "obj_id", "", "created_by", 1));
        Activity create = openApp(login("13800000001"), "Leave", "Wang Xiaohong(Wang Xiaohong)");
        tap(create.findViewById(R.id.affair_personal));
        pickTime((FragmentActivity) create, R.id.endDateText);
        ((EditText) create.findViewById(R.id.reasonText)).setText("Visit");
        tap(create.findViewById(R.id.submitButton));
        assertTrue(until(() -> create.getString(R.string.absence_create_already_apply).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Cancelling the held row in place lets the second submit pass the overlap check and reach
        // the affair limit, which the 24-hour row above has already passed.
        held.addProperty("status", "canceled");
        tap(create.findViewById(R.id.submitButton));
        assertTrue(until(() -> create.getString(R.string.absence_create_out_of_absence_duration).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither refused submit may store a row with the reason Visit.
        assertEquals(0, server.rows("absences", a -> "Visit".equals(a.get("reason").getAsString())).size());
    }

    @Test
    public void teacherSeesPendingLeaveOnTheAbsenceListScreen() throws Exception {
        JsonObject absence = server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "sick", "sub_type", "",
                "begin_at", BackendServer.time(System.currentTimeMillis()), "end_at", BackendServer.time(System.currentTimeMillis() + 86400000L),
                "reason", "Toothache", "status", "pending", "obj_label", "normal", "obj_id", "", "created_by", 1));
        // The activity teacherMain returns serves only as the context for the list screen's open
        // intent.
        Activity list = start(AbsenceTeacherListActivity.class, AbsenceTeacherListActivity.getOpenIntent(teacherMain()));
        assertTrue(shows((RecyclerView) list.findViewById(R.id.absentRvList), "Toothache"));
        // Closed again, so the message tab's pending count in the other cases stays as they expect.
        absence.addProperty("status", "canceled");
    }

    @Test
    public void teacherSeesDecidedLeaveOnTheAbsenceHistoryScreen() throws Exception {
        server.insert("absences", BackendServer.obj("user", 4, "user_id", 4, "school_id", 1, "type", "sick", "sub_type", "",
                "begin_at", BackendServer.time(System.currentTimeMillis() - 2 * 86400000L), "end_at", BackendServer.time(System.currentTimeMillis() - 86400000L),
                "reason", "Rash", "status", "approved", "obj_label", "normal", "obj_id", "", "created_by", 1, "reviewed_by", 2));
        // The approved leave ended yesterday, so it is expected on the history screen after the
        // teacher signs in.
        Activity history = start(AbsenceTeacherHistoryListActivity.class, new Intent(teacherMain(), AbsenceTeacherHistoryListActivity.class));
        assertTrue(shows((RecyclerView) history.findViewById(R.id.absentRvList), "Rash"));
    }
}
