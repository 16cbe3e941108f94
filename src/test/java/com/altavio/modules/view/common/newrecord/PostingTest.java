package com.altavio.modules.view.common.newrecord;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.altavio.AppTestBase;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.response.LoginResponse;
import com.altavio.modules.service.LoginService;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile;
import com.altavio.service.slientupload.SlientUploadService;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PostingTest extends AppTestBase {

    static <T> T await(Observable<T> observable) throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        observable.subscribe(got::set, got::set);
        until(() -> got.get() != null, 10000);
        if (got.get() instanceof Throwable) throw new AssertionError(got.get());
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    /** Signs in as LoginFragment does; each screen's initCacheData then loads the children and classes. */
    public static void signIn(String phone) throws Exception {
        await(LoginService.THIS.getVerifyCode("+86", phone));
        LoginResponse login = await(LoginService.THIS.login("+86", phone, BackendServer.lastSmsCode(phone)));
        UserCache.THIS.updateToken(login.token);
        OrgCache.THIS.updateMyProfile(login.user);
        OrgCache.THIS.updatePhoneNumber(login.user.bind_mobilephone);
        ConfigCache.THIS.saveUserConfig(login.user.config);
    }

    static void startUploadService() {
        Robolectric.buildService(SlientUploadService.class).create().startCommand(0, 1);
    }

    static EditText firstEditText(View view) {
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
        return server.rows("records", r -> r.toString().contains(text));
    }

    @Test
    public void parentWritesARecordThatUploadsInTheBackground() throws Exception {
        signIn("13800000001");
        startUploadService();
        ParentAddRecordActivity activity = start(ParentAddRecordActivity.class, null);
        until(() -> activity.getFragment() != null && activity.getFragment().getView() != null
                && firstEditText(activity.getFragment().getView()) != null, 10000);
        firstEditText(activity.getFragment().getView()).setText("Xiaoming planted beans");
        MenuItem complete = new RoboMenuItem(0);
        activity.onOptionsItemSelected(complete);
        assertTrue(until(() -> records("Xiaoming planted beans").size() == 1, 15000));
        JsonObject record = records("Xiaoming planted beans").get(0);
        assertEquals(3, record.get("template_id").getAsInt());
        assertEquals(1, record.get("created_by").getAsInt());
        assertTrue(until(activity::isFinishing, 5000));
    }

    @Test
    public void mediaGoThroughQiniuBeforeTheRecordIsPosted() throws Exception {
        signIn("13800000001");
        startUploadService();
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "beans.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        }
        AddScheduleParamFile file = new AddScheduleParamFile();
        file.path = photo.getPath();
        file.type = "image";
        AddScheduleParam param = new AddScheduleParam();
        param.buinessType = "record";
        param.files = Collections.singletonList(photo.getPath());
        param.extra = AddScheduleParamExtra.createAddScheduleParamExtra(
                "{\"template_id\":3,\"school_id\":1,\"client_role\":\"PARENT\",\"users\":[{\"role\":\"student\",\"user_id\":3}],"
                        + "\"content_fields\":[{\"template_field_id\":1,\"content\":\"Bean photo\"}]}",
                Collections.singletonList(3), new ArrayList<>(), new ArrayList<>(Collections.singletonList(file)), new ArrayList<>());
        EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", param));
        assertTrue(until(() -> records("Bean photo").size() == 1, 20000));
        JsonObject stored = records("Bean photo").get(0);
        String fileId = stored.getAsJsonArray("files").get(0).getAsJsonObject().get("file_id").getAsString();
        JsonObject uploaded = server.row("files", Integer.parseInt(fileId));
        assertEquals(6, uploaded.get("size").getAsInt());
        assertEquals("1", uploaded.get("created_by").getAsString());
        assertNotNull(server.rows("photos", p -> fileId.equals(p.get("media_id").getAsString())).get(0));
    }
}
