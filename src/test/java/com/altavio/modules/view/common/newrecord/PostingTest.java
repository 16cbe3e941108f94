/*
 * Checks that records and drafts written in the app reach the server through the background upload
 * service, including media files, and that voice input fills the text field. signIn logs in
 * through LoginService and fills the user, organisation and config caches. await turns an
 * Observable into a blocking result. Upload tests start the service first, then either save the
 * form or post an upload.schedule.add event on the EventBus for the service to take, and finally
 * read the server's records, files, photos and drafts rows. The service is stopped after each
 * test.
 */
package com.altavio.modules.view.common.newrecord;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.response.LoginResponse;
import com.altavio.modules.service.LoginService;
import com.altavio.modules.view.common.draftbox.activity.DraftBoxActivity;
import com.altavio.modules.view.common.media.activity.ChooseStoryMediaActivity;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile;
import com.altavio.service.slientupload.SlientUploadService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import stub.server.BackendServer;
import stub.server.PostingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostingTest extends AppTestBase {

    public static <T> T await(Observable<T> observable) throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        // Values and errors share one slot, so whichever arrives first ends the wait. A Throwable
        // is rethrown as an assertion failure.
        observable.subscribe(got::set, got::set);
        // If nothing arrives within the wait, or the stream completes empty, the slot stays null
        // and null is returned.
        until(() -> got.get() != null, 10000);
        if (got.get() instanceof Throwable) throw new AssertionError(got.get());
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    /** Signs in as LoginFragment does; each screen's initCacheData then loads the children and classes. */
    public static void signIn(String phone) throws Exception {
        // A code is requested first, so that lastSmsCode holds one for this number to log in with.
        await(LoginService.THIS.getVerifyCode("+86", phone));
        LoginResponse login = await(LoginService.THIS.login("+86", phone, BackendServer.lastSmsCode(phone)));
        // Filling the token, profile, phone and config here lets screens started next find a
        // signed-in user.
        UserCache.THIS.updateToken(login.token);
        OrgCache.THIS.updateMyProfile(login.user);
        OrgCache.THIS.updatePhoneNumber(login.user.bind_mobilephone);
        ConfigCache.THIS.saveUserConfig(login.user.config);
    }

    /**
     * Starts the upload service. The EventBus outlives each test's app, so the service an earlier
     * test started is stopped first: one service takes each queued upload.
     */
    public static void startUploadService() {
        stopUploadService();
        // startCommand(0, 1) passes no flags and start id 1.
        uploadService = Robolectric.buildService(SlientUploadService.class).create().startCommand(0, 1);
    }

    private static ServiceController<SlientUploadService> uploadService;

    /** Stops the service a test started, so later tests' uploads don't reach it. */
    public static void stopUploadService() {
        // Does nothing when no service is running. The field is cleared so that a later call does
        // not destroy the same service again.
        if (uploadService != null) uploadService.destroy();
        uploadService = null;
    }

    @After
    public void stopUploads() {
        stopUploadService();
    }

    public static EditText firstEditText(View view) {
        // Searches depth-first in child order, checking the view itself before its children.
        // Returns the first EditText met, or null if the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<JsonObject> records(String text) {
        // Matches the text anywhere in the row's JSON rather than in one field, so each test uses
        // its own text.
        return server.rows("records", r -> r.toString().contains(text));
    }

    @Test
    public void parentWritesARecordThatUploadsInTheBackground() throws Exception {
        signIn("13800000001");
        startUploadService();
        ParentAddRecordActivity activity = start(ParentAddRecordActivity.class, null);
        // The wait's result is ignored. setText below throws if no field appeared.
        until(() -> activity.getFragment() != null && activity.getFragment().getView() != null
                && firstEditText(activity.getFragment().getView()) != null, 10000);
        firstEditText(activity.getFragment().getView()).setText("Xiaoming planted beans");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MenuItem complete = new RoboMenuItem(0);
        // Menu item id 0 saves the form. The running upload service then posts the record.
        activity.onOptionsItemSelected(complete);
        assertTrue(until(() -> records("Xiaoming planted beans").size() == 1, 15000));
        JsonObject record = records("Xiaoming planted beans").get(0);
        // The stored record must carry template 3 and creator user 1, the parent signed in above.
        assertEquals(3, record.get("template_id").getAsInt());
        assertEquals(1, record.get("created_by").getAsInt());
        // The form closes after the save.
        assertTrue(until(activity::isFinishing, 5000));
    }

    @Test
    public void mediaGoThroughQiniuBeforeTheRecordIsPosted() throws Exception {
        signIn("13800000001");
        startUploadService();
        // Cleared so that the emptiness check at the end reflects only this upload's tasks.
        SlientUploadService.mDisposableTaskMap.clear();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beans.png");
        // A 40x30 PNG. Only its width is checked on the stored file.
        byte[] png = PostingEndpoints.png(40, 30, 0x33AA33);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png);
        }
        AddScheduleParamFile file = new AddScheduleParamFile();
        file.path = photo.getPath();
        file.type = "image";
        AddScheduleParam param = new AddScheduleParam();
        param.buinessType = "record";
        param.files = Collections.singletonList(photo.getPath());
        // The extra holds the record's JSON body, the student id list [3] and the one image file
        // to upload.
        param.extra = AddScheduleParamExtra.createAddScheduleParamExtra(
                "{\"template_id\":3,\"school_id\":1,\"client_role\":\"PARENT\",\"users\":[{\"role\":\"student\",\"user_id\":3}],"
                        + "\"content_fields\":[{\"template_field_id\":1,\"content\":\"Bean photo\"}]}",
                Collections.singletonList(3), new ArrayList<>(), new ArrayList<>(Collections.singletonList(file)), new ArrayList<>());
        // The running service takes this event from the EventBus, uploads the file, and only then
        // posts the record.
        EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", param));
        assertTrue(until(() -> records("Bean photo").size() == 1, 20000));
        JsonObject stored = records("Bean photo").get(0);
        // The first files entry's file_id is read as a string and parsed to an int to find the
        // files row.
        String fileId = stored.getAsJsonArray("files").get(0).getAsJsonObject().get("file_id").getAsString();
        JsonObject uploaded = server.row("files", Integer.parseInt(fileId));
        assertEquals(40, uploaded.get("width").getAsInt());
        assertEquals("1", uploaded.get("created_by").getAsString());
        // The compressed copy (a JPEG) is uploaded, not the original PNG, and the upload then ends.
        assertEquals("image/jpeg", uploaded.get("media_type").getAsString());
        // A photos row must point at the uploaded file. get(0) throws if there is none.
        assertNotNull(server.rows("photos", p -> fileId.equals(p.get("media_id").getAsString())).get(0));
        // When the upload ends, the service's task map must empty.
        assertTrue(until(SlientUploadService.mDisposableTaskMap::isEmpty, 5000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherDraftIsSavedInTheBackgroundAndDeletedInTheDraftBox() throws Exception {
        signIn("13800000002");
        startUploadService();
        AddScheduleParam param = new AddScheduleParam();
        // A draft goes through the same event and service as a record, but with no files.
        param.buinessType = "draft";
        param.files = new ArrayList<>();
        param.extra = AddScheduleParamExtra.createAddScheduleParamExtra("{\"school_id\":1,\"title\":\"Trip plan\",\"obj_label\":\"template\",\"obj_id\":1,\"obj_fields\":[]}",
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", param));
        assertTrue(until(() -> server.rows("drafts", d -> d.toString().contains("Trip plan")).size() == 1, 10000));

        DraftBoxActivity box = start(DraftBoxActivity.class, null);
        RecyclerView list = box.findViewById(R.id.recyclerView);
        assertTrue(until(() -> list.getAdapter().getItemCount() >= 1, 10000));
        // Menu item 0 is triggered before a row is chosen. The delete button is used afterwards.
        box.onOptionsItemSelected(new RoboMenuItem(0));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The first row is created and bound by hand, so its view can be read and clicked without
        // layout.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertTrue(visibleTexts(row.itemView).contains("Trip plan"));
        row.itemView.performClick();
        box.findViewById(R.id.deleteTV).performClick();
        // The rows are requested with no filter, and the drafts table must end up with none.
        assertTrue(until(() -> server.rows("drafts", null).isEmpty(), 10000));
    }

    @Test
    public void theMicTurnsSpeechIntoTextAndRetriesAfterAnError() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ParentAddRecordActivity activity = start(ParentAddRecordActivity.class, null);
        assertTrue(until(() -> activity.getFragment() != null && activity.getFragment().getView() != null
                && activity.getFragment().getView().findViewById(R.id.storyAddVoice) != null, 10000));
        EditText text = activity.getFragment().getView().findViewById(R.id.storyAddEtText);
        // The trailing space matters: the recognised text is appended as is, giving "We planted
        // tomatoes and beans".
        text.setText("We planted ");
        activity.getFragment().getView().findViewById(R.id.storyAddVoice).performClick();
        idle(100);
        // The voice button must have started a listening session.
        assertTrue(SpeechRecognizer.getRecognizer().isListening());
        // deliverResult must report that the text was taken.
        assertTrue(SpeechRecognizer.getRecognizer().deliverResult("tomatoes and beans"));
        idle(100);
        assertEquals("We planted tomatoes and beans", text.getText().toString());

        activity.getFragment().getView().findViewById(R.id.storyAddVoice).performClick();
        idle(100);
        // The second session ends with an error carrying code 10118.
        SpeechRecognizer.getRecognizer().deliverError(new SpeechError(10118, "您好像没有说话哦"));
        idle(100);
        View error = ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive);
        List<String> shown = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The shown message must end with that code in parentheses.
        assertTrue(shown.toString(), shown.contains("你好像没有说话哦 (10118)"));
        // The alert's positive button must start listening again.
        error.performClick();
        idle(100);
        assertTrue(SpeechRecognizer.getRecognizer().isListening());
    }

    /** The backup copies run on Robolectric's clock, which stands still, so both copies share one millisecond. */
    @Test
    @Config(instrumentedPackages = "com.altavio.modules.view.common.slientupload")
    public void twoPhotosPickedForTheFormAreUploadedWithTheRecordAsTwoFiles() throws Exception {
        signIn("13800000001");
        startUploadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ParentAddRecordActivity activity = start(ParentAddRecordActivity.class, null);
        assertTrue(until(() -> activity.getFragment() != null && activity.getFragment().getView() != null
                && firstEditText(activity.getFragment().getView()) != null, 10000));
        firstEditText(activity.getFragment().getView()).setText("Bean sprouts");
        MediaItemFragment media = null;
        // The media fragment may belong to the form fragment or to the activity. Both managers are
        // searched, and the last match is kept.
        for (Fragment f : activity.getFragment().getChildFragmentManager().getFragments()) if (f instanceof MediaItemFragment) media = (MediaItemFragment) f;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof MediaItemFragment) media = (MediaItemFragment) f;
        // Asks for the picker, whose result intent is read back and started below.
        media.onCreateMedia();
        ChooseStoryMediaActivity picker = start(ChooseStoryMediaActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);

        List<MediaBean> picked = new ArrayList<>();
        // Heights 30 and 50 tell the two uploaded files apart on the server.
        for (int height : new int[]{30, 50}) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sprouts" + height + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(PostingEndpoints.png(20, height, 0x22AA22));
            }
            MediaBean bean = new MediaBean();
            bean.url = photo.getPath();
            bean.type = "picture";
            picked.add(bean);
        }
        // The picker's selector hands over the chosen photos.
        picker.onFinishSelect(picked);
        assertTrue(picker.isFinishing());
        idle(100);
        // Menu item 0 saves the form, so both photos upload along with the record.
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(until(() -> records("Bean sprouts").size() == 1, 20000));
        List<Integer> heights = new ArrayList<>();
        for (JsonElement file : records("Bean sprouts").get(0).getAsJsonArray("files")) {
            heights.add(server.row("files", file.getAsJsonObject().get("file_id").getAsInt()).get("height").getAsInt());
        }
        // Sorted because the order of the files array is not relied on.
        Collections.sort(heights);
        assertEquals(Arrays.asList(30, 50), heights);
    }
}
