/*
 * Opens two parent app-tab entries, lesson hours and class info, against rows seeded on the stub
 * server, and checks the figures and class names they show. The seeded data gives 20 hours bought
 * and 1 used, so 19 should be shown. The second test adds a half-period finished booking for the
 * child with id 3. It deletes the booking in a finally block so later tests see only the seeded
 * rows.
 */
package com.altavio.modules.view.common.lesson;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.lesson.activity.LessonResidueHourActivity;
import com.altavio.modules.view.parent.classinfo.activity.ChildrenClassInfoActivity;

import com.google.gson.JsonObject;

import org.junit.Test;

import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.openApp;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static org.junit.Assert.assertTrue;
import static stub.server.BackendServer.obj;

public class CampusTest extends AppTestBase {

    @Test
    public void parentOpensLessonHoursAndClassInfoFromAppTab() throws Exception {
        Activity main = login("13800000001");
        Activity hours = openApp(main, "Lesson hours", "Wang Xiaoming(Wang Xiaoming)");
        assertTrue(hours instanceof LessonResidueHourActivity);
        // 20 hours bought, 1 used by a finished booking.
        assertTrue(shows(hours.findViewById(R.id.lessonRvResidue), "19"));

        Activity classes = openApp(main, "Class info", null);
        assertTrue(classes instanceof ChildrenClassInfoActivity);
        RecyclerView list = classes.findViewById(R.id.classInfoRvList);
        assertTrue(shows(list, "Sunflower Class"));
        assertTrue(shows(list, "Rainbow Class"));
    }

    @Test
    public void lessonHoursListShowsAHalfPeriodDeduction() throws Exception {
        // cost_period 0.5 on a finished booking must appear in the list as the deduction "- 0.5".
        JsonObject booking = server.insert("bookings", obj("student_id", 3, "school_id", 1, "lesson_id", 1, "cost_period", 0.5,
                "class_name", "Sunflower Class", "status", "booked", "finished", true));
        try {
            Activity main = login("13800000001");
            Activity hours = openApp(main, "Lesson hours", "Wang Xiaoming(Wang Xiaoming)");
            assertTrue(shows(hours.findViewById(R.id.lessonRvResidue), "- 0.5"));
        } finally {
            // The booking is removed by the id the server assigned when it was inserted.
            server.delete("bookings", booking.get("id").getAsInt());
        }
    }
}
