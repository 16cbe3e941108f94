/*
 * Checks the teacher search screens that filter records by template, by date and by tag, and that
 * the template list survives recreation. record inserts extra records cloned from record 1.
 * matchesServer then compares the records a screen lists against the school 1 records on the
 * server that pass a given filter. Screens are chained from the search page by tapping chips and
 * results and are picked up with followStartedActivity. The date and tag steps start from the same
 * search activity that the template step used.
 */
package com.altavio.modules.view.teacher.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment;
import com.altavio.modules.view.teacher.klass.activity.KlassMembersTest;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchActivity;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchByDateActivity;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchByTagActivity;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchRecordByTemplateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import stub.server.BackendServer;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherSearchFiltersTest extends AppTestBase {

    /** What the view shows, laid out tall enough for every row. */
    private static String texts(View root) {
        // An exact height of 20000 px lays out far more rows than a screen would show, so rows
        // below the fold also produce text.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        // Texts are joined with "|", so a search for one record's content can only match inside a
        // single text view.
        return String.join("|", visibleTexts(root));
    }

    private static String listed(Activity activity) {
        return texts(find(activity.getWindow().getDecorView(), RecyclerView.class));
    }

    private static String content(JsonObject record) {
        // A record is identified by the content of its first content field.
        return record.getAsJsonArray("content_fields").get(0).getAsJsonObject().get("content").getAsString();
    }

    /** The list shows every school record the filter takes and none it leaves. */
    private static void matchesServer(Activity activity, Predicate<JsonObject> filter) throws Exception {
        // The wanted set must not be empty. Otherwise a screen that lists nothing would pass.
        List<JsonObject> wanted = server.rows("records", r -> r.get("school_id").getAsInt() == 1 && filter.test(r));
        assertFalse(wanted.isEmpty());
        boolean ok = until(() -> {
            String shown = listed(activity);
            for (JsonObject r : server.rows("records", r -> r.get("school_id").getAsInt() == 1)) {
                // Each school 1 record must appear exactly when the filter takes it. A missing
                // wanted record or a shown unwanted record both fail this poll.
                if (shown.contains(content(r)) != wanted.contains(r)) return false;
            }
            return true;
        }, 10000);
        // The failure message shows the listed text next to the wanted rows.
        assertTrue(listed(activity) + " / " + wanted, ok);
    }

    private static JsonObject record(String text, int template, String category, String createdAt, int tag) {
        JsonObject r = server.row("records", 1).deepCopy();
        // Removing the id lets the insert assign a new one instead of colliding with record 1.
        r.remove("id");
        r.getAsJsonArray("content_fields").get(0).getAsJsonObject().addProperty("content", text);
        r.addProperty("template_id", template);
        r.addProperty("category", category);
        r.addProperty("created_at", createdAt);
        JsonArray tags = new JsonArray();
        // A tag of 0 means no tag, which gives an empty tag_ids array.
        if (tag != 0) tags.add(tag);
        r.add("tag_ids", tags);
        return server.insert("records", r);
    }

    @Test
    public void teacherFiltersRecordsByTemplateDateAndTag() throws Exception {
        int curious = server.rows("tags", t -> t.get("name").getAsString().equals("Curious")).get(0).get("id").getAsInt();
        record("Xiaoming planted beans.", 1, "student", BackendServer.now(), curious);
        // The timestamp is 3 × 86,400,000 ms earlier, three days back. This keeps the record out
        // of today's date filter while it stays in the school's records.
        record("Xiaohong fed the fish.", 3, "school", BackendServer.time(System.currentTimeMillis() - 3 * 86400000L), 0);
        Activity main = KlassMembersTest.teacherWithMembers();
        TeacherSearchActivity.openTeacherSearchActivity(main);
        Activity search = followStartedActivity();
        View chips = search.findViewById(R.id.search_record_template_layout);
        assertTrue(until(() -> findText(chips, "Daily record") != null, 5000));
        tap(findText(chips, "Daily record"));
        Activity byTemplate = followStartedActivity();
        assertTrue(byTemplate instanceof TeacherSearchRecordByTemplateActivity);
        // Only template 1 records should appear. The template 3 record must not.
        matchesServer(byTemplate, r -> r.get("template_id").getAsInt() == 1);

        tap(findText(chips, search.getString(R.string.search_teacher_title_date)));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback start the date screen before it is followed.
        idle(200);
        Activity byDate = followStartedActivity();
        assertTrue(byDate instanceof TeacherSearchByDateActivity);
        String today = BackendServer.now().substring(0, 10);
        // The date screen takes today's records in the school and student categories. The first 10
        // characters of created_at give the date.
        matchesServer(byDate, r -> r.get("created_at").getAsString().startsWith(today) && "school,student".contains(r.get("category").getAsString()));

        EditText text = search.findViewById(R.id.search_et_text);
        text.setText("Curious");
        // Sends the search action from the keyboard, since typing alone does not run a tag search.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.lv_list);
        assertTrue(shows(results, "Curious"));
        tap(findText(results, "Curious"));
        Activity byTag = followStartedActivity();
        assertTrue(byTag instanceof TeacherSearchByTagActivity);
        // The first load is posted 200 ms after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The tag_ids array must be exactly [curious], so only the tagged record matches and
        // untagged records do not.
        matchesServer(byTag, r -> r.get("tag_ids").toString().equals("[" + curious + "]"));

        tapRow((RecyclerView) byTag.findViewById(R.id.lv_list), "Xiaoming planted beans.");
        Activity detail = followStartedActivity();
        assertTrue(detail instanceof TimelineDetailActivity);
        // The detail screen loads the record's content after it opens, so the test polls for it.
        assertTrue(until(() -> texts(detail.getWindow().getDecorView()).contains("Xiaoming planted beans."), 5000));
    }

    @Test
    public void recordsByTemplateShowOnceAfterRotation() throws Exception {
        record("Xiaohong drew a rainbow.", 1, "student", BackendServer.now(), 0);
        Activity main = KlassMembersTest.teacherWithMembers();
        // Built with ActivityController so that the screen can be recreated as it would be on
        // rotation.
        ActivityController<TeacherSearchRecordByTemplateActivity> screen = Robolectric.buildActivity(TeacherSearchRecordByTemplateActivity.class,
                TeacherSearchRecordByTemplateActivity.Companion.getIntent(main, "Daily record", 1)).setup();
        matchesServer(screen.get(), r -> r.get("template_id").getAsInt() == 1);
        screen.recreate();
        idle(300);
        // Recreating must reuse the restored timeline fragment, so exactly one
        // TimelineTeacherFragment remains.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TimelineTeacherFragment).count());
        // After recreation the list must still match the server. A duplicate list would show every
        // record twice.
        matchesServer(screen.get(), r -> r.get("template_id").getAsInt() == 1);
    }
}
