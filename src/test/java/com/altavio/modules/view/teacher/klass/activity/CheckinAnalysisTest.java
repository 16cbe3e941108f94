/*
 * Test that opens the class check-in/out analysis from the class info menu, then a student's
 * analysis through the student picker and its search box. `menu` fires a toolbar entry and follows
 * the screen it starts, and `page` waits until that screen's WebView has loaded a URL. The URL
 * suffix and the extra HTTP headers are read back through the WebView's Robolectric shadow.
 */
package com.altavio.modules.view.teacher.klass.activity;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;

import org.junit.Test;

import java.util.Map;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public class CheckinAnalysisTest extends AppTestBase {

    /** Picks the toolbar menu entry with the title, after the app's fast-click window; returns the screen it opens. */
    private static Activity menu(Activity activity, int title) throws Exception {
        Thread.sleep(550);
        MenuBuilder menu = (MenuBuilder) ((Toolbar) find(activity.getWindow().getDecorView(), Toolbar.class)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity.getString(title).equals(item.getTitle().toString())) menu.performItemAction(item, 0);
        }
        return followStartedActivity();
    }

    /**
     * Polls for up to 5 s for a WebView anywhere in the window that has loaded a URL, then returns
     * it.
     */
    private static WebView page(Activity activity) throws Exception {
        assertTrue(until(() -> find(activity.getWindow().getDecorView(), WebView.class) != null
                && shadowOf((WebView) find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl() != null, 5000));
        return (WebView) find(activity.getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void teacherOpensClassThenStudentCheckinAnalysis() throws Exception {
        // Adds a member with user 4 to class 1 in the stub data before the teacher logs in.
        server.row("classes", 1).getAsJsonArray("members").add(obj("id", 91, "user", 4, "roles", list(2)));
        Activity main = KlassMembersTest.teacherWithMembers();
        // `start` is on the Kotlin companion object of `KlassInfoActivity`.
        KlassInfoActivity.Companion.start(main, 1);
        Activity info = followStartedActivity();
        Activity klass = menu(info, R.string.menu_class_check_in_out_analysis);
        assertTrue(klass instanceof KlassCheckinoutAnalysisActivity);
        WebView web = page(klass);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h/analysis-checkinout/classes/"));
        // The page receives the class and school ids as extra headers passed with the load, both 1
        // here.
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("classid"));
        assertEquals("1", headers.get("schoolid"));
        assertEquals(klass.getString(R.string.title_class_check_in_out_analysis), ((Toolbar) find(klass.getWindow().getDecorView(), Toolbar.class)).getTitle().toString());

        Activity select = menu(klass, R.string.menu_choose_student);
        assertTrue(select instanceof StudentSelectActivity);
        RecyclerView list = select.findViewById(R.id.recyclerView);
        assertTrue(shows(list, "Wang Xiaohong (Wang Xiaohong)"));
        ((EditText) select.findViewById(R.id.studentSearch)).setText("nobody");
        assertEquals(View.VISIBLE, select.findViewById(R.id.noStudents).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        ((EditText) select.findViewById(R.id.studentSearch)).setText("xiaoming");
        assertTrue(shows(list, "Wang Xiaoming (Wang Xiaoming)"));
        assertNull(findText(list, "Wang Xiaohong (Wang Xiaohong)"));
        tapRow(list, "Wang Xiaoming (Wang Xiaoming)");
        Activity student = followStartedActivity();
        assertTrue(student instanceof StudentCheckinoutAnalysisActivity);
        web = page(student);
        // The student page URL and its `userid` header both carry user id 3, and the toolbar title
        // is the child's name.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h/analysis-checkinout/3/"));
        assertEquals("3", shadowOf(web).getLastAdditionalHttpHeaders().get("userid"));
        assertEquals("Wang Xiaoming", ((Toolbar) find(student.getWindow().getDecorView(), Toolbar.class)).getTitle().toString());
    }
}
