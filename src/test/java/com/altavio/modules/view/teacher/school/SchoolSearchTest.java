/*
 * Covers school search for a signed-in teacher. Results mark schools the teacher already belongs
 * to, and picking another school leads through its info page and an application with a reason. A
 * second test checks that clearing the keyword keeps a late reply from filling the list. A third
 * checks that the join info screen closes when it is given no school. Screens are chained by
 * followStartedActivity, and the application is checked in the stub server's
 * join_school_applications rows.
 */
package com.altavio.modules.view.teacher.school;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.teacher.school.activity.JoinSchoolApplicationActivity;
import com.altavio.modules.view.teacher.school.activity.SchoolJoinInfoActivity;
import com.altavio.modules.view.teacher.school.activity.SchoolSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static com.altavio.receiver.JPushMessageReceiverTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SchoolSearchTest extends AppTestBase {

    @Test
    public void searchMarksJoinedSchoolsAndOpensAnotherToJoin() throws Exception {
        signIn("13800000002", "TEACHER");
        Activity search = settle(start(SchoolSearchActivity.class, null));
        RecyclerView list = search.findViewById(R.id.schoolList);
        ((EditText) search.findViewById(R.id.etSearch)).setText("sunflower");
        assertTrue(shows(list, "Sunflower Kindergarten"));
        View row = findText(list, "Sunflower Kindergarten");
        while (row.getParent() != list) row = (View) row.getParent();
        // The teacher already belongs to Sunflower Kindergarten, so its row carries the joined
        // mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivInSchool).getVisibility());
        ((EditText) search.findViewById(R.id.etSearch)).setText("maple");
        assertTrue(shows(list, "Maple Primary School"));
        // A new keyword replaces the earlier results instead of adding to them.
        assertTrue(findText(list, "Sunflower Kindergarten") == null);
        tapRow(list, "Maple Primary School");
        Activity info = followStartedActivity();
        assertTrue(info instanceof SchoolJoinInfoActivity);
        tap(info.findViewById(R.id.joinSchoolBtn));
        Activity apply = followStartedActivity();
        assertTrue(apply instanceof JoinSchoolApplicationActivity);
        tap(apply.findViewById(R.id.joinBtn));
        // The join button opens a dialog that asks for a reason.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etu_alert_reason_et_input)).setText("Art teacher");
        tap(dialog.findViewById(R.id.etu_alert_tv_positive));
        assertTrue(until(apply::isFinishing, 5000));
        // On success, both the application screen and the info screen beneath it close.
        assertTrue(info.isFinishing());
        // The reason typed in the dialog must reach the server on the school 2 application.
        assertEquals("Art teacher", server.rows("join_school_applications", a -> a.get("school_id").getAsInt() == 2).get(0).get("reason").getAsString());
    }

    @Test
    public void keywordClearedBeforeTheReplyLeavesTheListEmpty() throws Exception {
        signIn("13800000002", "TEACHER");
        Activity search = settle(start(SchoolSearchActivity.class, null));
        RecyclerView list = search.findViewById(R.id.schoolList);
        ((EditText) search.findViewById(R.id.etSearch)).setText("sunflower");
        // Clears the keyword before the search reply has been handled.
        tap(search.findViewById(R.id.deleteBtn));
        // Waits long enough for the earlier search's reply to arrive, so the test can check that
        // the reply is dropped.
        idle(1500);
        assertNull(findText(list, "Sunflower Kindergarten"));
    }

    @Test
    public void joinInfoWithoutASchoolClosesWithoutCrashing() throws Exception {
        signIn("13800000002", "TEACHER");
        Activity search = settle(start(SchoolSearchActivity.class, null));
        // Passing a null school must not crash. The screen finishes at once, as asserted below.
        SchoolJoinInfoActivity.Companion.openSchoolJoinInfoActivity(search, null);
        Activity info = followStartedActivity();
        assertTrue(info instanceof SchoolJoinInfoActivity);
        assertTrue(info.isFinishing());
    }
}
