/*
 * Guards the story detail screen against showing a story twice when it reloads after an upload
 * finishes. The test inserts a public behavior row on the stub server and opens its detail screen.
 * It then posts the upload-success event on the default EventBus with a wrapper carrying the same
 * id, and counts how often the story text appears.
 */
package com.altavio.modules.view.parent.story;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.parent.story.activity.StoryDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stub.server.BackendServer;

import static com.altavio.modules.view.common.newrecord.PostingTest.await;
import static com.altavio.modules.view.common.newrecord.PostingTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public class StoryDetailTest extends AppTestBase {

    @Test
    public void aStoryReloadedAfterItsUploadIsShownOnce() throws Exception {
        signIn("13800000001");
        // Blocks on the user init call before the story is inserted and the screen opens.
        await(UserService.THIS.getInitUserNew());
        int id = server.insert("behaviors", obj("category", "normal", "created_by", 1, "text", "Kites on the hill", "users", list(3), "class_ids", list(1),
                "school_id", 1, "geo_id", 1, "access", "public", "parent_visible", true, "happened_at", BackendServer.now())).get("id").getAsInt();
        Activity detail = start(StoryDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class).putExtra("note_id", id));
        assertTrue(until(() -> visibleTexts(detail.getWindow().getDecorView()).contains("Kites on the hill"), 5000));
        NoteWrapper uploaded = new NoteWrapper();
        uploaded.behavior = new Note();
        // The wrapper carries only the id of the story being shown.
        uploaded.behavior.id = id;
        EventBus.getDefault().post(new UploadScheduleEvent<>("story.upload.success", uploaded));
        idle(1500);
        // Collections.frequency counts exact matches among the visible texts, so a duplicated
        // story would give 2.
        assertEquals(1, Collections.frequency(visibleTexts(detail.getWindow().getDecorView()), "Kites on the hill"));
    }
}
