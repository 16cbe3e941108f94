/*
 * Drives the album screens from end to end against the stub backend held in `server`: a parent
 * logs in, opens the album list, and then deletes, saves or uploads a photo. openAlbum and
 * openFirstPhoto are shared steps. The first returns the photo list once it holds at least two
 * rows. The second lays the list out, clicks the first row and follows the activity that click
 * starts. Each test checks both the screen and the server tables or media cache, polling with
 * `until` because the requests finish outside the test's own steps.
 */
package com.altavio.modules.view.common.gallery;

import android.Manifest;
import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.gallery.activity.AddGalleryActivity;
import com.altavio.modules.view.common.gallery.activity.GalleryListActivity;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.service.slientupload.SlientUploadService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stub.server.PostingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {

    /**
     * Fails the assertion if the app-tab entry does not open the album list, or if the adapter is
     * still missing or has fewer than two rows after ten seconds.
     */
    private static RecyclerView openAlbum() throws Exception {
        Activity list = AbsenceTest.openApp(AbsenceTest.login("13800000001"), "Album", null);
        assertTrue(list instanceof GalleryListActivity);
        RecyclerView photos = list.findViewById(R.id.main_view);
        assertTrue(until(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 2, 10000));
        return photos;
    }

    private static Activity openFirstPhoto(RecyclerView photos) throws Exception {
        // The list has no real window here, so it is measured and laid out into a 1080x1920 box by
        // hand; without this, findViewHolderForAdapterPosition finds no holder for position 0 and
        // the click below throws a NullPointerException.
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 1920);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        return followStartedActivity();
    }

    @Test
    public void parentBrowsesTheAlbumAndOpensAPhoto() throws Exception {
        RecyclerView photos = openAlbum();
        // The row count is read before the delete so the last check can expect exactly one fewer,
        // for example 3 rows becoming 2.
        int count = photos.getAdapter().getItemCount();
        Activity show = openFirstPhoto(photos);
        assertTrue(show instanceof GalleryShowActivity);
        // -1 is returned only when the extra is missing, so this checks that the first row really
        // sends position 0.
        assertEquals(0, show.getIntent().getIntExtra("position", -1));
        // The photo's id is read from the cache before deleting, because the server check below
        // can only look for that id being gone.
        int id = MediaCache.THIS.getGallery().galleries.get(0).id;
        // The fake menu item carries only a title, and that title selects the delete action; the
        // positive button of the confirm dialog that opens next sends the request.
        show.onOptionsItemSelected(new RoboMenuItem(RuntimeEnvironment.getApplication()).setTitle("show_delete"));
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive).performClick();
        // The server table is checked first, within ten seconds, and then the adapter, within five
        // more.
        assertTrue(until(() -> !server.table("photos").containsKey(id), 10000));
        assertTrue(until(() -> photos.getAdapter().getItemCount() == count - 1, 5000));
    }

    @Test
    public void parentSavesAPhoto() throws Exception {
        Activity show = openFirstPhoto(openAlbum());
        Media photo = MediaCache.THIS.getGallery().galleries.get(0);
        // Write permission is granted before the download button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String mediaId = photo.media_id;
        // The wait below reads download_path on this record, so the record must exist first or the
        // lambda would throw a NullPointerException.
        assertTrue(until(() -> MediaCache.THIS.getMediaStorageByMediaId(mediaId) != null, 10000));
        show.findViewById(R.id.gallery_iv_download).performClick();
        assertTrue(until(() -> MediaCache.THIS.getMediaStorageByMediaId(mediaId).download_path != null, 10000));
        // A non-zero file length shows that bytes were written at the recorded path, not just that
        // a path was stored.
        assertTrue(new File(MediaCache.THIS.getMediaStorageByMediaId(mediaId).download_path).length() > 0);
    }

    @Test
    public void parentAddsAPhotoToTheChildrensAlbums() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        AbsenceTest.tap(main.findViewById(R.id.gallery_btn_add));
        AddGalleryActivity add = (AddGalleryActivity) followStartedActivity();
        // The upload service is created and given one start command before the photo is picked. It
        // is destroyed in the finally block so that a failed assertion does not leave it running.
        ServiceController<SlientUploadService> upload = Robolectric.buildService(SlientUploadService.class).create().startCommand(0, 1);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kite.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // The picture is 40x30 pixels, and the width the server stores for the uploaded
                // file is compared with 40 at the end.
                out.write(PostingEndpoints.png(40, 30, 0x9933CC));
            }
            MediaBean bean = new MediaBean();
            bean.url = picture.getPath();
            bean.type = "picture";
            // The picker fragment hands over the chosen photo; both children start ticked.
            add.onFinishSelect(Collections.singletonList(bean));
            // The new row's id is unknown to the test, so it is found by the "record" prefix of
            // its bulk_id, waiting up to 20 seconds.
            assertTrue(until(() -> !server.rows("photos", p -> p.get("bulk_id").getAsString().startsWith("record")).isEmpty(), 20000));
            // One second of main-looper time lets pending main-thread work run, including the add
            // screen closing, before isFinishing is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(add.isFinishing());
            JsonObject photo = server.rows("photos", p -> p.get("bulk_id").getAsString().startsWith("record")).get(0);
            // These are substring checks on the array's JSON text, so any entry containing the
            // digit matches.
            assertTrue(photo.getAsJsonArray("users").toString().contains("3"));
            assertTrue(photo.getAsJsonArray("users").toString().contains("4"));
            // media_id is held as a string; parsed to an int, it is the id of the files row whose
            // stored width must match the 40 pixels written above.
            assertEquals(40, server.row("files", Integer.parseInt(photo.get("media_id").getAsString())).get("width").getAsInt());
        } finally {
            upload.destroy();
        }
    }
}
