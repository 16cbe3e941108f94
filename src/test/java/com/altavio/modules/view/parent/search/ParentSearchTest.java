/*
 * Checks the parent search screens against the stub server: free-text search, a refresh that keeps
 * the typed term, a teacher page opened from the React UI module, and search by tag. Each test
 * signs in through AbsenceTest.login and opens a screen through its static opener. It then takes
 * the started activity and finds the result RecyclerView inside a container view referenced
 * through a second R class.
 */
package com.altavio.modules.view.parent.search;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.parent.search.activity.ParentSearchActivity;
import com.altavio.modules.view.parent.search.activity.ParentSearchByTagActivity;
import stub.server.BackendServer;
import com.altavio.modules.view.teacher.user.activity.TeacherDetailActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import org.robolectric.RuntimeEnvironment;
import com.altavio.react.module.UIModule;
import android.widget.TextView;

import org.junit.Test;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ParentSearchTest extends AppTestBase {

    @Test
    public void parentSearchesRecordsOfTheChildren() throws Exception {
        Activity main = login("13800000001");
        ParentSearchActivity.openParentSearchActivity(main, "3,4");
        Activity search = followStartedActivity();
        idle(600);
        EditText text = search.findViewById(R.id.search_et_text);
        text.setText("sandcastle");
        // Sending the search editor action runs the query without a keyboard.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) find(search.findViewById(com.melsadex.santu.R.id.container), RecyclerView.class);
        assertNotNull(list);
        // Waits up to 10 s for an adapter with at least one item before checking the record text.
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        assertTrue(shows(list, "Xiaoming built a sandcastle with his friends."));
    }

    @Test
    public void refreshKeepsTheTypedTermAndClearIconShows() throws Exception {
        Activity main = login("13800000001");
        ParentSearchActivity.openParentSearchActivity(main, "3,4");
        ParentSearchActivity search = (ParentSearchActivity) followStartedActivity();
        idle(600);
        EditText text = search.findViewById(R.id.search_et_text);
        text.setText("vegetables");
        // The clear icon must be visible as soon as text is typed, before any search runs.
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_clear).getVisibility());
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) find(search.findViewById(com.melsadex.santu.R.id.container), RecyclerView.class);
        assertTrue(shows(list, "Xiaoming finished his vegetables."));
        // After the refresh, the matching record must still show and the other record must not, so
        // the refresh reused the typed term instead of listing everything.
        search.onRefresh();
        idle(600);
        assertTrue(shows(list, "Xiaoming finished his vegetables."));
        assertNull(findText(list, "Xiaoming built a sandcastle with his friends."));
    }

    @Test
    public void teacherPageOpensAsTheWebPageAsks() throws Exception {
        login("13800000001");
        // Asks the UI module for teacher 2's records directly, the way the React side calls it;
        // the detail screen's name field fills in asynchronously.
        new UIModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).showRecordsOfTeacher(2);
        Activity page = followStartedActivity();
        assertTrue(page instanceof TeacherDetailActivity);
        TextView name = page.findViewById(R.id.teacher_detail_tv_name);
        assertTrue(until(() -> "Li Na".equals(name.getText().toString()), 10000));
    }

    @Test
    public void parentTagTapListsTaggedRecordsOnly() throws Exception {
        Activity main = login("13800000001");
        // Tags record 1 with tag 1 on the server before the screen opens, so only that record
        // should match the tag.
        server.row("records", 1).add("tag_ids", BackendServer.list(1));
        ParentSearchByTagActivity.openParentSearchByTagActivity(main, "Curious", 1);
        Activity tagged = followStartedActivity();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView list = (RecyclerView) find(tagged.findViewById(com.melsadex.santu.R.id.container), RecyclerView.class);
        assertTrue(shows(list, "Xiaoming built a sandcastle with his friends."));
        // findText returns null when no view shows the text, which proves the untagged record is
        // absent.
        assertTrue(findText(list, "Xiaoming finished his vegetables.") == null);
    }
}
