/*
 * Exercises the app's React Native native modules by calling their Java methods directly, as the
 * JS bridge would, from a ReactCommonActivity opened on the HomeApp component after sign-in. Each
 * test gets a host through jsHost, looks a module up on the current React context and hands it a
 * RecordingPromise. The test then plays the platform's part: it answers permission requests
 * through the RxPermissions fragment, returns activity results, clicks dialog buttons or feeds a
 * location fix. Assertions read the promise's resolved or rejected lists, started intents,
 * broadcasts, caches or rows on the test server.
 */
package com.altavio.react;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.common.discovery.activity.MyInterestingActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.parent.story.activity.StoryAddActivity;
import com.altavio.modules.view.teacher.attendance.activity.AttendanceActivity;
import com.altavio.modules.view.teacher.attendance.activity.ClassAttendanceActivity;
import com.altavio.modules.view.teacher.user.activity.TeacherDetailActivity;
import com.altavio.react.ReactModulesTest.RecordingPromise;
import com.altavio.react.module.BroadcastModule;
import com.altavio.react.module.DataChangeModule;
import com.altavio.react.module.MagnetModule;
import com.altavio.react.module.MediaModule;
import com.altavio.react.module.PermissionModule;
import com.altavio.react.module.PickerModule;
import com.altavio.react.module.StoryModule;
import com.altavio.react.module.UIModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import com.altavio.modules.view.common.discovery.DiscoveryTest;
import com.amap.api.location.AMapLocation;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.server.PostingEndpoints;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native modules as JS calls them, from a React screen opened after sign-in. */
public class ReactJsCallsTest extends AppTestBase {

    /**
     * Signs in first so the React context and the user caches exist, then starts the common host
     * on HomeApp; tests use the returned activity to catch pickers started for result and the
     * RxPermissions fragment.
     */
    static Activity jsHost() throws Exception {
        ReactModulesTest.signIn("13800000001");
        return start(ReactCommonActivity.class, new Intent().putExtra("component_name", "HomeApp"));
    }

    /**
     * Goes through ReactModulesTest.reactContext, so it is called only after jsHost has started a
     * React host.
     */
    static <T extends NativeModule> T module(Class<T> type) {
        return ReactModulesTest.reactContext().getNativeModule(type);
    }

    /**
     * Modules resolve with ReadableMap values; this casts the value and converts it to a HashMap
     * so assertions can read keys, and any other value type fails with ClassCastException.
     */
    static Map<String, Object> map(Object readable) {
        return ((ReadableMap) readable).toHashMap();
    }

    /**
     * Loads a string resource so rejection messages are compared with the app's own text instead
     * of copied literals.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Pops the next started-activity intent from the application shadow and turns its component
     * class name into a Class, or returns null when nothing was started; each call consumes one
     * intent, so checks must follow each launch in order.
     */
    static Class<?> nextStarted() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    @Config(shadows = DiscoveryTest.ShadowLocationClient.class)
    public void dataExchangeHandsCachesAndPositionToJs() throws Exception {
        Activity js = jsHost();
        DataChangeModule data = module(DataChangeModule.class);
        RecordingPromise initial = new RecordingPromise();
        // getInitialData resolves one map holding the cached token and a profile whose text
        // contains the signed-in user's id 1.
        data.getInitialData(initial);
        assertEquals(UserCache.THIS.getToken(), map(initial.resolved.get(0)).get("token"));
        assertTrue(String.valueOf(map(initial.resolved.get(0)).get("profile")).contains("\"id\":1"));
        // The local class row with id 1 must exist first, so the null after classDeleted shows a
        // deletion and not a row that was never there.
        assertNotNull(new Select().from(OrgClass.class).where("id = ?", 1).executeSingle());
        data.classDeleted(1);
        assertNull(new Select().from(OrgClass.class).where("id = ?", 1).executeSingle());

        RecordingPromise position = new RecordingPromise();
        // Without a granted location permission the request goes through the RxPermissions
        // fragment; answering it with PERMISSION_DENIED must reject the promise with the
        // location-permission hint text.
        data.etuCurrentPosition(position);
        js.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(1,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(text(R.string.hint_allow_location_permission)), position.rejected);

        // With the permission granted up front no request needs answering; the fix goes straight
        // to the listener held by ShadowLocationClient, and its latitude and city must appear in
        // the resolved map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordingPromise located = new RecordingPromise();
        data.etuCurrentPosition(located);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9);
        fix.setCity("Beijing");
        fix.setCountry("China");
        DiscoveryTest.ShadowLocationClient.listener.onLocationChanged(fix);
        assertEquals(39.9, map(located.resolved.get(0)).get("latitude"));
        assertEquals("Beijing", map(located.resolved.get(0)).get("city"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUploadSettlesItsOwnPromiseWhenJsOpensThePickerMeanwhile() throws Exception {
        Activity js = jsHost();
        MediaModule media = module(MediaModule.class);
        File png = new File(js.getCacheDir(), "photo.png");
        // PostingEndpoints.png yields the bytes of a 40 by 30 image, so the upload sends a real
        // picture file.
        Files.write(png.toPath(), PostingEndpoints.png(40, 30, 0x3366CC));
        RecordingPromise uploaded = new RecordingPromise();
        // The upload is started and, before it settles, chooseLocalMedia opens the picker with its
        // own promise; the upload promise must still resolve while the unanswered picker promise
        // stays empty, so the two calls must not share one pending promise.
        media.uploadFile(png.getPath(), uploaded);
        RecordingPromise picked = new RecordingPromise();
        media.chooseLocalMedia(picked);
        assertTrue(until(() -> !uploaded.resolved.isEmpty(), 10000));
        assertTrue(picked.resolved.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediaModulePicksUploadsAndReadsQrForJs() throws Exception {
        Activity js = jsHost();
        MediaModule media = module(MediaModule.class);
        RecordingPromise picked = new RecordingPromise();
        media.chooseLocalMedia(picked);
        Intent picker = shadowOf(js).getNextStartedActivityForResult().intent;
        MediaBean bean = new MediaBean();
        bean.url = "/sdcard/DCIM/a.jpg";
        // The picker result carries an ArrayList of MediaBean under selected_media, and the
        // promise resolves with the single bean's url.
        shadowOf(js).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_media", new ArrayList<>(Arrays.asList(bean))));
        assertEquals(Collections.<Object>singletonList("/sdcard/DCIM/a.jpg"), picked.resolved);

        File png = new File(js.getCacheDir(), "photo.png");
        Files.write(png.toPath(), PostingEndpoints.png(40, 30, 0x3366CC));
        RecordingPromise uploaded = new RecordingPromise();
        media.uploadFile(png.getPath(), uploaded);
        // The wait accepts either outcome, so a rejection shows up as a failure at resolved.get(0)
        // below instead of a timeout; the resolved map's id must match exactly one files row
        // created by user 1.
        assertTrue(until(() -> !uploaded.resolved.isEmpty() || !uploaded.rejected.isEmpty(), 10000));
        String id = String.valueOf(map(uploaded.resolved.get(0)).get("id"));
        assertEquals(1, server.rows("files", f -> f.get("id").getAsString().equals(id) && f.get("created_by").getAsInt() == 1).size());

        RecordingPromise cropped = new RecordingPromise();
        // The first number passed to pickCropImage must arrive in the crop intent as crop_width,
        // and the path returned under result_file_path resolves the promise unchanged.
        media.pickCropImage(4, 3, cropped);
        Intent crop = shadowOf(js).getNextStartedActivityForResult().intent;
        assertEquals(4, crop.getIntExtra("crop_width", 0));
        shadowOf(js).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("result_file_path", png.getPath()));
        assertEquals(Collections.<Object>singletonList(png.getPath()), cropped.resolved);

        RecordingPromise previewed = new RecordingPromise();
        // mediaPreview takes a JSON array of items, a start index and a flag, all as strings; a
        // result with delete_position 0 resolves the promise with the integer 0.
        media.mediaPreview("[{\"url\":\"/sdcard/DCIM/a.jpg\"}]", "0", "true", previewed);
        Intent preview = shadowOf(js).getNextStartedActivityForResult().intent;
        shadowOf(js).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("delete_position", 0));
        assertEquals(Collections.<Object>singletonList(0), previewed.resolved);

        RecordingPromise refused = new RecordingPromise();
        // A token the server does not accept must reject the promise with the upload-failed text.
        media.uploadFileWithToken(png.getPath(), "not-a-session", refused);
        assertTrue(until(() -> !refused.rejected.isEmpty(), 10000));
        assertEquals(text(R.string.hint_upload_file_failed), refused.rejected.get(0));

        // A 200 by 200 QR matrix is painted pixel by pixel into a black-on-white RGB image and
        // saved as a PNG, so decodeImageQr reads a real file and must resolve with exactly the
        // encoded text.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("https://qr.app.example/i/CLS1P", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        File qr = new File(js.getCacheDir(), "qr.png");
        javax.imageio.ImageIO.write(image, "png", qr);
        RecordingPromise read = new RecordingPromise();
        media.decodeImageQr(qr.getPath(), read);
        assertEquals(Collections.<Object>singletonList("https://qr.app.example/i/CLS1P"), read.resolved);

        RecordingPromise unreadable = new RecordingPromise();
        // A path to a file that was never written must reject with the parse-failed text instead
        // of resolving.
        media.decodeImageQr(new File(js.getCacheDir(), "none.png").getPath(), unreadable);
        assertEquals(Collections.singletonList(text(R.string.hint_parse_image_failed)), unreadable.rejected);
    }

    @Test
    public void uploadsOfAPhotoThatIsGoneAreRejected() throws Exception {
        Activity js = jsHost();
        MediaModule media = module(MediaModule.class);
        String gone = new File(js.getCacheDir(), "deleted.jpg").getPath();
        RecordingPromise plain = new RecordingPromise();
        // Both upload variants get a path to a file that was never created; the wait needs both to
        // reject, and only the plain variant's message is compared.
        media.uploadFile(gone, plain);
        RecordingPromise withToken = new RecordingPromise();
        media.uploadFileWithToken(gone, "", withToken);
        assertTrue(until(() -> !plain.rejected.isEmpty() && !withToken.rejected.isEmpty(), 5000));
        assertEquals(text(R.string.hint_upload_file_failed), plain.rejected.get(0));
    }

    @Test
    public void permissionModuleResolvesGrantsAndRejectsRefusals() throws Exception {
        Activity js = jsHost();
        // With the permission already granted, requestLocationPermission resolves with the literal
        // success and no fragment has to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordingPromise location = new RecordingPromise();
        module(PermissionModule.class).requestLocationPermission(location);
        assertEquals(Collections.<Object>singletonList("success"), location.resolved);

        RecordingPromise camera = new RecordingPromise();
        // The camera request is answered through the RxPermissions fragment found on the host by
        // tag; a denial must reject with the camera-refused text and resolve nothing.
        module(PermissionModule.class).reqeustCameraPermission(camera);
        android.app.Fragment asking = js.getFragmentManager().findFragmentByTag("RxPermissions");
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(text(R.string.hint_access_camera_refused)), camera.rejected);
        assertTrue(camera.resolved.isEmpty());
    }

    @Test
    public void pickerModuleResolvesTheChosenDateAndPermission() throws Exception {
        jsHost();
        RecordingPromise date = new RecordingPromise();
        module(PickerModule.class).datePicker(date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 5 and day 1 come back as a string with
        // month 06 and day 01; the idle lets the click's callback run before the check.
        dialog.updateDate(2025, 5, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Collections.<Object>singletonList("2025-06-01"), date.resolved);

        RecordingPromise permission = new RecordingPromise();
        // The picker takes a JSON object mapping keys to labels; the dialog shows the labels, and
        // choosing one resolves the promise with its key, here write.
        module(PickerModule.class).permissionPicker("{\"read\":\"Can read\",\"write\":\"Can write\"}", permission);
        idle(100);
        android.view.View row = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Can write");
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
        idle(100);
        assertEquals(Collections.<Object>singletonList("write"), permission.resolved);
    }

    @Test
    public void uiModuleOpensNativeScreensAndSwitchesRole() throws Exception {
        Activity js = jsHost();
        UIModule ui = module(UIModule.class);
        // Earlier launches are cleared so that each nextStarted below sees only the activity
        // started by the UI call just before it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // showKlassDailyState chooses the screen by its argument: 0 opens AttendanceActivity and 1
        // opens ClassAttendanceActivity.
        ui.showKlassDailyState(0);
        assertEquals(AttendanceActivity.class, nextStarted());
        ui.showKlassDailyState(1);
        assertEquals(ClassAttendanceActivity.class, nextStarted());
        ui.interestingList();
        assertEquals(MyInterestingActivity.class, nextStarted());
        ui.showRecordsOfTeacher(2);
        assertEquals(TeacherDetailActivity.class, nextStarted());
        WritableNativeMap message = new WritableNativeMap();
        message.putString("to", "teacher");
        // The message is checked through the newest emit call recorded on the React context: the
        // event name comes first, then the map passed through with its to key unchanged.
        ui.sendCrossAppMessage(message);
        Object[] emit = ReactModulesTest.lastCall("emit");
        assertEquals("CrossAppMessage", emit[0]);
        assertEquals("teacher", map(emit[1]).get("to"));

        // Switching the role must store it in UserCache and finish the JS host.
        ui.switchAppRole("TEACHER", 1);
        assertEquals("TEACHER", UserCache.THIS.getCurrentRole());
        assertTrue(js.isFinishing());
    }

    @Test
    public void broadcastModuleAnnouncesChildrenChanged() throws Exception {
        jsHost();
        // Any sent broadcast whose action equals this fixed string passes; other broadcasts are
        // ignored.
        module(BroadcastModule.class).sendChildrenUpdate();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.altavio.action.children.update".equals(i.getAction())));
    }

    @Test
    public void storyModuleOpensTheStoryEditorWhichPostsTheStory() throws Exception {
        jsHost();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        module(StoryModule.class).openAddStoryPage();
        Activity editor = followStartedActivity();
        // followStartedActivity picks up the editor that openAddStoryPage launched; the text is
        // then typed into its field before the menu action posts it.
        assertTrue(editor instanceof StoryAddActivity);
        ((EditText) editor.findViewById(R.id.story_add_et_text)).setText("We built a snowman");
        Thread.sleep(550);
        editor.onOptionsItemSelected(new RoboMenuItem());
        // The editor closes half a second after the stand-in has stored the story and given it back; a failed read-back toasts its error.
        assertTrue(until(() -> {
            // The main looper is advanced 100 ms on each check, so delayed main-thread work can
            // run while until waits up to 8000.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return editor.isFinishing();
        }, 8000));
        // Exactly one behaviors row with the typed text and created_by 1 must exist, so both a
        // double post and a missing post fail.
        assertEquals(1, server.rows("behaviors", b -> b.has("text") && "We built a snowman".equals(b.get("text").getAsString())
                && b.get("created_by").getAsInt() == 1).size());
        assertEquals(text(R.string.hint_create_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void magnetModuleStartsNoDownloadWithoutAnAddress() throws Exception {
        jsHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module(MagnetModule.class).redirectMagnetInstall();
        android.app.DownloadManager downloads = (android.app.DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // A request count of 0 on the DownloadManager shadow shows that nothing was enqueued even
        // with storage permission granted.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }
}
