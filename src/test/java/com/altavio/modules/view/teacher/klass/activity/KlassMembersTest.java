/*
 * Covers the class roster flows on the class info screen. These are adding a school student
 * through the invite sheet, opening a rostered student's archive, handing the class to another
 * teacher before quitting it, and listing a student's guardians. teacherWithMembers waits until
 * the school's member data is cached, because the roster and the add-student list are built from
 * it. The screens are started through their companion start methods and picked up with
 * followStartedActivity.
 */
package com.altavio.modules.view.teacher.klass.activity;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public class KlassMembersTest extends AppTestBase {

    /** The teacher's main screen once the school's members are cached. */
    public static Activity teacherWithMembers() throws Exception {
        // Other test classes also call this helper when a screen needs school members before it
        // opens.
        Activity main = AbsenceTest.teacherMain();
        assertTrue(until(() -> UserCache.THIS.getSchoolData() != null, 10000));
        return main;
    }

    private static KlassInfoActivity classInfo(int classId) throws Exception {
        Activity main = teacherWithMembers();
        KlassInfoActivity.Companion.start(main, classId);
        return (KlassInfoActivity) followStartedActivity();
    }

    @Test
    public void teacherAddsASchoolStudentFromTheInviteSheet() throws Exception {
        KlassInfoActivity info = classInfo(1);
        tap(info.findViewById(R.id.inviteStudent));
        // The invite sheet is a fragment added under the tag "invite". Its view exists only once
        // the tap has shown it.
        Fragment sheet = info.getSupportFragmentManager().findFragmentByTag("invite");
        tap(sheet.requireView().findViewById(R.id.addMemberView));
        KlassAddStudentActivity add = (KlassAddStudentActivity) followStartedActivity();
        RecyclerView list = add.findViewById(R.id.recyclerView);
        assertTrue(shows(list, "Wang Xiaohong"));
        // Wang Xiaoming is already on class 1's roster, so the add list shows only students who
        // are not yet members.
        assertNull(findText(list, "Wang Xiaoming"));
        View row = findText(list, "Wang Xiaohong");
        while (row.getParent() != list) row = (View) row.getParent();
        tap(row.findViewById(R.id.memberLayout));
        // A plain RoboMenuItem stands for the toolbar's confirm action and submits the selected
        // students.
        add.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(add::isFinishing, 5000));
        JsonArray members = server.row("classes", 1).getAsJsonArray("members");
        JsonObject added = members.get(members.size() - 1).getAsJsonObject();
        // The new member is appended last. It is user 4, who joins with role 2 as its first role.
        assertEquals(4, added.get("user").getAsInt());
        assertEquals(2, added.getAsJsonArray("roles").get(0).getAsInt());
        // The info screen that is still open must refresh its roster to include the new student.
        assertTrue(shows(info.findViewById(R.id.recyclerView), "Wang Xiaohong"));
    }

    @Test
    public void rosterStudentOpensTheStudentsArchive() throws Exception {
        KlassInfoActivity info = classInfo(1);
        tapRow(info.findViewById(R.id.recyclerView), "Wang Xiaoming");
        Activity detail = followStartedActivity();
        assertTrue(detail instanceof TeacherStudentDetailActivity);
        assertTrue(until(() -> detail.findViewById(R.id.studentArchiveRvList) != null, 5000));
        assertTrue(shows(detail.findViewById(R.id.studentArchiveRvList), "Likes drawing"));
    }

    @Test
    public void creatorHandsTheClassToAnotherTeacherThenQuitsIt() throws Exception {
        // Clones teacher 2's user row to make a second teacher. Removing the id and changing the
        // phone lets the insert assign a fresh id and keeps the mobile number from clashing.
        JsonObject zhang = server.row("users", 2).deepCopy();
        zhang.remove("id");
        zhang.addProperty("name", "Zhang Wei");
        zhang.addProperty("bind_mobilephone", "13800000005");
        int id = server.insert("users", zhang).get("id").getAsInt();
        // Adds the new user to class 2 as a teacher member with role 1, so the transfer list has
        // someone to hand the class to.
        server.row("classes", 2).getAsJsonArray("members").add(obj("id", 90, "user", id, "roles", list(1), "title", "Teacher", "character", "teacher"));
        KlassInfoActivity info = classInfo(2);
        KlassManageActivity.Companion.start(info, 2);
        KlassManageActivity manage = (KlassManageActivity) followStartedActivity();
        // Quit stays hidden while the teacher still owns class 2, so she has to transfer the class
        // first.
        assertEquals(View.GONE, manage.findViewById(R.id.classQuit).getVisibility());
        tap(manage.findViewById(R.id.classTransfer));
        Activity transfer = followStartedActivity();
        tapRow(transfer.findViewById(R.id.recyclerView), "Zhang Wei");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive));
        assertTrue(until(() -> server.row("classes", 2).get("created_by").getAsInt() == id, 5000));
        // The manage screen must reread ownership after the transfer and reveal the quit button
        // without being reopened.
        assertTrue(until(() -> manage.findViewById(R.id.classQuit).getVisibility() == View.VISIBLE, 5000));
        tap(manage.findViewById(R.id.classQuit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive));
        // The trailing comma in the pattern matches user 2 exactly. Without it, a member such as
        // user 23 would also match.
        assertTrue(until(() -> !server.row("classes", 2).toString().contains("\"user\":2,"), 5000));
        // After quitting, the app leaves the class screens and opens the class list.
        assertTrue(followStartedActivity() instanceof KlassManageListActivity);
    }

    @Test
    public void studentProfileListsTheGuardians() throws Exception {
        Activity main = teacherWithMembers();
        StudentDetailActivity.Companion.start(main, 3);
        Activity detail = followStartedActivity();
        // Guardians are labelled as the name followed by the relation in parentheses.
        assertTrue(shows(detail.findViewById(R.id.guardianRecyclerView), "Wang Fang(Mother)"));
    }
}
