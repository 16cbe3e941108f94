package com.altavio.modules.view.common.gallery;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.gallery.activity.GalleryListActivity;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.newrecord.PostingTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GalleryTest extends AppTestBase {

    @Test
    public void parentBrowsesTheAlbumAndOpensAPhoto() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.await(UserService.THIS.getInitUserNew());
        GalleryListActivity list = start(GalleryListActivity.class, null);
        RecyclerView photos = list.findViewById(R.id.main_view);
        assertTrue(until(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 3, 10000));
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 1920);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity show = followStartedActivity();
        assertTrue(show instanceof GalleryShowActivity);
        assertEquals(0, show.getIntent().getIntExtra("position", -1));
        show.onOptionsItemSelected(new RoboMenuItem(RuntimeEnvironment.getApplication()).setTitle("show_delete"));
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive).performClick();
        assertTrue(until(() -> !server.table("photos").containsKey(3), 10000));
        assertTrue(until(() -> photos.getAdapter().getItemCount() == 2, 5000));
    }
}
