/*
 * Checks that a photo picked from the device library in the media selector ends up on the record
 * form. DeviceMedia is a content provider backed by an in-memory SQLite database and registered
 * under the media store authority, so the app's media queries read the rows the test inserts. The
 * test writes one real PNG, adds a second row for a GIF path, and opens the picker from the form's
 * last grid tile. It then checks one photo and confirms it through the preview. Finally it checks
 * the form's counter and media list.
 */
package com.altavio.modules.view.common.media.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.common.selector.fragment.ImageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.PostingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaSelectorTest extends AppTestBase {

    /** The device media library: rows inserted under content://media/external/{images|video}/{media|thumbnails}. */
    public static class DeviceMedia extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with empty
            // tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images_media (_id integer primary key, _data text, _display_name text, mime_type text, date_modified integer)");
            db.execSQL("create table images_thumbnails (_id integer primary key, image_id text, _data text)");
            db.execSQL("create table video_media (_id integer primary key, _data text, _display_name text, duration integer, date_added integer)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and sort order the app asks for go straight to SQLite, so
            // the column names in the app's queries must exist in the tables above.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table URI with the new row id appended, for example .../images/media/1
            // for the first insert. A failed insert appends -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void aDevicePhotoPickedInTheSelectorShowsOnTheForm() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the resolver's media URIs to DeviceMedia.
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kite.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PostingEndpoints.png(20, 20, 0x2266CC));
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "kite.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The same values are reused with a new path and type, which gives a second row. No file
        // is written for this row.
        row.put(MediaStore.Images.Media.DATA, "/sdcard/notes.gif");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        PostingTest.signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        ParentAddRecordActivity form = start(ParentAddRecordActivity.class, null);
        assertTrue(until(() -> form.findViewById(R.id.photoCountView) != null, 10000));
        MediaItemFragment media = null;
        for (Fragment f : form.getSupportFragmentManager().getFragments()) if (f instanceof MediaItemFragment) media = (MediaItemFragment) f;
        GridView grid = (GridView) media.getView();
        // The grid's last cell is bound through the adapter and its cover is clicked. The picker
        // is then started with the intent the form requested for a result.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.media_iv_cover).performClick();
        ChooseStoryMediaActivity picker = start(ChooseStoryMediaActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);

        ImageFragment images = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) if (f instanceof ImageFragment) images = (ImageFragment) f;
        ImageFragment device = images;
        // Both inserted rows must be listed before any tile is used.
        assertTrue(until(() -> device.getItemAdapter().getItemCount() == 2, 5000));
        ViewPager pager = picker.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView list = device.getCurrentView().findViewById(com.melsadex.santu.R.id.recyclerView);
        // The tile at position 1 is created and bound by hand instead of through layout. The final
        // check shows that this tile is the PNG written above.
        RecyclerView.ViewHolder tile = device.getItemAdapter().createViewHolder(list, device.getItemAdapter().getItemViewType(1));
        device.getItemAdapter().bindViewHolder(tile, 1);
        ((CheckBox) tile.itemView.findViewById(R.id.view_checkbox)).performClick();
        idle(100);

        picker.findViewById(R.id.btn_preview).performClick();
        MediaPreviewPagerActivity preview = (MediaPreviewPagerActivity) followStartedActivity();
        // The preview must show the photo checked in the grid as chosen.
        assertTrue(((CheckBox) preview.findViewById(R.id.media_cb_choose)).isChecked());
        preview.findViewById(R.id.media_tv_done).performClick();

        idle(600);
        Toolbar bar = picker.findViewById(com.melsadex.santu.R.id.toolbar);
        // The confirm menu title is the resource string formatted with a count of 1 checked photo.
        assertEquals(String.format(picker.getString(R.string.title_media_sure), 1), bar.getMenu().getItem(0).getTitle().toString());
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        assertTrue(picker.isFinishing());
        idle(100);
        // The form's counter now reads 1/30, and its first media entry holds the picked photo's
        // path.
        assertEquals("1/30", ((TextView) form.findViewById(R.id.photoCountView)).getText().toString());
        assertEquals(photo.getPath(), media.getMedias().get(0).url);
    }
}
