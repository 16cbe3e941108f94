/*
 * Tests the upload center, which lists background uploads that failed. queueEdit posts an
 * "upload.schedule.add" event on the default EventBus, the way the app queues a record edit, and
 * the running upload service sends it. Failed uploads are stored as SlientUploadSchedule rows with
 * status "failed", which failed() reads back. tap opens the center and clicks a button on the
 * failed row, either retry or give up. The second test checks that the center starts the upload
 * service itself when none is running.
 */
package com.altavio.modules.view.common.slientupload;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.common.slientupload.activity.UploadCenterActivity;
import com.altavio.service.slientupload.SlientUploadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadCenterTest extends AppTestBase {

    /** Queues an edit of the record, as RecordEditActivity does. */
    static void queueEdit(int recordId, String content) {
        // The extra carries the edit as JSON with the record id as a string; for id 5 and "Hi" it
        // is {"id":"5","content_fields":[{"template_field_id":1,"content":"Hi"}]}. The content is
        // joined in as it is, so it must not contain quotes.
        AddScheduleParam param = new AddScheduleParam();
        param.buinessType = "record";
        param.files = new ArrayList<>();
        param.extra = AddScheduleParamExtra.createAddScheduleParamExtra("{\"id\":\"" + recordId + "\",\"content_fields\":[{\"template_field_id\":1,\"content\":\""
                + content + "\"}]}", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // Nothing is uploaded unless a started upload service is there to receive this event.
        EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", param));
    }

    static List<SlientUploadSchedule> failed() {
        // Queries the ActiveAndroid table directly, so it counts schedules whatever the center
        // shows.
        return new Select().from(SlientUploadSchedule.class).where("status = ?", "failed").execute();
    }

    /** Opens the upload center and taps the button on its one failed row. */
    static void tap(int button) throws Exception {
        // The center is started without an intent.
        UploadCenterActivity center = start(UploadCenterActivity.class, null);
        RecyclerView list = center.findViewById(R.id.list);
        // A one-element array lets the polling lambda hand back the button it found.
        View[] shown = new View[1];
        // The center reads its schedules on the io scheduler: the row shows once they are read.
        assertTrue("no failed upload shown", until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                View b = list.getChildAt(i).findViewById(button);
                // Only a visible button counts, since a row can hide its retry and give-up
                // buttons.
                if (b != null && b.getVisibility() == View.VISIBLE) shown[0] = b;
            }
            return shown[0] != null;
        }, 10000));
        shown[0].performClick();
    }

    @After
    public void stopUploads() {
        PostingTest.stopUploadService();
    }

    @Test
    public void aRefusedEditIsRetriedFromTheUploadCenterOrGivenUp() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.startUploadService();
        // Looks up the sandcastle record's id in the stub data instead of fixing it in the test.
        int sandcastle = server.rows("records", r -> r.toString().contains("Xiaoming built a sandcastle")).get(0).get("id").getAsInt();
        queueEdit(sandcastle, "A sandcastle with a moat.");
        // The handler tries six more times, half a second longer each time, before it marks the upload failed.
        assertTrue(until(() -> failed().size() == 1, 20000));

        // The server refused another user's record; once the record is handed over, a retry goes through.
        server.row("records", sandcastle).addProperty("created_by", 1);
        // Retrying from the center sends the same schedule again, now that the record belongs to
        // the signed-in user.
        tap(R.id.upload_tv_retry);
        assertTrue(until(() -> server.row("records", sandcastle).toString().contains("A sandcastle with a moat."), 10000));

        // No record has this id, so the edit fails again; the earlier schedule went through, which
        // leaves one failed row.
        queueEdit(sandcastle + 1000, "Gone.");
        assertTrue(until(() -> failed().size() == 1, 20000));
        tap(R.id.upload_tv_giveup);
        // Giving up deletes the schedule, so the table ends up empty.
        assertTrue(until(() -> new Select().from(SlientUploadSchedule.class).execute().isEmpty(), 10000));
        assertFalse(server.rows("records", null).toString().contains("Gone."));
    }

    @Test
    public void theUploadCenterStartsTheUploadServiceForItsOneFailedRecord() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.startUploadService();
        int sandcastle = server.rows("records", r -> r.toString().contains("Xiaoming built a sandcastle")).get(0).get("id").getAsInt();
        queueEdit(sandcastle, "A sandcastle with a moat.");
        assertTrue(until(() -> failed().size() == 1, 20000));

        // The app was closed since: no upload service runs when the center opens, so it has to start one.
        PostingTest.stopUploadService();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing the recorded services means the next started service can only come from the
        // center.
        app.clearStartedServices();
        UploadCenterActivity center = start(UploadCenterActivity.class, null);
        // The adapter is set once the schedules have been read, by which time the center has
        // started the service.
        assertTrue(until(() -> ((RecyclerView) center.findViewById(R.id.list)).getAdapter() != null, 10000));
        Intent started = app.getNextStartedService();
        assertTrue(String.valueOf(started), started != null
                && SlientUploadService.class.getName().equals(started.getComponent().getClassName()));
    }
}
