/*
 * Robolectric tests of the teacher's record flow, from the main screen's create button through the
 * record type list, the add form, the submit screen, the draft box and the "Visible to" chooser.
 * Each test signs a teacher in through TimelineTeacherTest and opens the type list with
 * typeShowing. Robolectric only records the activities the app starts, so each test starts the
 * next screen itself from the intent its predecessor left on the shadow. Results are checked
 * against rows in the stub BackendServer. Loads and uploads finish asynchronously, so the checks
 * poll with until. Tests that post start the upload service, and the @After hook stops it after
 * every test.
 */
package com.altavio.modules.view.common.newrecord;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.draftbox.activity.DraftBoxActivity;
import com.altavio.modules.view.common.newrecord.activity.TeacherAddRecordActivity;
import com.altavio.modules.view.common.newrecord.activity.TeacherLimitOfAccessActivity;
import com.altavio.modules.view.common.newrecord.activity.TeacherSubmitRecordActivity;
import com.altavio.modules.view.common.newrecord.view.RecordVisibleTeacherView;
import com.altavio.modules.view.common.timeline.TimelineTeacherTest;
import com.altavio.modules.view.teacher.index.fragment.TeacherRecordTypeFragment;
import com.google.gson.JsonObject;

import stub.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen gives the forms and lists room to lay out; the chooser test overrides it with a
 * phone-sized screen so its on-screen check means something.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class TeacherRecordTest extends AppTestBase {

    /**
     * Lays the list out by hand, 1080 px wide and at most 4000 px tall, because a RecyclerView
     * only creates its rows during layout. It then returns the first row whose visible texts
     * include text, or null if none does, including rows that fall beyond the laid-out height.
     */
    static View itemShowing(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** Opens the record type list from the main screen's create button; returns its item of that name once shown. */
    static View typeShowing(FragmentActivity main, String name) throws Exception {
        // The click only asks for the type list; the fragment and its list view appear later, so
        // the lookup below runs inside until.
        main.findViewById(R.id.btn_create_note).performClick();
        // The lambda cannot assign a local variable, so the found list is kept in an
        // AtomicReference.
        AtomicReference<RecyclerView> types = new AtomicReference<>();
        assertTrue(until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TeacherRecordTypeFragment && f.getView() != null) types.set(f.getView().findViewById(R.id.feedTypeList));
            }
            return types.get() != null && itemShowing(types.get(), name) != null;
        }, 8000));
        // The row is searched again because the lambda returns only a boolean.
        return itemShowing(types.get(), name);
    }

    @After
    public void stopUploads() {
        // Stops the service that startUploadService began, so it does not keep running into the
        // next test.
        PostingTest.stopUploadService();
    }

    @Test
    public void teacherPicksATypeWritesTheRecordAndSubmitsItInTwoSteps() throws Exception {
        FragmentActivity main = (FragmentActivity) TimelineTeacherTest.signInTeacher();
        PostingTest.startUploadService();
        // Grants both storage permissions before the record form opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        typeShowing(main, "Daily record").performClick();
        // Clicking the type only records the intent; resolving it through the package manager
        // finds the target activity whether or not the intent names its component.
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherAddRecordActivity.class.getName(),
                main.getPackageManager().resolveActivity(create, 0).activityInfo.name);

        TeacherAddRecordActivity add = start(TeacherAddRecordActivity.class, create);
        // The form's fragment builds its fields asynchronously, so the text can only be set once
        // the first EditText exists.
        assertTrue(until(() -> add.fragment.getView() != null && PostingTest.firstEditText(add.fragment.getView()) != null, 8000));
        PostingTest.firstEditText(add.fragment.getView()).setText("The class planted sunflowers.");
        // Selecting the options item is the "next" step; the add activity starts the submit screen
        // for a result rather than finishing itself.
        add.onOptionsItemSelected(new RoboMenuItem(0));
        Intent next = shadowOf(add).getNextStartedActivityForResult().intent;
        TeacherSubmitRecordActivity submit = start(TeacherSubmitRecordActivity.class, next);
        submit.onOptionsItemSelected(new RoboMenuItem(0));

        // Posting goes through the upload service, so the test waits up to 15 s for exactly one
        // matching row.
        assertTrue(until(() -> server.rows("records", r -> r.toString().contains("planted sunflowers")).size() == 1, 15000));
        JsonObject record = server.rows("records", r -> r.toString().contains("planted sunflowers")).get(0);
        // Template 1 is the "Daily record" type that was tapped, and 2 is the creator id the draft
        // fixture below also uses for the teacher.
        assertEquals(1, record.get("template_id").getAsInt());
        assertEquals(2, record.get("created_by").getAsInt());
        assertTrue(until(submit::isFinishing, 5000));
        // The submit screen reports RESULT_OK once the record has been posted.
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
    }

    @Test
    public void textWrittenAfterAnEarlierNextStepIsSubmitted() throws Exception {
        FragmentActivity main = (FragmentActivity) TimelineTeacherTest.signInTeacher();
        PostingTest.startUploadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        typeShowing(main, "Daily record").performClick();
        TeacherAddRecordActivity add = start(TeacherAddRecordActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(until(() -> add.fragment.getView() != null && PostingTest.firstEditText(add.fragment.getView()) != null, 8000));
        // The first next step goes with the text still empty; the teacher comes back and writes it.
        add.onOptionsItemSelected(new RoboMenuItem(0));
        // Taking this first intent off the queue means the next lookup returns the second "next"
        // step's intent, which must carry the text written afterwards.
        assertTrue(shadowOf(add).getNextStartedActivityForResult() != null);
        PostingTest.firstEditText(add.fragment.getView()).setText("The class planted tulips.");
        add.onOptionsItemSelected(new RoboMenuItem(0));
        TeacherSubmitRecordActivity submit = start(TeacherSubmitRecordActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        submit.onOptionsItemSelected(new RoboMenuItem(0));

        // A matching row shows that the form read the text again on the second step instead of
        // reusing what it sent the first time.
        assertTrue(until(() -> server.rows("records", r -> r.toString().contains("planted tulips")).size() == 1, 15000));
    }

    @Test
    public void aDraftInTheDraftBoxReopensInTheRecordForm() throws Exception {
        FragmentActivity main = (FragmentActivity) TimelineTeacherTest.signInTeacher();
        // The draft's obj_updated_at is copied from template 1, and its single field (id 11)
        // carries its text as a JSON string under "content".
        server.insert("drafts", BackendServer.obj("school_id", 1, "title", "Sports day", "name", "Daily record", "name_en", "Daily record",
                "type", "record", "obj_label", "template", "obj_id", 1, "obj_updated_at", server.row("templates", 1).get("updated_at").getAsString(),
                "client_role", "teacher", "created_by", "2", "updated_by", "2", "updated_at", BackendServer.now(), "obj_fields", BackendServer.list(
                        BackendServer.obj("obj_field_id", 11, "obj_field_type", "input-multiple", "data", "{\"content\":\"Sports day: relay and tug of war.\"}"))));
        // The record type list offers the draft box, as the school's settings turn it on.
        typeShowing(main, main.getString(R.string.hint_new_record_teacher_draft_box)).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DraftBoxActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        DraftBoxActivity box = start(DraftBoxActivity.class, open);
        RecyclerView list = box.findViewById(R.id.recyclerView);
        // The draft box loads its drafts asynchronously; the row is searched for after each wait
        // until it appears or 10 s pass.
        assertTrue(until(() -> itemShowing(list, "Sports day") != null, 10000));
        itemShowing(list, "Sports day").performClick();
        Intent reopen = null;
        // The draft box may start the form only after further work, so the application's
        // started-activity queue is checked every 50 ms for up to 8 s.
        for (long end = System.currentTimeMillis() + 8000; reopen == null && System.currentTimeMillis() < end; idle(50)) {
            reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        TeacherAddRecordActivity again = start(TeacherAddRecordActivity.class, reopen);
        // The reopened form must show the draft's saved text in its first field.
        assertTrue(until(() -> again.fragment.getView() != null && PostingTest.firstEditText(again.fragment.getView()) != null
                && "Sports day: relay and tug of war.".equals(PostingTest.firstEditText(again.fragment.getView()).getText().toString()), 8000));
    }

    /**
     * A normal phone height makes the on-screen check below show that the field can be seen
     * without a tall window.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theVisibleToChooserOpensAndAClassCanBeChosen() throws Exception {
        // The daily record's "Visible to" field (its 4th) also offers chosen classes.
        server.row("templates", 1).getAsJsonArray("fields").get(3).getAsJsonObject().getAsJsonObject("type_data").getAsJsonArray("choices")
                .add(BackendServer.obj("value", "class", "name", "Classes", "name_en", "Classes", "description", "", "description_en", "Chosen classes only"));
        FragmentActivity main = (FragmentActivity) TimelineTeacherTest.signInTeacher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        typeShowing(main, "Daily record").performClick();
        TeacherAddRecordActivity add = start(TeacherAddRecordActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(until(() -> add.fragment.getView() != null && PostingTest.firstEditText(add.fragment.getView()) != null, 8000));
        PostingTest.firstEditText(add.fragment.getView()).setText("Seeds for the Sunflower Class.");
        add.onOptionsItemSelected(new RoboMenuItem(0));
        TeacherSubmitRecordActivity submit = start(TeacherSubmitRecordActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        // The field is found by its class inside the record layout, not by an id.
        RecordVisibleTeacherView visibleTo = (RecordVisibleTeacherView) AbsenceTest.find(submit.findViewById(R.id.recordLayout), RecordVisibleTeacherView.class);
        assertTrue(AbsenceTest.onScreen(submit, visibleTo) && visibleTexts(visibleTo).contains("Visible to"));
        AbsenceTest.tap(visibleTo);

        // Tapping the field started the chooser activity; followStartedActivity takes it from
        // there.
        TeacherLimitOfAccessActivity chooser = (TeacherLimitOfAccessActivity) followStartedActivity();
        RecyclerView list = chooser.findViewById(R.id.recycler);
        // The "Classes" choice, which exists only because of the added choice above, is tapped
        // first, then the class row.
        AbsenceTest.tapRow(list, "Classes");
        AbsenceTest.tapRow(list, "Sunflower Class");
        AbsenceTest.tap(AbsenceTest.findText(chooser.findViewById(R.id.toolbar), chooser.getString(R.string.ok)));
        // Tapping OK in the toolbar closes the chooser and hands the choice back to the field.
        assertTrue(chooser.isFinishing());
        assertTrue(visibleTexts(visibleTo).contains("Classes"));
        assertEquals("class", visibleTo.getMVisibleData().getAccess());
        // Picking "Sunflower Class" gives access "class" and class id 1.
        assertEquals(Arrays.asList(1), visibleTo.getMVisibleData().getClassIds());
    }
}
