/*
 * Robolectric tests for two flows that start from a broadcast receiver and end at the stub backend
 * or at a new screen. The first delivers a log-file-upload push and then reads the backend's
 * wechat_messages table to check that the log was uploaded as a file and that its link, then a
 * summary, were posted. The second starts the update screen with the backend's latest app info,
 * accepts its dialog and checks the queued download. It then puts the APK bytes at the download's
 * destination itself, signals completion to DownloadReceiver, and checks that an install intent
 * for that file is started.
 */
package com.altavio.receiver;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.AppTestBase;
import com.altavio.modules.service.UpdateService;
import com.altavio.modules.view.common.update.activity.UpdateActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;


import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;

import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppServicesTest extends AppTestBase {

    @Test
    public void supportsLogRequestUploadsTheLogAndTellsTheLogGroup() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        new JPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"log-file-upload\",\"data\":\"r1\"}"));
        // The message is not yet in the table when onReceive returns, so until polls the condition
        // for at most 10000 ms.
        assertTrue(until(() -> server.rows("wechat_messages", m -> m.get("content").getAsString().contains("/api/v1/files/")).size() == 1, 10000));
        String link = server.rows("wechat_messages", m -> m.get("content").getAsString().contains("/api/v1/files/")).get(0).get("content").getAsString();
        // The first line of the posted content names the task: the prefix, "official", a counter
        // and the request id r1 from the push data.
        assertTrue(link.startsWith("task:  parent_release_official_1_r1\n"));
        // (?s) lets . match newlines, so the whole multi-line content is replaced by only the
        // digits after /api/v1/files/; a link ".../api/v1/files/42/..." gives 42.
        int file = Integer.parseInt(link.replaceAll("(?s).*/api/v1/files/(\\d+)/.*", "$1"));
        // The uploaded file's row must carry created_by 1, the same user id that appears as user_1
        // in the second message checked below.
        assertEquals(1, server.row("files", file).get("created_by").getAsInt());
        // The second message must pair the user and request tag with the file id from the link, on
        // the next line after the tag.
        assertTrue(until(() -> server.rows("wechat_messages", m -> m.get("content").getAsString().contains(">user_1_r1\n" + file)).size() == 1, 5000));
    }

    @Test
    public void updateDownloadsTheNewApkAndOffersToInstallIt() throws Exception {
        // One storage root, as on a device (Robolectric gives the public folders another root than the storage directory).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Activity main = login("13800000001");
        // The latest-app reply is read as plain JSON and mapped to AppInfo; its install_url is
        // what the download request must use.
        String latest = JPushMessageReceiverTest.http("GET", "/apps/santu/latest/", null, null);
        UpdateService.AppInfo info = new Gson().fromJson(latest, UpdateService.AppInfo.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity.startUpdateActivity(main, info);
        UpdateActivity update = (UpdateActivity) followStartedActivity();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The stub backend serves version 2.1.0 as latest, and the dialog text must show it; the
        // APK name checked at the end carries the same version.
        assertTrue(dialog.getContentView().getText().toString().contains("2.1.0"));
        // Accepting the dialog must both finish the update screen and queue the download checked
        // below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(update.isFinishing());

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Activity.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Exactly one request must have been queued, so the cursor's first row is that request.
        assertEquals(1, shadow.getRequestCount());
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(info.install_url, shadowOf(shadow.getRequest(id)).getUri().toString());
        // The shadow DownloadManager only records the request, so the test fetches install_url
        // itself and writes the bytes to the request's destination path. Files.copy without
        // REPLACE_EXISTING throws if that file already exists.
        File apk = new File(shadowOf(shadow.getRequest(id)).getDestination().getPath());
        try (java.io.InputStream in = new java.net.URL(info.install_url).openStream()) {
            Files.copy(in, apk.toPath());
        }
        // Activities started earlier in the flow are cleared so that getNextStartedActivity below
        // returns the one started by DownloadReceiver.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The provider's paths are cached per process, while each test here has its own storage folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The completion broadcast carries only the download id; DownloadReceiver must find the
        // file from it.
        new DownloadReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This MIME type is the one Android's package installer accepts for an APK.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("santu-2.1.0.apk"));
    }
}
