/*
 * Walks a teacher from the main screen to the semester settings and checks the save path. Tapping
 * the tab at index 3 of the CommonTabLayout brings up the mine fragment, whose setting entry opens
 * the settings activity, whose semester row opens SemesterSettingActivity. The test waits for the
 * loaded semester name to appear in a disabled field. It then saves an end day earlier than the
 * begin day and expects an error toast with the server row unchanged. Finally it saves a valid end
 * day and expects the screen to finish and the row to hold the new value.
 */
package com.altavio.modules.view.teacher.semester;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altavio.AppTestBase;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.teacher.mine.activity.MineTeacherSettingActivity;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.altavio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SemesterSettingTest extends AppTestBase {

    @Test
    public void teacherSetsTheSemesterFromSettings() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        // Child index 3 is the fourth tab, tapped before the fragment list is scanned, so
        // MineTeacherFragment must be attached by then; if it is not, mine stays null and
        // requireView below throws.
        tap(((ViewGroup) find(main.getWindow().getDecorView(), CommonTabLayout.class)).getChildAt(3));
        Fragment mine = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTeacherFragment) mine = f;
        }
        tap(mine.requireView().findViewById(R.id.mineTeacherTvSetting));
        Activity settings = followStartedActivity();
        assertTrue(settings instanceof MineTeacherSettingActivity);
        tap(settings.findViewById(R.id.mineTeacherSettingLlSemester));
        SemesterSettingActivity semester = (SemesterSettingActivity) followStartedActivity();
        EditText name = semester.findViewById(R.id.semesterNameET);
        assertTrue(until(() -> "Autumn term".equals(name.getText().toString()), 5000));
        assertTrue(!name.isEnabled());

        // The end day is set on the activity's semester object directly rather than through a
        // widget, so only the save and validation path behind doneTV is exercised.
        semester.getMSemester().setEnd_day("1999-12-31");
        tap(semester.findViewById(R.id.doneTV));
        assertTrue(until(() -> "The semester's end day is before its begin day".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertEquals("2099-12-31", server.row("semesters", 1).get("end_day").getAsString());

        semester.getMSemester().setEnd_day("2099-06-30");
        tap(semester.findViewById(R.id.doneTV));
        assertTrue(until(semester::isFinishing, 5000));
        assertEquals("2099-06-30", server.row("semesters", 1).get("end_day").getAsString());
    }
}
