/*
 * Robolectric tests of the teacher's school album, checked against the stub server's
 * `campus_album` table. The tests browse a folder, upload a photo and preview a file, then create,
 * rename and delete folders, and finally check which item a rename hits after ticks change. `menu`
 * fires toolbar entries by title, `enterName` fills and confirms the latest name dialog, `check`
 * toggles a row's check box, and `items` looks up server rows by exact name. The tests rely on the
 * stub data holding a "Sports day" folder that contains "sports.png".
 */
package com.altavio.modules.view.teacher.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.teacher.album.activity.SchoolAlbumListActivity;
import com.altavio.modules.view.teacher.album.activity.SchoolAlbumPreviewActivity;
import com.altavio.modules.view.teacher.klass.activity.KlassManageTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.BackendServer;
import stub.server.PostingEndpoints;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static com.altavio.modules.view.common.absence.AbsenceTest.teacherMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchoolAlbumTest extends AppTestBase {

    /** The school album, opened from the teacher's app grid. */
    private static SchoolAlbumListActivity openAlbum() throws Exception {
        // The cast fails the test if the grid entry opens any other screen.
        return (SchoolAlbumListActivity) KlassManageTest.openTeacherApp(teacherMain(), "School album");
    }

    /**
     * `title` is a string resource id, and every toolbar item whose title equals it is performed.
     * If nothing matches, nothing happens and no error is raised.
     */
    private static void menu(Activity activity, int title) throws Exception {
        // The app ignores a tap within 500 ms of the previous one (LetuUtils.isFastClick).
        Thread.sleep(550);
        // Also advances the paused main looper by the same 550 ms, so the looper's uptime has
        // passed the window as well as the wall clock.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(550, java.util.concurrent.TimeUnit.MILLISECONDS);
        MenuBuilder menu = (MenuBuilder) ((Toolbar) find(activity.getWindow().getDecorView(), Toolbar.class)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity.getString(title).equals(item.getTitle().toString())) menu.performItemAction(item, 0);
        }
    }

    /**
     * Returns every `campus_album` row with exactly this file name, at any depth; the list is
     * empty when none exist.
     */
    private List<JsonObject> items(String name) {
        return server.rows("campus_album", a -> a.get("file_name").getAsString().equals(name));
    }

    /** Types the name into the name dialog and confirms it. */
    private static void enterName(String name) throws Exception {
        // Assumes the name dialog is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText(name);
        tap(dialog.findViewById(R.id.sureBtn));
    }

    /** Ticks the row's check box. */
    private static void check(RecyclerView list, String name) throws Exception {
        assertTrue(shows(list, name));
        // Climbs from the matching text view to the row that is a direct child of the list, so
        // `findViewById` reaches that row's own check box and not another row's.
        View row = findText(list, name);
        while (row.getParent() != list) row = (View) row.getParent();
        tap(row.findViewById(R.id.fileCheckbox));
    }

    @Test
    public void teacherBrowsesAFolderUploadsAPhotoAndPreviewsIt() throws Exception {
        SchoolAlbumListActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        tapRow(list, "Sports day");
        SchoolAlbumListActivity folder = (SchoolAlbumListActivity) followStartedActivity();
        RecyclerView files = folder.findViewById(R.id.recyclerView);
        assertTrue(shows(files, "sports.png"));

        menu(folder, R.string.school_album_list_add_file);
        // The picker intent is taken so a result can be delivered against it with `receiveResult`,
        // as if the picker returned.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "relay.png");
        // Writes a real 40×30 PNG into the cache directory so the upload reads an actual file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PostingEndpoints.png(40, 30, 0xCC3366));
        }
        MediaBean bean = new MediaBean();
        bean.url = photo.getPath();
        bean.type = "picture";
        ArrayList<MediaBean> picked = new ArrayList<>();
        picked.add(bean);
        // The result carries a one-element `ArrayList` of `MediaBean` under "selected_media",
        // typed "picture".
        shadowOf(folder).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_media", picked));
        // The photo is stored in the folder under the name the uploaded file got.
        String folderId = items("Sports day").get(0).get("id").getAsString();
        // Waits up to 15 s for two rows under the folder: "sports.png" and the upload. A JSON-null
        // `parent_id` is mapped to "" so that top-level rows never match.
        assertTrue(until(() -> server.rows("campus_album", a -> folderId.equals(a.get("parent_id").isJsonNull() ? "" : a.get("parent_id").getAsString())).size() == 2, 15000));
        // The uploaded row is found by a ".jpg" name even though a PNG was written, so the stored
        // name comes from the upload and not from the local file.
        JsonObject uploaded = server.rows("campus_album", a -> a.get("file_name").getAsString().endsWith(".jpg")).get(0);
        assertEquals("picture", uploaded.get("file_type").getAsString());
        // The list reloads a moment after the upload dialog closes.
        assertTrue(until(() -> {
            // Each poll idles 200 ms of looper time so the delayed reload runs, then lays the list
            // out so the new row becomes a child that `findText` can reach.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            files.layout(0, 0, 1080, 20000);
            return findText(files, uploaded.get("file_name").getAsString()) != null;
        }, 10000));

        // Tapping an existing file opens the preview with that file's name.
        tapRow(files, "sports.png");
        Activity preview = followStartedActivity();
        assertTrue(preview instanceof SchoolAlbumPreviewActivity);
        assertEquals("sports.png", ((TextView) preview.findViewById(R.id.previewName)).getText().toString());
    }

    @Test
    public void teacherCreatesRenamesAndDeletesAFolder() throws Exception {
        SchoolAlbumListActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        assertTrue(shows(list, "Sports day"));
        menu(album, R.string.school_album_list_new_folder);
        // A name made only of spaces is rejected and the dialog stays open.
        enterName("  ");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterName("Picnic");
        assertTrue(until(() -> items("Picnic").size() == 1, 10000));
        // The new row is stored as a folder.
        assertTrue(items("Picnic").get(0).get("is_folder").getAsBoolean());
        assertTrue(shows(list, "Picnic"));
        // Rename and Delete show only while something is ticked.
        assertFalse(album.findViewById(R.id.renameBtn).isShown() || album.findViewById(R.id.deleteBtn).isShown());

        // Ticking one row is enough for both buttons to appear.
        check(list, "Picnic");
        assertTrue(album.findViewById(R.id.renameBtn).isShown() && album.findViewById(R.id.deleteBtn).isShown());
        tap(album.findViewById(R.id.renameBtn));
        enterName("Spring picnic");
        assertTrue(until(() -> items("Spring picnic").size() == 1, 10000));
        assertTrue(shows(list, "Spring picnic"));

        // Deleting a folder removes what it holds.
        check(list, "Sports day");
        // Delete asks for confirmation, and the dialog's positive button carries it out.
        tap(album.findViewById(R.id.deleteBtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive));
        // Both the folder and the file it held are gone from the server.
        assertTrue(until(() -> items("Sports day").isEmpty() && items("sports.png").isEmpty(), 10000));
        // The other ticked-and-renamed folder is untouched.
        assertEquals(1, items("Spring picnic").size());
    }

    @Test
    public void renameAfterUntickingTheSecondItemRenamesTheOneStillTicked() throws Exception {
        for (String name : new String[]{"Trip", "Zoo"}) {
            // Inserts two top-level folders directly into the stub table before the album opens.
            JsonObject folder = server.insert("campus_album", BackendServer.obj("school_id", 1, "parent_id", null, "is_folder", true, "file_type", "folder",
                    "file_id", "", "file_name", name, "size", 0, "created_by", 2, "updated_by", 2, "updated_at", BackendServer.now()));
            // Stores the id the server assigned back on the row as a JSON string.
            folder.addProperty("id", folder.get("id").getAsString());
        }
        SchoolAlbumListActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // The sequence ticks "Trip", ticks "Zoo", then unticks "Zoo", which leaves only "Trip"
        // ticked.
        check(list, "Trip");
        check(list, "Zoo");
        check(list, "Zoo");
        tap(album.findViewById(R.id.renameBtn));
        enterName("School trip");
        assertTrue(until(() -> items("School trip").size() == 1, 10000));
        // "Zoo" keeps its name, so the rename went to the one item still ticked.
        assertEquals(1, items("Zoo").size());
    }
}
