/*
 * Covers how a session ends. A push saying another device is active marks this device as kicked;
 * the next screen then diverts to a kick screen, and confirming it logs the user out on both the
 * app and the server side. A token the server refuses instead shows the server's message as a
 * toast. openAccount is shared with other tests: it logs in, finds the Me tab among the main
 * activity's fragments, keeps it in the static mine field and clicks the tab's account row. The
 * second device is set up with plain HTTP calls that use a second token.
 */
package com.altavio.modules.view.common.kick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.account.activity.AccountActivity;
import com.altavio.modules.view.common.login.LoginTest;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.parent.mine.fragment.MineFragment;
import com.altavio.receiver.JPushMessageReceiver;
import com.altavio.react.ReactModulesTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import cn.jpush.android.api.JPushInterface;
import stub.server.BackendServer;

import static com.altavio.receiver.JPushMessageReceiverTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TokenExpiryTest extends AppTestBase {
    /** The Me tab the last openAccount went through. */
    public static MineFragment mine;

    /** Logs in through the login screen and opens the account screen from the Me tab. */
    public static Activity openAccount(String phone) throws Exception {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, phone, null);
        assertTrue(until(login::isFinishing, 15000));
        FragmentActivity main = (FragmentActivity) settle(login);
        // Only a MineFragment clicks the account row. If none is attached, nothing is clicked,
        // mine keeps its old value, and the instanceof assertion below fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = (MineFragment) f;
                idle(520);
                f.requireView().findViewById(R.id.mineLlAccount).performClick();
            }
        }
        Activity account = followStartedActivity();
        assertTrue(String.valueOf(account), account instanceof AccountActivity);
        return account;
    }

    @Test
    public void signingInOnAnotherDeviceKicksThisOneOutAndClearsItsToken() throws Exception {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, "13800000001", null);
        assertTrue(until(login::isFinishing, 15000));
        Activity main = settle(login);
        // The first token is kept so the server can be shown to refuse it after logout.
        String token = UserCache.THIS.getToken();

        // A second sign-in for the same user over HTTP yields another token. That token registers
        // a second device and its push id, as a separate device would.
        String other = ReactModulesTest.signInOverHttp("13800000001").get("token").getAsString();
        JsonObject device = BackendServer.GSON.fromJson(http("POST", "/device/api/v1/device/", "{\"identifying\":\"tablet-2\"}", other), JsonObject.class);
        http("POST", "/push/api/v1/jpush_device/", "{\"device_id\":\"" + device.get("id").getAsString() + "\",\"jpush_id\":\"jp-2\"}", other);
        // The push message is handed straight to the receiver with an intent; the type field in
        // its extra is what selects the kick handling.
        new JPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"another-device-active\",\"data\":{\"time\":\"2026-01-01T08:00:00Z\"}}"));
        // Both null and an empty value count as not kicked, so the wait ends only when isKicked
        // returns a non-empty value.
        assertTrue(until(() -> UserCache.THIS.isKicked() != null && !UserCache.THIS.isKicked().isEmpty(), 10000));

        // Starting any screen after the kick must lead to the kick screen, whose dialog text
        // contains "Kicked: ".
        start(AccountActivity.class, null);
        Activity kick = followStartedActivity();
        assertTrue(String.valueOf(kick), kick instanceof KickActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).toString().contains("Kicked: "));
        // Confirming the dialog must finish both the main screen and the kick screen and clear the
        // token; a null or an empty token both pass.
        dialog.findViewById(R.id.etu_alert_tv_positive).performClick();
        assertTrue(until(main::isFinishing, 10000));
        assertTrue(kick.isFinishing());
        assertTrue(UserCache.THIS.getToken() == null || UserCache.THIS.getToken().isEmpty());
        // This device's row is user 1's device that is not the second one registered above. This
        // local list shadows the static mine field.
        List<JsonObject> mine = server.rows("devices", d -> d.get("user_id").getAsInt() == 1 && !d.toString().contains("tablet-2"));
        assertFalse(mine.get(0).get("active").getAsBoolean());
        // After logout the old token is refused, while the other device's token still reads the
        // profile.
        assertTrue(http("GET", "/org/api/v1/user/my_profile/", null, token).contains("Authentication credentials"));
        assertTrue(http("GET", "/org/api/v1/user/my_profile/", null, other).contains("Wang Fang"));

        // With the token cleared, a fresh MainActivity must end up at the login screen.
        assertTrue(settle(start(MainActivity.class, null)) instanceof LoginActivity);
    }

    @Test
    public void aTokenTheServerNoLongerTakesShowsTheServersReason() throws Exception {
        Activity account = openAccount("13800000001");
        // The helper's account screen is closed so that the fresh start below is the one that
        // meets the refused token.
        account.finish();
        UserCache.THIS.updateToken("expired-token");
        // Toasts from the login are cleared so that only a toast raised by the new start can end
        // the wait.
        ShadowToast.reset();
        start(AccountActivity.class, null);
        assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // The text must be the server's reason exactly as sent, not a message made up by the app.
        assertEquals("Authentication credentials were not provided or are invalid", ShadowToast.getTextOfLatestToast());
    }
}
