/*
 * Tests the two bulletin composers: a teacher sends a bulletin to parents of selected students,
 * sends a templated bulletin to all staff, and is stopped with a toast when the title or the
 * recipients are missing. The flows go from the teacher's create menu to a record-type list, then
 * to the composer, then to a recipient picker whose result the test relays back by hand, because
 * Robolectric does not route activity results between activities. Success is checked on the
 * server's "bulletins" and "notifications" tables.
 */
package com.altavio.modules.view.common.bulletin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.bulletin.activity.BulletinCreateForParentActivity;
import com.altavio.modules.view.common.bulletin.activity.BulletinCreateForTeacherActivity;
import com.altavio.modules.view.common.bulletin.activity.BulletinTemplateDetailActivity;
import com.altavio.modules.view.teacher.index.fragment.TeacherRecordTypeFragment;
import com.altavio.modules.view.teacher.user.activity.BulletinSelectStudentActivity;
import com.altavio.modules.view.teacher.user.activity.SelectTeacherActivity;
import com.altavio.receiver.JPushMessageReceiverTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BulletinCreateTest extends AppTestBase {

    @Test
    public void teacherSendsABulletinToTheParentsOfHerStudents() throws Exception {
        // Opens the create menu and takes the last TeacherRecordTypeFragment found among the main
        // screen's fragments; if none is present, types stays null and the next line fails.
        Activity main = AbsenceTest.teacherMain();
        AbsenceTest.tap(main.findViewById(R.id.btn_create_note));
        TeacherRecordTypeFragment types = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherRecordTypeFragment) types = (TeacherRecordTypeFragment) f;
        }
        AbsenceTest.tapRow((RecyclerView) types.requireView().findViewById(R.id.feedTypeList), main.getString(R.string.hint_new_record_parent_notification));
        // followView returns the composer started by the row tap.
        Activity create = AbsenceTest.followView();
        assertTrue(create instanceof BulletinCreateForParentActivity);
        ((EditText) create.findViewById(R.id.bulletin_tv_title)).setText("Picnic");
        ((EditText) create.findViewById(R.id.bulletin_et_content)).setText("Picnic on Friday");

        AbsenceTest.tap(create.findViewById(R.id.bulletin_iv_add_contact));
        Activity picker = followStartedActivity();
        assertTrue(picker instanceof BulletinSelectStudentActivity);
        idle(500);
        AbsenceTest.tap(picker.findViewById(R.id.selectAllText));
        // Waits real time before the menu tap, as every send or confirm tap in these tests does.
        Thread.sleep(550);
        // An empty RoboMenuItem confirms the selection, and the picker must then report RESULT_OK.
        picker.onOptionsItemSelected(new RoboMenuItem());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the result back to the composer with the picker's launch intent and no data; the
        // selection is expected to reach the composer without result data.
        shadowOf(create).receiveResult(picker.getIntent(), Activity.RESULT_OK, null);

        Thread.sleep(550);
        create.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> !server.rows("bulletins", b -> "Picnic".equals(b.get("title").getAsString())).isEmpty(), 8000));
        // Exactly one send_guardian_bulletin notification must reach subscriber 1 with content
        // "Picnic", so selecting all students yields one notice for that parent.
        List<JsonObject> sent = server.rows("notifications", n -> "send_guardian_bulletin".equals(n.get("action").getAsString())
                && n.get("subscriber_id").getAsInt() == 1 && "Picnic".equals(n.get("content").getAsString()));
        assertEquals(1, sent.size());
    }

    @Test
    public void teacherSendsABulletinToStaffFromATemplate() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        AbsenceTest.tap(main.findViewById(R.id.btn_create_note));
        TeacherRecordTypeFragment types = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherRecordTypeFragment) types = (TeacherRecordTypeFragment) f;
        }
        AbsenceTest.tapRow((RecyclerView) types.requireView().findViewById(R.id.feedTypeList), main.getString(R.string.hint_new_record_teacher_notification));
        Activity create = AbsenceTest.followView();
        assertTrue(create instanceof BulletinCreateForTeacherActivity);
        // Choosing the "Meeting" template opens its detail, and using it fills the composer title
        // with "Staff meeting".
        AbsenceTest.tapRow((RecyclerView) create.findViewById(R.id.templateContainer).findViewById(R.id.mRecyclerView), "Meeting");
        Activity template = followStartedActivity();
        assertTrue(template instanceof BulletinTemplateDetailActivity);
        AbsenceTest.tap(template.findViewById(R.id.useTemplateBtn));
        assertEquals("Staff meeting", ((EditText) create.findViewById(R.id.bulletin_tv_title)).getText().toString());

        AbsenceTest.tap(create.findViewById(R.id.bulletin_iv_add_contact));
        Activity picker = followStartedActivity();
        assertTrue(picker instanceof SelectTeacherActivity);
        AbsenceTest.tap(picker.findViewById(R.id.selectorTypeLayout));
        // The filter popup is a private field, so it is read by reflection to find its list and
        // pick the all-teachers row.
        Field popup = SelectTeacherActivity.class.getDeclaredField("mPopupWindow");
        popup.setAccessible(true);
        AbsenceTest.tapRow((RecyclerView) AbsenceTest.find(((PopupWindow) popup.get(picker)).getContentView(), RecyclerView.class),
                picker.getString(R.string.hint_all_teachers));
        idle(500);
        AbsenceTest.tap(picker.findViewById(R.id.selectAllText));
        // Confirms through the options menu item with id 0, then relays the picker's actual result
        // intent, which this composer reads.
        shadowOf(picker).getOptionsMenu().performIdentifierAction(0, 0);
        shadowOf(create).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Thread.sleep(550);
        create.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> !server.rows("bulletins", b -> "Staff meeting".equals(b.get("title").getAsString())).isEmpty(), 8000));
        JsonObject sent = server.rows("bulletins", b -> "Staff meeting".equals(b.get("title").getAsString())).get(0);
        // The saved bulletin must record type 1, template 2 and a receiver with user_id 2.
        assertEquals(1, sent.get("type").getAsInt());
        assertEquals(2, sent.get("template_id").getAsInt());
        assertTrue(sent.get("receivers").toString().contains("\"user_id\":2"));
    }

    @Test
    public void aBulletinIsNotSentWithoutTitleOrRecipients() throws Exception {
        JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
        // A composer started with an empty intent has no recipients, so both validation steps can
        // be reached.
        Activity create = start(BulletinCreateForTeacherActivity.class, new Intent());
        Thread.sleep(550);
        create.onOptionsItemSelected(new RoboMenuItem());
        // The title is checked first: with no title, the first send only shows the title toast.
        assertEquals(create.getString(R.string.hint_bulletin_please_input_title), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.bulletin_tv_title)).setText("Notice");
        Thread.sleep(550);
        create.onOptionsItemSelected(new RoboMenuItem());
        // With a title but no recipients, the second toast appears and no "Notice" bulletin
        // reaches the server.
        assertEquals(create.getString(R.string.hint_bulletin_choose_who_send_to), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("bulletins", b -> "Notice".equals(b.get("title").getAsString())).isEmpty());
    }
}
