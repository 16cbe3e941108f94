/*
 * UI test of a teacher's search screen from start to finish. It builds a teacher session with
 * class members and opens the search activity from that screen. It submits a query through the
 * keyboard's search action, then checks that a matching record text and exactly one person row are
 * listed. Tapping that person must start the student detail screen.
 */
package com.altavio.modules.view.teacher.search;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.teacher.klass.activity.KlassMembersTest;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchActivity;
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity;

import org.junit.Test;

import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TeacherSearchTest extends AppTestBase {

    @Test
    public void teacherFindsRecordsAndPeopleAndOpensAStudent() throws Exception {
        Activity main = KlassMembersTest.teacherWithMembers();
        TeacherSearchActivity.openTeacherSearchActivity(main);
        Activity search = followStartedActivity();
        idle(600);
        EditText text = search.findViewById(R.id.search_et_text);
        text.setText("Xiaoming");
        // The query runs through the editor action, as the keyboard's search key would send it, so
        // the screen's action listener performs the search; setting the text alone is not what is
        // asserted.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.lv_list);
        assertTrue(shows(list, "Xiaoming built a sandcastle with his friends."));
        ViewGroup people = list.findViewById(R.id.person_content_ll);
        // Exactly one person row is expected for this query, so the tap below can target child 0
        // without ambiguity.
        assertEquals(1, people.getChildCount());
        tap(people.getChildAt(0));
        assertTrue(followStartedActivity() instanceof TeacherStudentDetailActivity);
    }
}
