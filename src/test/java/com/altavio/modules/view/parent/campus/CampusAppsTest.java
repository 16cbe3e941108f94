/*
 * Robolectric tests that open campus apps for parents and teachers. They check which activity
 * opens, the URL each web page loads, the extra HTTP headers sent with it, and native screens
 * reached through the page's bridge calls. Parents reach apps through the AbsenceTest helpers
 * login and openApp; teachers reach them by view URIs through teacherApp. The helpers page and
 * headers read the WebView's Robolectric shadow.
 */
package com.altavio.modules.view.parent.campus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.lesson.activity.LessonAttendanceActivity;
import com.altavio.modules.view.common.lesson.activity.LessonInfoActivity;
import com.altavio.modules.view.common.lesson.activity.LessonOrderRecordActivity;
import com.altavio.modules.view.common.lesson.activity.LessonTableWithTeacherActivity;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.modules.view.parent.app.activity.AppHybridActivity;
import com.altavio.modules.view.parent.campus.activity.CampusAttendanceActivity;
import com.altavio.modules.view.parent.campus.activity.CampusCalendarActivity;
import com.altavio.modules.view.parent.campus.activity.CampusRecipeActivity;
import com.altavio.modules.view.parent.campus.activity.CampusReservationActivity;
import com.altavio.modules.view.parent.campus.activity.CampusReserveClassDetailActivity;
import com.altavio.modules.view.parent.campus.activity.CampusTableActivity;
import com.altavio.modules.view.parent.mine.fragment.MineFragment;
import com.altavio.modules.view.teacher.calendar.activity.TeacherCalendarActivity;
import com.altavio.modules.view.teacher.recipe.activity.TeacherRecipeActivity;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Test;

import java.util.Map;

import stub.server.BackendServer;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.followView;
import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.openApp;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.teacherMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampusAppsTest extends AppTestBase {
    /**
     * Label of the child to pick in apps that ask for one; apps that don't ask get null.
     */
    private static final String CHILD = "Wang Xiaoming(Wang Xiaoming)";

    /** The web view of the screen's page once it has been asked to load. */
    private static WebView page(Activity activity) throws Exception {
        // The WebView is looked up again on each poll, since it may be added after the activity
        // starts; the wait ends once a load has been requested.
        assertTrue(until(() -> find(activity.getWindow().getDecorView(), WebView.class) != null
                && shadowOf((WebView) find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl() != null, 5000));
        return (WebView) find(activity.getWindow().getDecorView(), WebView.class);
    }

    private static Map<String, String> headers(WebView web) {
        // Only the headers passed with the most recent loadUrl call.
        return shadowOf(web).getLastAdditionalHttpHeaders();
    }

    @Test
    public void parentOpensCheckinPageAndMenuFromAppTab() throws Exception {
        Activity main = login("13800000001");
        Activity attendance = openApp(main, "Attendance", CHILD);
        assertTrue(attendance instanceof CampusAttendanceActivity);
        WebView web = page(attendance);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h/analysis-checkinout/3/"));
        // The attendance page receives child id 3 as UserId and school 1 as SchoolId.
        assertEquals("3", headers(web).get("UserId"));
        assertEquals("1", headers(web).get("SchoolId"));

        Activity recipe = openApp(main, "Menu", null);
        assertTrue(recipe instanceof CampusRecipeActivity);
        web = page(recipe);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h/cookbook/"));
        // The menu page uses lowercase hyphenated header names and the cached auth token.
        assertEquals("1", headers(web).get("school-id"));
        assertEquals(UserCache.THIS.getToken(), headers(web).get("auth-token"));
    }

    @Test
    public void parentBooksFromTimetablePages() throws Exception {
        Activity table = openApp(login("13800000001"), "Timetable", CHILD);
        assertTrue(table instanceof CampusTableActivity);
        assertTrue(shadowOf(page(table)).getLastLoadedUrl().endsWith("/h/timetable/"));
        // Timetable pages opened by a parent are marked bookable.
        assertEquals("true", headers(page(table)).get("bookable"));
        // The page asks for the booking list through its NativeAPI bridge.
        ((CampusTableActivity) table).showBookingList("{\"header\":{\"child-id\":\"3\",\"school-id\":\"1\"}}");
        idle(300);
        Activity booking = followStartedActivity();
        assertTrue(booking instanceof CampusReservationActivity);
        WebView web = page(booking);
        assertEquals("3", headers(web).get("child-id"));
        ((CampusReservationActivity) booking).pushHybridView("{\"url\":\"https://app.campus.example/h/lesson/1/\",\"title\":\"Painting\",\"actionID\":\"a1\",\"header\":{\"child-id\":\"3\"}}");
        idle(300);
        Activity detail = followStartedActivity();
        assertTrue(detail instanceof CampusReserveClassDetailActivity);
        assertEquals("https://app.campus.example/h/lesson/1/", shadowOf(page(detail)).getLastLoadedUrl());
    }

    @Test
    public void parentSeesTodaysLessonAndFestivalInCalendar() throws Exception {
        // A festival dated today in MM-dd form makes the calendar list it alongside the lesson.
        server.insert("festivals", BackendServer.obj("school_id", 1, "title", "Sports Day", "date",
                new java.text.SimpleDateFormat("MM-dd", java.util.Locale.US).format(new java.util.Date()), "is_festival", true, "is_holiday", false));
        Activity calendar = openApp(login("13800000001"), "Calendar", CHILD);
        assertTrue(calendar instanceof CampusCalendarActivity);
        assertTrue(shows(calendar.findViewById(R.id.campus_calendar_rv_event), "Painting"));
        assertTrue(shows(calendar.findViewById(R.id.campus_calendar_rv_event), "Sports Day"));
    }

    /** A teacher app, opened by its URI as the teacher app grid does. */
    private static Activity teacherApp(Activity main, String path) throws Exception {
        // The intent is started from main and resolved by followView.
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("santu://teacher" + path)));
        return followView();
    }

    @Test
    public void teacherSeesTodaysLessonInCalendar() throws Exception {
        Activity calendar = teacherApp(teacherMain(), "/calendar/");
        assertTrue(calendar instanceof TeacherCalendarActivity);
        assertTrue(shows(calendar.findViewById(R.id.campus_calendar_rv_event), "Painting"));
    }

    @Test
    public void teacherOpensMenuAndTimetableLesson() throws Exception {
        Activity main = teacherMain();
        Activity recipe = teacherApp(main, "/recipe/");
        assertTrue(recipe instanceof TeacherRecipeActivity);
        assertTrue(shadowOf(page(recipe)).getLastLoadedUrl().endsWith("/h/cookbook/"));
        Activity table = teacherApp(main, "/time_table/");
        assertTrue(table instanceof LessonTableWithTeacherActivity);
        assertTrue(shadowOf(page(table)).getLastLoadedUrl().endsWith("/h/timetable/"));
        // The page opens a lesson through its NativeAPI bridge.
        ((LessonTableWithTeacherActivity) table).showLessonDetail("{\"lessonId\":1}");
        Activity lesson = followStartedActivity();
        assertTrue(lesson instanceof LessonInfoActivity);
        android.widget.TextView title = lesson.findViewById(R.id.lessonTitle);
        assertTrue(until(() -> "Painting".equals(title.getText().toString()), 5000));
        tap(lesson.findViewById(R.id.attendanceLayout));
        Activity students = followStartedActivity();
        assertTrue(students instanceof LessonAttendanceActivity);
        assertTrue(shows(students.findViewById(R.id.attendanceRecyclerView), "Wang Xiaoming"));
    }

    @Test
    public void parentSeesProfileAndPurchasesFromMeTab() throws Exception {
        Activity main = login("13800000001");
        View tabs = find(main.getWindow().getDecorView(), CommonTabLayout.class), tab = findText(tabs, main.getString(R.string.parent_tab_mine));
        while (tab.getParent() != tabs) tab = (View) tab.getParent();
        tap(tab);
        MineFragment mine = null;
        // Keeps the last MineFragment found; requireView fails below if there is none.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        View me = mine.requireView();
        assertTrue(until(() -> "Wang Fang".equals(((android.widget.TextView) me.findViewById(R.id.mineTvName)).getText().toString()), 5000));
        tap(me.findViewById(R.id.mineTvPayRecord));
        Activity records = followStartedActivity();
        assertTrue(records instanceof LessonOrderRecordActivity);
        RecyclerView list = records.findViewById(R.id.lessonRvOrderRecord);
        // Each row joins its label string and value with a single space.
        assertTrue(shows(list, records.getString(R.string.hint_order_number) + " C-0001"));
        assertTrue(shows(list, records.getString(R.string.hint_effective_time) + " 2024/09/01 - 2025/07/01"));
        assertTrue(shows(list, "Art course"));
    }

    @Test
    public void parentOpensHybridAppWithItsHeaders() throws Exception {
        Activity hybrid = openApp(login("13800000001"), "Library", null);
        assertTrue(hybrid instanceof AppHybridActivity);
        WebView web = page(hybrid);
        // A hybrid app loads its URL exactly and sends the cached token.
        assertEquals("https://app.campus.example/h/library/", shadowOf(web).getLastLoadedUrl());
        assertEquals(UserCache.THIS.getToken(), headers(web).get("auth-token"));
    }
}
