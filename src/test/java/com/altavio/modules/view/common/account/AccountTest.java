/*
 * Drives the account screen end to end: it edits the display name, links and unlinks WeChat and
 * the magnet provider, logs out and signs back in through a linked WeChat, and moves the phone
 * number to one already held by another account. Each test opens screens through helpers shared
 * with other test classes, acts on their views, then polls with until and idle until the UI or the
 * server's tables (users, binds, devices, relations) show the result. The static helpers are the
 * shared building blocks: wechatAnswers delivers the WeChat callback, confirm accepts the latest
 * alert, enterCode runs the phone and SMS-code form, and parent clones user 1 into a new user.
 */
package com.altavio.modules.view.common.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.account.activity.AccountActivity;
import com.altavio.modules.view.common.account.activity.PhoneChangeConfirmActivity;
import com.altavio.modules.view.common.account.activity.PhoneChangeSelectPhoneActivity;
import com.altavio.modules.view.common.account.activity.PhoneChangeVerifyPhoneActivity;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.kick.TokenExpiryTest;
import com.altavio.modules.view.common.login.LoginTest;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.common.login.activity.LoginBindPhoneActivity;
import com.google.gson.JsonObject;
import com.melsadex.santu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Simulates a successful WeChat authorization by sending errCode 0 and the given code through
     * a freshly created WXEntryActivity, then idles 200 ms so the bind or login request that the
     * callback starts can run.
     */
    static void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        idle(200);
    }

    /**
     * Polls for up to 5 s for a dialog that is showing and has the positive button view, clicks
     * that button, then idles so the confirmed action can start; if no such dialog appears, the
     * assertion fails the calling test.
     */
    static void confirm() throws Exception {
        // A loading dialog may still show before the alert.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive).performClick();
        idle(200);
    }

    /**
     * Reads the server's current row for the given id from the "users" table; tests poll fields
     * such as name on it to see whether a request has landed.
     */
    static JsonObject user(int id) {
        return server.row("users", id);
    }

    @Test
    public void editingTheNameShowsOnTheMeTabAndFeedbackOpensAMail() throws Exception {
        // Opening the account screen for this phone also signs that user in, which the later
        // profile-cache and Me-tab checks depend on.
        Activity account = TokenExpiryTest.openAccount("13800000001");
        ((EditText) account.findViewById(R.id.accountEtName)).setText("Wang Fang Li");
        idle(520);
        // Menu item id 0 triggers the save; the test then waits for the server's user 1 to carry
        // the new name and for the screen to finish.
        account.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(until(() -> "Wang Fang Li".equals(user(1).get("name").getAsString()), 10000));
        assertTrue(until(account::isFinishing, 10000));
        // The new name has to reach both the cached profile and the Me tab's name view, so the
        // edit is checked in three places: server, cache and UI.
        assertEquals("Wang Fang Li", OrgCache.THIS.getMyProfile().name);
        View me = TokenExpiryTest.mine.requireView();
        assertTrue(until(() -> "Wang Fang Li".equals(((TextView) me.findViewById(R.id.mineTvName)).getText().toString()), 5000));

        me.findViewById(R.id.mineTvFeedBack).performClick();
        // The feedback tap starts an intent whose EXTRA_INTENT holds the actual mail intent; the
        // test unwraps it and checks its mailto data.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@support.example", mail.getDataString());
    }

    @Test
    public void wechatIsLinkedAndUnlinkedOnTheAccountScreen() throws Exception {
        Activity account = TokenExpiryTest.openAccount("13800000001");
        // The first callback links WeChat, so the label switches to the bound hint and user 1 gets
        // exactly one bind row.
        wechatAnswers("wx-77");
        assertTrue(until(() -> account.getString(R.string.hint_account_bind).equals(((TextView) account.findViewById(R.id.wxBindText)).getText().toString()), 10000));
        assertEquals(1, server.rows("binds", b -> b.get("user").getAsInt() == 1).size());
        // A second callback with the same code must not add a duplicate: afterwards there is still
        // exactly one row with uid "weixin:wx-77".
        wechatAnswers("wx-77");
        idle(500);
        assertEquals(1, server.rows("binds", b -> "weixin:wx-77".equals(b.get("uid").getAsString())).size());

        idle(520);
        // Tapping the linked row asks for confirmation; once confirmed, the label returns to the
        // unbound hint and user 1 has no bind rows left.
        account.findViewById(R.id.wxLayout).performClick();
        confirm();
        assertTrue(until(() -> account.getString(R.string.hint_account_unbind).equals(((TextView) account.findViewById(R.id.wxBindText)).getText().toString()), 10000));
        assertTrue(server.rows("binds", b -> b.get("user").getAsInt() == 1).isEmpty());
    }

    @Test
    public void magnetIsLinkedWhenItsAppCallsBack() throws Exception {
        // Creates a separate parent so the bind assertion can filter rows by that parent's id
        // alone.
        int me = parent("Sun Li", "13800000031").get("id").getAsInt();
        // The account screen is opened and finished only to sign in as that phone; a fresh
        // AccountActivity is then built through a controller so callbacks can be delivered with
        // newIntent.
        TokenExpiryTest.openAccount("13800000031").finish();
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = controller.get();
        idle(520);
        account.findViewById(R.id.magnetLayout).performClick();
        assertTrue(until(() -> shadowOf(account).peekNextStartedActivity() != null, 10000));
        Uri magnet = shadowOf(account).getNextStartedActivity().getData();
        // The launch URI has to use the magnetapp scheme and end with the bind callback that leads
        // back to this screen.
        assertTrue(magnet.toString(), magnet.toString().startsWith("magnetapp://") && magnet.toString().endsWith("&callback=etu-parent-bind://account"));
        // A cancel result arrives first and an ok result second; only after the ok does the label
        // switch to bound.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("etu-parent-bind://account?result=cancel")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("etu-parent-bind://account?result=ok")));
        assertTrue(until(() -> account.getString(R.string.hint_account_bind).equals(((TextView) account.findViewById(R.id.magnetBindText)).getText().toString()), 10000));
        // The stored uid is "magnet:" followed by the code query parameter of the launch URI, for
        // example "magnet:abc" for code=abc.
        assertEquals("magnet:" + magnet.getQueryParameter("code"), server.rows("binds", b -> b.get("user").getAsInt() == me).get(0).get("uid").getAsString());
    }

    @Test
    public void loggingOutThenSigningInWithALinkedWechat() throws Exception {
        // Links wx-88 to user 1 before login, so the later WeChat sign-in with that code resolves
        // to user 1.
        server.insert("binds", BackendServer.obj("uid", "weixin:wx-88", "provider", "weixin", "user", 1, "name", "weixin user"));
        Activity account = TokenExpiryTest.openAccount("13800000001");
        idle(520);
        account.findViewById(R.id.quitView).performClick();
        confirm();
        assertTrue(until(account::isFinishing, 10000));
        // Logging out has to clear the token (null or empty both count) and leave user 1 with no
        // active device row.
        assertTrue(UserCache.THIS.getToken() == null || UserCache.THIS.getToken().isEmpty());
        assertTrue(server.rows("devices", d -> d.get("user_id").getAsInt() == 1 && d.get("active").getAsBoolean()).isEmpty());

        LoginActivity login = LoginTest.openLogin();
        wechatAnswers("wx-88");
        // A linked WeChat login finishes the login screen and lands on the parent main screen as
        // user 1.
        assertTrue(until(login::isFinishing, 15000));
        assertTrue(settle(login) instanceof ParentMainActivity);
        assertEquals(1, OrgCache.THIS.getMyProfile().id);
    }

    /** Asks the stand-in for a code on the phone/code form of this screen, types it and confirms. */
    static void enterCode(Activity screen, String phone) throws Exception {
        // Records the last code sent to this phone before asking for a new one, so the wait below
        // accepts only a fresh code; when no code has been sent yet, before is null and any code
        // counts.
        idle(200);
        String before = BackendServer.lastSmsCode(phone);
        ((EditText) screen.findViewById(R.id.phoneNumberEditText)).setText(phone);
        idle(520);
        screen.findViewById(R.id.verifyButton).performClick();
        assertTrue(until(() -> BackendServer.lastSmsCode(phone) != null && !BackendServer.lastSmsCode(phone).equals(before), 10000));
        ((EditText) screen.findViewById(R.id.verifyCodeEditText)).setText(BackendServer.lastSmsCode(phone));
        idle(520);
        screen.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void magnetSignInOfAnUnknownAccountBindsAPhoneFirst() throws Exception {
        LoginTest.openLogin().finish();
        ComponentName magnetApp = new ComponentName("com.magnet.app", "com.magnet.app.AuthActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(magnetApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("magnetapp");
        pm.addIntentFilterForActivity(magnetApp, filter);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        assertTrue(until(() -> login.findViewById(R.id.magnetLogin).getVisibility() == View.VISIBLE, 5000));
        idle(520);
        login.findViewById(R.id.magnetLogin).performClick();
        assertTrue(until(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        Uri magnet = shadowOf(login).getNextStartedActivity().getData();
        assertTrue(magnet.toString(), magnet.toString().endsWith("&callback=etu-parent-login://login"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("etu-parent-login://login?result=ok")));
        assertTrue(until(login::isFinishing, 10000));
        Activity bind = followStartedActivity();
        assertTrue(String.valueOf(bind), bind instanceof LoginBindPhoneActivity);

        enterCode(bind, "13800000001");
        assertTrue(until(bind::isFinishing, 15000));
        Activity after = settle(bind);
        assertTrue(String.valueOf(after), after instanceof ParentMainActivity);
        assertEquals(1, server.rows("binds", b -> b.get("user").getAsInt() == 1 && "magnet".equals(b.get("provider").getAsString())).size());
    }

    /**
     * Copies user 1's row, drops its id so the insert assigns a new one, and sets a new name and
     * phone; it returns the inserted row, whose id the tests use.
     */
    static JsonObject parent(String name, String phone) {
        JsonObject user = user(1).deepCopy();
        user.remove("id");
        user.addProperty("name", name);
        user.addProperty("bind_mobilephone", phone);
        return server.insert("users", user);
    }

    @Test
    public void changingThePhoneToAnotherAccountsNumberLetsTheUserKeepThisAccount() throws Exception {
        JsonObject me = parent("Zhou Min", "13800000021"), other = parent("Zhou Lei", "13800000022");
        // Adds a relation row pointing at the new parent, so the select screen later has a related
        // name to show next to the number.
        server.insert("relations", BackendServer.obj("me", 3, "kith", me.get("id").getAsInt(), "type", "father", "relation_name", "Father", "role", 6));
        Activity account = TokenExpiryTest.openAccount("13800000021");
        idle(520);
        account.findViewById(R.id.phoneLayout).performClick();
        Activity confirm = followStartedActivity();
        assertTrue(confirm instanceof PhoneChangeConfirmActivity);
        assertTrue(((TextView) confirm.findViewById(R.id.currentPhoneTextView)).getText().toString().contains("13800000021"));
        idle(520);
        confirm.findViewById(R.id.confirmImmediatelyTextView).performClick();
        Activity verify = followStartedActivity();
        assertTrue(verify instanceof PhoneChangeVerifyPhoneActivity);
        // Verifying a number that belongs to the other parent leads to the phone-select screen
        // instead of a direct change.
        enterCode(verify, "13800000022");
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity select = followStartedActivity();
        assertTrue(String.valueOf(select), select instanceof PhoneChangeSelectPhoneActivity);
        List<String> texts = visibleTexts(select.getWindow().getDecorView());
        // The select screen must show the requested number and the related name from the relation
        // row.
        assertTrue(texts.toString(), texts.toString().contains("13800000022") && texts.toString().contains("Wang Xiaoming"));

        idle(520);
        select.findViewById(R.id.confirmTextView).performClick();
        // Confirming moves the number: the test polls the row object returned by insert until it
        // holds the new phone, and the other parent's phone becomes empty.
        assertTrue(until(() -> "13800000022".equals(me.get("bind_mobilephone").getAsString()), 10000));
        assertEquals("", other.get("bind_mobilephone").getAsString());
        // A final alert follows the change; after confirming it, the screen finishes and the
        // session has no non-empty token.
        confirm();
        assertTrue(until(select::isFinishing, 10000));
        assertFalse(UserCache.THIS.getToken() != null && !UserCache.THIS.getToken().isEmpty());
    }
}
