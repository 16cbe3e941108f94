/*
 * Tests the parent's timeline card menu and child avatar, using TimelineParentTest's helpers to
 * find cards, open their option menu and pick entries by label. The first test edits the parent's
 * own record from the menu through the upload service, then copies the record's share link. The
 * second inserts a record for one child and checks that tapping the avatar opens that child's
 * timeline, which leaves out other children's records. The upload service is stopped after each
 * test.
 */
package com.altavio.modules.view.common.timeline;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.common.newrecord.activity.RecordEditActivity;
import com.altavio.modules.view.common.shared.BottomSheetFragment;
import com.altavio.modules.view.common.timeline.adapter.TimelineAdapter;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;
import com.altavio.modules.view.common.timeline.ui.TimelineUI;
import com.altavio.modules.view.parent.user.activity.ChildInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.modules.view.common.timeline.TimelineParentTest.card;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.clickOption;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.pick;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.recordId;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.shown;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.signIn;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.texts;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.timeline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h1600dp")
public class RecordMenuTest extends AppTestBase {

    @After
    public void stopUploads() {
        PostingTest.stopUploadService();
    }

    @Test
    public void myRecordIsEditedAndItsLinkCopiedFromTheCardMenu() throws Exception {
        FragmentActivity main = (FragmentActivity) signIn("13800000001");
        PostingTest.startUploadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        TimelineParentFragment fragment = timeline(main);
        // Record ids are looked up by text from the stub data and kept as strings, the form in
        // which cards are found.
        String weekend = String.valueOf(recordId("We went to the park"));

        clickOption(card(fragment, weekend));
        pick(main.getString(R.string.timeline_option_edit));
        Intent opened = shadowOf(main).getNextStartedActivity();
        RecordEditActivity edit = start(RecordEditActivity.class, opened);
        // The edit form builds its fields asynchronously, so the test waits for the first
        // EditText.
        assertTrue(until(() -> PostingTest.firstEditText(edit.findViewById(R.id.recordLayout)) != null, 8000));
        EditText text = PostingTest.firstEditText(edit.findViewById(R.id.recordLayout));
        assertEquals("We went to the park and fed the ducks.", text.getText().toString());
        text.setText("We went to the zoo and saw the pandas.");
        edit.onOptionsItemSelected(new RoboMenuItem(0));
        // The edit is saved through the upload service, so the server row changes only later.
        assertTrue(until(() -> server.row("records", Integer.parseInt(weekend)).toString().contains("saw the pandas"), 15000));
        assertTrue(until(edit::isFinishing, 5000));
        // The card on the timeline picks up the new text after the save.
        assertTrue(until(() -> texts(card(fragment, weekend)).contains("We went to the zoo and saw the pandas."), 5000));

        // Lets the timeline settle for 600 ms before the menu is opened again.
        idle(600);
        clickOption(card(fragment, weekend));
        pick(main.getString(R.string.timeline_option_share));
        idle(300);
        // The share sheet is a fragment found by its "share" tag after a 300 ms wait.
        BottomSheetFragment sheet = (BottomSheetFragment) main.getSupportFragmentManager().findFragmentByTag("share");
        sheet.getDialog().findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the record id; for record 7 it ends in "id=record-7".
        assertTrue(String.valueOf(clipboard.getPrimaryClip()), clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("id=record-" + weekend));
        assertEquals(main.getString(R.string.hint_copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childAvatarOpensTheChildsOwnTimeline() throws Exception {
        // A deep copy keeps the stub's own row unchanged, and removing the id lets insert assign a
        // new one.
        JsonObject bike = server.rows("records", r -> r.toString().contains("Xiaoming finished his vegetables")).get(0).deepCopy();
        bike.remove("id");
        // An empty class list means the copy belongs to no class.
        bike.add("class_ids", new JsonArray());
        bike.getAsJsonArray("content_fields").get(0).getAsJsonObject().addProperty("content", "Xiaoming rode his bike.");
        String id = server.insert("records", bike).get("id").getAsString();
        FragmentActivity main = (FragmentActivity) signIn("13800000001");
        TimelineParentFragment fragment = timeline(main);
        // The avatar overlay on the card is what opens the child's page.
        card(fragment, id).findViewById(R.id.childAvatarOverlay).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChildInfoActivity.class.getName(), opened.getComponent().getClassName());
        Activity child = start(ChildInfoActivity.class, opened);
        // The child's page loads its own timeline, so the test waits for the inserted record to
        // appear there.
        assertTrue(until(() -> shown(child).contains("Xiaoming rode his bike."), 8000));
        assertTrue(shown(child).contains("Wang Xiaoming"));
        List<String> ids = new ArrayList<>();
        // ChildInfoActivity hosts a timeline fragment too; the ids of all its adapter items are
        // collected, including those not on screen.
        for (Object ui : ((TimelineAdapter) ((RecyclerView) timeline((FragmentActivity) child).getView().findViewById(R.id.recyclerView)).getAdapter()).getData()) {
            ids.add(((TimelineUI) ui).getObjectId());
        }
        assertTrue(ids.toString(), ids.contains(String.valueOf(recordId("Xiaoming built a sandcastle"))));
        // Records of the other children must not appear on this child's timeline.
        assertFalse(ids.toString(), ids.contains(String.valueOf(recordId("Xiaohong painted"))) || ids.contains(String.valueOf(recordId("Xiaolan sang"))));
    }
}
