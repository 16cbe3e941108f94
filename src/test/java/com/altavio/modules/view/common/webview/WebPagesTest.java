/*
 * Checks the app's WebView screens under Robolectric: which address each screen loads, which
 * headers go with it, and how the page's script bridge and client callbacks act. Helpers from
 * AbsenceTest sign in, tap views, follow started activities and locate views. The shadow WebView
 * records the last loaded address, its extra headers and the registered script interface. Tests
 * call the bridge methods directly with JSON strings and invoke WebViewClient callbacks by hand.
 * They then check the started intents, toasts, dialogs and stub server rows.
 */
package com.altavio.modules.view.common.webview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.attachment.activity.PdfViewerActivity;
import com.altavio.modules.view.common.statistics.activity.StatisticsActivity;
import com.altavio.modules.view.common.statistics.activity.StatisticsChildActivity;
import com.altavio.modules.view.common.url.EtuWebsiteActivity;
import com.altavio.modules.view.common.url.ScaleFormActivity;
import com.altavio.modules.view.common.url.UrlWebActivity;
import com.altavio.modules.view.common.webview.activity.TeacherProfileActivity;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;
import com.altavio.modules.view.teacher.school.activity.SwitchSchoolActivity;
import com.altavio.receiver.JPushMessageReceiverTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.followView;
import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.teacherMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestBase {

    /**
     * The page's WebView, located in its window's view tree.
     */
    static WebView web(Activity page) {
        return (WebView) find(page.getWindow().getDecorView(), WebView.class);
    }

    /**
     * The extra headers passed with the last loadUrl call, as the shadow WebView recorded them.
     */
    static Map<String, String> headers(Activity page) {
        return shadowOf(web(page)).getLastAdditionalHttpHeaders();
    }

    @Test
    public void teacherAboutPageLoadsWithTheTokenAndAnswersItsScript() throws Exception {
        FragmentActivity main = (FragmentActivity) teacherMain();
        MineTeacherFragment me = null;
        // The last MineTeacherFragment among the top-level fragments is used; if there is none, me
        // stays null and the tap fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineTeacherFragment) me = (MineTeacherFragment) f;
        tap(me.requireView().findViewById(R.id.mineTeacherTvAboutRhino));
        EtuWebsiteActivity about = (EtuWebsiteActivity) followStartedActivity();
        // The about page must load with the user's token as auth-token and school id 1.
        assertEquals("https://www.company-site.example", shadowOf(web(about)).getLastLoadedUrl());
        assertEquals(UserCache.THIS.getToken(), headers(about).get("auth-token"));
        assertEquals("1", headers(about).get("school-id"));

        // Bridge calls take JSON strings: resetTitle sets the toolbar title and toast shows its
        // content. 100 ms of idle time lets the posted work run.
        about.resetTitle("{\"title\":\"About us\"}");
        about.toast("{\"content\":\"Saved\"}");
        idle(100);
        assertEquals("About us", about.getToolbar().getTitle().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // pushHybridView with a news page must start an activity whose class name ends with
        // CampusReserveClassDetailActivity.
        about.pushHybridView("{\"url\":\"https://app.campus.example/h/news/\",\"title\":\"News\",\"actionID\":\"a1\"}");
        idle(100);
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(pushed.getComponent().getClassName().endsWith("CampusReserveClassDetailActivity"));
        // The NativeAPI object is used only through reflection, and setAccessible lets the calls
        // go through even if its class is not public.
        Object nativeApi = shadowOf(web(about)).getJavascriptInterface("NativeAPI");
        java.lang.reflect.Method openUrl = nativeApi.getClass().getMethod("openUrl", String.class);
        openUrl.setAccessible(true);
        // openUrl must start an activity whose data is the given address, and close must finish
        // the page.
        openUrl.invoke(nativeApi, "{\"url\":\"https://school-site.example/about\"}");
        idle(100);
        assertEquals("https://school-site.example/about", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        java.lang.reflect.Method close = nativeApi.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(nativeApi);
        idle(100);
        assertTrue(about.isFinishing());
    }

    @Test
    public void linksOfTheSchoolSiteCarryTheTokenAndOtherLinksDoNot() throws Exception {
        Activity main = login("13800000001");
        String token = UserCache.THIS.getToken();
        // A view intent for the school site is followed to UrlWebActivity, which adds the token
        // header. An address on another host gets no auth-token, while ScaleFormActivity adds the
        // token for a school-site address.
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://school-site.example/news/1")));
        Activity school = followView();
        assertTrue(school instanceof UrlWebActivity);
        assertEquals("https://school-site.example/news/1", shadowOf(web(school)).getLastLoadedUrl());
        assertEquals(token, headers(school).get("auth-token"));

        Activity other = start(UrlWebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/today")));
        assertEquals("https://news.example/today", shadowOf(web(other)).getLastLoadedUrl());
        assertNull(headers(other).get("auth-token"));

        Activity form = start(ScaleFormActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://school-site.example/scale/7")));
        assertEquals("https://school-site.example/scale/7", shadowOf(web(form)).getLastLoadedUrl());
        assertEquals(token, headers(form).get("auth-token"));
    }

    @Test
    public void aPageWithAnInvalidCertificateCanOnlyBeCancelled() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        Activity page = start(UrlWebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/today")));
        // One-element arrays let the anonymous handler record whether proceed or cancel ran.
        final boolean[] proceeded = {false}, cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { cancelled[0] = true; }
        };
        // The client's SSL error callback is invoked by hand with a null SslError. The dialog it
        // shows has its positive button hidden, so cancelling is the only choice.
        shadowOf(web(page)).getWebViewClient().onReceivedSslError(web(page), handler, null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, ask.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(cancelled[0]);
        assertFalse(proceeded[0]);
    }

    @Test
    public void pageOpensAPdfAttachmentAfterDownloadingIt() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        // Storage permissions are granted so that the downloaded file can be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        JsonObject pdf = server.rows("files", f -> f.has("file_name") && "Term guide.pdf".equals(f.get("file_name").getAsString())).get(0);
        EtuWebsiteActivity page = start(EtuWebsiteActivity.class, new Intent());
        // openFile takes a JSON string with file id, type, name and size. After the download, the
        // viewer must be started with the saved file's absolute path and the file id.
        page.openFile("{\"file_id\":\"" + pdf.get("id").getAsString() + "\",\"type\":\"pdf\",\"name\":\"Term guide.pdf\",\"size\":0}");
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File file = new File(viewer.getStringExtra("file_absolute_path"));
        // The saved file must match, byte for byte, the base64-decoded bytes the stub server holds
        // for this id.
        byte[] served = Base64.getDecoder().decode(server.row("file_bytes", pdf.get("id").getAsInt()).get("data").getAsString());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals(pdf.get("id").getAsString(), viewer.getStringExtra("file_id"));
    }

    @Test
    public void teacherWhoMustFillTheProfileFormChoosesSwitchSchoolOrLogOut() throws Exception {
        // The school's config is changed in the stub server before sign-in, so the app receives
        // the flag that forces the profile form.
        server.row("schools", 1).getAsJsonObject("config").addProperty("member_force_input_extend_info", true);
        teacherMain();
        TeacherProfileActivity form = start(TeacherProfileActivity.class, new Intent());
        assertTrue(shadowOf(web(form)).getLastLoadedUrl().endsWith("/h/bie-form/"));
        // This form sends the token under Auth-Token, capitalised differently from the other
        // pages' header.
        assertEquals(UserCache.THIS.getToken(), headers(form).get("Auth-Token"));
        // Back shows a dialog: its positive action starts SwitchSchoolActivity and leaves the form
        // open, and its negative action logs out, which leaves user 2 with no active device row.
        form.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SwitchSchoolActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertFalse(form.isFinishing());
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(until(() -> server.rows("devices", d -> d.get("user_id").getAsInt() == 2 && d.get("active").getAsBoolean()).isEmpty(), 5000));
    }

    @Test
    public void childStatisticsPageGetsTheTokenAndChildInItsStorage() throws Exception {
        Activity main = login("13800000001");
        main.startActivity(new Intent(main, StatisticsChildActivity.class));
        Activity choose = followStartedActivity();
        android.widget.GridView children = choose.findViewById(R.id.child_choose_gv_list);
        // The first child in the chooser grid is taken, and its id must reappear in the injected
        // script.
        int child = ((com.altavio.modules.pojo.org.User) children.getAdapter().getItem(0)).id;
        tap(children.getAdapter().getView(0, null, children));
        Activity stats = followStartedActivity();
        assertTrue(stats instanceof StatisticsActivity);
        WebView page = web(stats);
        assertEquals("https://analysis.school-stats.example/", shadowOf(page).getLastLoadedUrl());
        // onPageFinished is called by hand. The page then loads a script that writes the token and
        // the child's id into local storage, and the shadow records that script as the last loaded
        // address.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://analysis.school-stats.example/");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("localStorage.setItem('token', '" + UserCache.THIS.getToken()
                + "');localStorage.setItem('userId', '" + child + "')"));
    }
}
