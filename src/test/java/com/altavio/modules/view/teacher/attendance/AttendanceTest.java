/*
 * Robolectric tests of the teacher's attendance app. They cover marking an unarrived child,
 * checking cards in and out on the scanner screens, and opening a child's records from a class-day
 * page. Before each test `clearDay` empties `dailystates`, so each test seeds the rows it needs
 * and counts only the rows it or the app writes. `openAttendance` opens the app by its view intent
 * and waits for its tabs, `menu` opens a toolbar screen, and `openClassDay` moves the pager and
 * returns the fragment of the page that is showing.
 */
package com.altavio.modules.view.teacher.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.teacher.attendance.activity.AttendanceActivity;
import com.altavio.modules.view.teacher.attendance.activity.AttendanceDetailActivity;
import com.altavio.modules.view.teacher.attendance.activity.SignInActivity;
import com.altavio.modules.view.teacher.attendance.activity.SignOutActivity;
import com.altavio.modules.view.teacher.attendance.adapter.UnArrivedChildAdapter;
import com.altavio.modules.view.teacher.attendance.fragment.DailyStateChildFragment;
import com.altavio.modules.view.teacher.attendance.fragment.UnArrivedChildFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.BackendServer;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.followView;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static com.altavio.modules.view.common.absence.AbsenceTest.teacherMain;
import static com.altavio.modules.view.parent.scan.ScanTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceTest extends AppTestBase {

    /** Each test starts from a day with no check-ins. */
    @Before
    public void clearDay() {
        // Empties the whole stub table, so the count assertions below see no rows left over from
        // other tests.
        server.table("dailystates").clear();
    }

    /** The teacher's attendance app, opened by its URI as the teacher app grid does. */
    static AttendanceActivity openAttendance() throws Exception {
        Activity main = teacherMain();
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("santu://teacher/attendance/")));
        AttendanceActivity attendance = (AttendanceActivity) followView();
        TabLayout tabs = attendance.findViewById(R.id.attendance_tl_tab);
        // Waits until the tabs are built: the unarrived tab plus one tab for each of the two
        // classes in the stub data.
        assertTrue(until(() -> tabs.getTabCount() == 3, 5000));
        return attendance;
    }

    /** Picks the scanner screen from the attendance toolbar menu. */
    static Activity menu(AttendanceActivity attendance, int title) throws Exception {
        // Unlike the other menu helpers in these tests, this one does not wait out the fast-click
        // window first. It performs every item titled with the string resource, then returns the
        // screen that was started.
        MenuBuilder menu = (MenuBuilder) ((Toolbar) find(attendance.getWindow().getDecorView(), Toolbar.class)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (attendance.getString(title).equals(item.getTitle().toString())) menu.performItemAction(item, 0);
        }
        return followStartedActivity();
    }

    @Test
    public void teacherMissChecksAChildNotArrivedToday() throws Exception {
        AttendanceActivity attendance = openAttendance();
        TabLayout tabs = attendance.findViewById(R.id.attendance_tl_tab);
        // Tab 0 is the unarrived list, followed by the classes in order.
        assertEquals(attendance.getString(R.string.title_attendance_unarrived), tabs.getTabAt(0).getText().toString());
        assertEquals("Rainbow Class", tabs.getTabAt(1).getText().toString());
        assertEquals("Sunflower Class", tabs.getTabAt(2).getText().toString());
        UnArrivedChildFragment unarrived = null;
        // Takes the last `UnArrivedChildFragment` among the activity's top-level fragments.
        for (Fragment f : ((FragmentActivity) attendance).getSupportFragmentManager().getFragments()) {
            if (f instanceof UnArrivedChildFragment) unarrived = (UnArrivedChildFragment) f;
        }
        RecyclerView list = unarrived.requireView().findViewById(R.id.recyclerView);
        assertTrue(shows(list, "Wang Xiaohong"));
        // Selects a child row first, because the miss-check button acts on the selected children.
        tapRow(list, "Wang Xiaoming");
        tap(unarrived.requireView().findViewById(R.id.missSign));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog with its positive button keeps its default choice.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one `miss_checkin` row must be written for user 3, the tapped child.
        assertTrue(until(() -> server.rows("dailystates", d -> d.get("user").getAsInt() == 3
                && "miss_checkin".equals(d.get("type").getAsString())).size() == 1, 5000));
        // The list reloads and keeps only the child still missing.
        assertTrue(until(() -> !((UnArrivedChildAdapter) list.getAdapter()).getData().contains(3), 5000));
        assertTrue(shows(list, "Wang Xiaohong"));
    }

    @Test
    public void teacherChecksCardsInAndOut() throws Exception {
        // Grants the camera permission up front so the scanner screens find it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AttendanceActivity attendance = openAttendance();
        Activity signIn = menu(attendance, R.string.sign_in);
        assertTrue(signIn instanceof SignInActivity);
        scan(signIn, "100003");
        RecyclerView list = signIn.findViewById(R.id.sign_rv_list);
        assertTrue(shows(list, "Wang Xiaoming"));
        // Code 100003 belongs to user 3, and one scan writes exactly one check-in.
        assertEquals(1, server.rows("dailystates", d -> d.get("user").getAsInt() == 3 && "checkin".equals(d.get("type").getAsString())).size());
        // Decoding pauses a second after each card, then the scan view restarts; a card read again within a minute is not sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(signIn, "100003");
        idle(500);
        // The total check-in count is still 1, so the repeated card was not sent.
        assertEquals(1, server.rows("dailystates", d -> "checkin".equals(d.get("type").getAsString())).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(signIn, "999999");
        // An unknown code must raise the expected toast, which is polled because it appears after
        // the request returns.
        assertTrue(until(() -> ShadowToast.getLatestToast() != null && "卡片不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The unknown code adds no row to the signed list.
        assertEquals(1, list.getAdapter().getItemCount());

        Activity signOut = menu(attendance, R.string.sign_out);
        assertTrue(signOut instanceof SignOutActivity);
        scan(signOut, "100003");
        assertTrue(shows(signOut.findViewById(R.id.sign_rv_list), "Wang Xiaoming"));
        // Sign-out writes a separate checkout row for the same child.
        assertEquals(1, server.rows("dailystates", d -> d.get("user").getAsInt() == 3 && "checkout".equals(d.get("type").getAsString())).size());
    }

    @Test
    public void teacherSeesAClassDayAndAChildsRecords() throws Exception {
        // Seeds a normal check-in for user 3 with the card code and the current time.
        server.insert("dailystates", BackendServer.obj("user", 3, "user_id", 3, "school_id", 1, "category", "dailystate", "type", "checkin",
                "status", "normal", "code", "100003", "created_by", 2, "operate_at", BackendServer.now()));
        DailyStateChildFragment day = openClassDay();
        RecyclerView list = day.requireView().findViewById(R.id.daily_state_rv_list);
        // Selects the child and then taps the detail icon, which opens that child's records.
        tapRow(list, "Wang Xiaoming");
        tap(day.requireView().findViewById(R.id.iv_detail));
        Activity detail = followStartedActivity();
        assertTrue(detail instanceof AttendanceDetailActivity);
        // Waits until the check-in text, formatted with the child's name, appears on the detail
        // screen.
        assertTrue(until(() -> findText(detail.getWindow().getDecorView(), detail.getString(R.string.attendance_check_in_content, "Wang Xiaoming")) != null, 5000));
    }

    @Test
    public void childsRecordsShowAnAbsenceThatHasNoStatus() throws Exception {
        // The absence row has no `status` field, which is the case this test covers.
        server.insert("dailystates", BackendServer.obj("user", 3, "user_id", 3, "school_id", 1, "category", "absence", "type", "sick",
                "begin_at", BackendServer.now(), "end_at", BackendServer.now(), "created_by", 1));
        DailyStateChildFragment day = openClassDay();
        tapRow(day.requireView().findViewById(R.id.daily_state_rv_list), "Wang Xiaoming");
        tap(day.requireView().findViewById(R.id.iv_detail));
        Activity detail = followStartedActivity();
        assertTrue(until(() -> findText(detail.getWindow().getDecorView(), detail.getString(R.string.attendance_absence_sick)) != null, 5000));
    }

    /** Opens attendance on its class-day page and returns that page's fragment. */
    private DailyStateChildFragment openClassDay() throws Exception {
        AttendanceActivity attendance = openAttendance();
        ((ViewPager) attendance.findViewById(R.id.attendance_vp_pager)).setCurrentItem(2);
        // Gives the pager 300 ms of looper time to attach and resume the page.
        idle(300);
        DailyStateChildFragment day = null;
        for (Fragment f : ((FragmentActivity) attendance).getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive, so several day fragments can exist at
            // once. Only the one that is resumed and user-visible is the current page. The method
            // returns null if none qualifies.
            if (f instanceof DailyStateChildFragment && f.isResumed() && f.getUserVisibleHint()) day = (DailyStateChildFragment) f;
        }
        return day;
    }
}
