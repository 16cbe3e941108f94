package com.altavio.modules.view.common.lesson;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.lesson.activity.LessonResidueHourActivity;
import com.altavio.modules.view.parent.classinfo.activity.ChildrenClassInfoActivity;

import org.junit.Test;

import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.openApp;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static org.junit.Assert.assertTrue;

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
}
