/*
 * Drives the login screen end to end against the test backend: it requests an SMS code, types it,
 * and checks where the app lands and what the server stored. The static helpers openLogin, logIn
 * and alertText are shared with other tests. openLogin binds the websocket service before
 * MainActivity starts. logIn compares the last sent code before and after its request, so it
 * always types a fresh code. Refusals are read from the visible texts of the latest dialog.
 */
package com.altavio.modules.view.common.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.common.protocol.activity.ProtocolActivity;
import com.altavio.service.websocket.WebSocketService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** Opens the login screen the way a first start reaches it: MainActivity with no token. */
    public static LoginActivity openLogin() throws Exception {
        // Android binds the app's websocket service for the timeline; Robolectric needs the binder given.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class),
                Robolectric.setupService(WebSocketService.class).onBind(null));
        // Without a saved token, MainActivity is expected to hand over to the login screen. The
        // check below fails with the name of whatever activity ended up in front.
        Activity activity = settle(start(MainActivity.class, null));
        assertTrue(String.valueOf(activity), activity instanceof LoginActivity);
        return (LoginActivity) activity;
    }

    static void click(Activity activity, int id) {
        // Idles 520 ms first, so that work queued by the previous step has run before the click
        // lands.
        idle(520);
        activity.findViewById(id).performClick();
    }

    /** Asks for a code, types what the stand-in sent (or the given code) and taps login. */
    public static void logIn(LoginActivity login, String phone, String code) throws Exception {
        // Remembered so that the wait below passes only after the server issues a new code, not on
        // a code left from an earlier request for the same number.
        String before = BackendServer.lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText(phone);
        click(login, R.id.verifyButton);
        assertTrue(until(() -> BackendServer.lastSmsCode(phone) != null && !BackendServer.lastSmsCode(phone).equals(before), 10000));
        ((EditText) login.findViewById(R.id.verifyCodeEditText)).setText(code != null ? code : BackendServer.lastSmsCode(phone));
        click(login, R.id.loginButton);
    }

    static String alertText() throws Exception {
        // The wait's result is ignored. With no dialog, this returns an empty string, and the
        // caller's contains check fails instead.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Texts are joined with a bar, so a title and a message become "Title|Message". Callers
        // therefore match with contains.
        return dialog == null ? "" : String.join("|", visibleTexts(dialog.getWindow().getDecorView()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void parentLogsInWithTheSmsCodeAndReachesTheMainScreen() throws Exception {
        LoginActivity login = openLogin();
        // The get-code button shows, labelled, on a 1080x1920 screen before the first request.
        TextView verify = login.findViewById(R.id.verifyButton);
        Rect shown = new Rect();
        // Under xxhdpi (3x), the 360x640 dp qualifier gives the 1080x1920 pixel screen. The button
        // must lie on it and have a visible rectangle of non-zero width.
        assertTrue(AbsenceTest.onScreen(login, verify) && verify.getGlobalVisibleRect(shown) && shown.width() > 0);
        assertTrue(verify.getText().toString().trim().length() > 0);
        // A null code makes logIn type the code the server just sent.
        logIn(login, "13800000001", null);
        assertTrue(until(login::isFinishing, 15000));
        Activity main = settle(login);
        assertTrue(String.valueOf(main), main instanceof ParentMainActivity);
        assertTrue(UserCache.THIS.getToken().length() > 0);
        assertEquals("Wang Fang", OrgCache.THIS.getMyProfile().name);
        // Logging in registers exactly one device row for user 1, and that row has a non-empty
        // push id.
        List<JsonObject> devices = server.rows("devices", d -> d.get("user_id").getAsInt() == 1);
        assertEquals(1, devices.size());
        assertTrue(devices.get(0).get("jpush_id").getAsString().length() > 0);
    }

    @Test
    public void wrongOrEmptyCodeAndBadNumberAreRefused() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText("12");
        // A two-digit number fails the phone check, so the get-code tap must raise the phone
        // validation alert.
        click(login, R.id.verifyButton);
        assertTrue(alertText().contains(login.getString(R.string.login_phone_number_validate)));
        // Dismissed so that the next alertText call waits for a new dialog that is showing, rather
        // than reading this one again.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText("13800000001");
        // The number is valid but the code field is empty, so tapping login must raise the code
        // validation alert.
        click(login, R.id.loginButton);
        assertTrue(alertText().contains(login.getString(R.string.login_verify_code_validate)));
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh code is requested, but five wrong digits are typed. The login must then be
        // refused with the expiry message, leaving no token and the screen still open.
        logIn(login, "13800000001", "12345");
        assertTrue(until(() -> alertText().contains("The verification code is wrong or has expired"), 10000));
        assertTrue(UserCache.THIS.getToken() == null || UserCache.THIS.getToken().isEmpty());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aNewUserIsShownTheAgreementFirst() throws Exception {
        LoginActivity login = openLogin();
        // This number has no user row yet. The checks below expect the agreement screen to come
        // first and exactly one user row to be created for the number.
        logIn(login, "13900000009", null);
        assertTrue(until(login::isFinishing, 15000));
        Activity next = settle(login);
        assertTrue(String.valueOf(next), next instanceof ProtocolActivity);
        assertEquals(1, server.rows("users", u -> "13900000009".equals(u.get("bind_mobilephone").getAsString())).size());
    }
}
