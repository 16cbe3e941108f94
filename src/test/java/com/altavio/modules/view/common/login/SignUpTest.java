/*
 * Follows a new parent's first login through the agreement screen. Accepting leads to the
 * personal-info form, whose saved name and gender reach the server, then to child registration and
 * the parent main screen. Declining returns to login. newUser logs in an unknown number and
 * returns the agreement screen. user reads that number's row back from the server, so each step
 * can check what it stored.
 */
package com.altavio.modules.view.common.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.common.login.activity.LoginPersonalInfoActivity;
import com.altavio.modules.view.common.protocol.activity.ProtocolActivity;
import com.altavio.modules.view.parent.register.activity.RegisterChildInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestBase {

    static ProtocolActivity newUser(String phone) throws Exception {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, phone, null);
        // The wait's result is ignored. If login never finishes, the instanceof check below fails
        // and names the activity that was found.
        until(login::isFinishing, 15000);
        Activity next = settle(login);
        assertTrue(String.valueOf(next), next instanceof ProtocolActivity);
        return (ProtocolActivity) next;
    }

    private JsonObject user(String phone) {
        // Takes the first matching row. get(0) throws if the number has no user yet.
        return server.rows("users", u -> phone.equals(u.get("bind_mobilephone").getAsString())).get(0);
    }

    @Test
    public void aNewParentAcceptsTheAgreementFillsInTheProfileAndSkipsTheChild() throws Exception {
        ProtocolActivity protocol = newUser("13900000011");
        LoginTest.click(protocol, R.id.btnApproved);
        assertTrue(until(protocol::isFinishing, 10000));
        // Acceptance is stored on the server, in the user's config object.
        assertTrue(user("13900000011").getAsJsonObject("config").get("agreement_accepted").getAsBoolean());
        Activity info = settle(protocol);
        assertTrue(String.valueOf(info), info instanceof LoginPersonalInfoActivity);

        // Menu item id 0 triggers the form's save. With the name still empty, it must show the
        // name-required alert instead.
        info.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(LoginTest.alertText().contains(info.getString(R.string.login_personal_info_input_name)));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) info.findViewById(R.id.accountEtName)).setText("Zhao Lei");
        info.findViewById(R.id.accountGenderLayout).performClick();
        idle(100);
        // The gender row opens a list dialog. Item 0 is picked, and the server later stores it as
        // male.
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        genders.performItemClick(genders.getChildAt(0), 0, 0);
        // Lets the choice apply before the second save.
        idle(520);
        info.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(until(() -> "Zhao Lei".equals(user("13900000011").get("name").getAsString()), 10000));
        assertEquals("male", user("13900000011").get("gender").getAsString());

        // Waits until the form has started its next activity, so that settle has a screen to move
        // to.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity register = settle(info);
        assertTrue(String.valueOf(register), register instanceof RegisterChildInfoActivity);
        idle(520);
        // The same menu id on the child registration screen leaves it without adding a child and
        // reaches the main screen.
        register.onOptionsItemSelected(new RoboMenuItem(0));
        Activity main = settle(register);
        assertTrue(String.valueOf(main), main instanceof ParentMainActivity);
    }

    @Test
    public void decliningTheAgreementSignsOutToTheLoginScreen() throws Exception {
        ProtocolActivity protocol = newUser("13900000012");
        // Read before declining, so that the user's device row can be found by id afterwards.
        int userId = user("13900000012").get("id").getAsInt();
        LoginTest.click(protocol, R.id.btnUnapproved);
        assertTrue(until(protocol::isFinishing, 10000));
        assertTrue(settle(protocol) instanceof LoginActivity);
        assertFalse(user("13900000012").getAsJsonObject("config").get("agreement_accepted").getAsBoolean());
        JsonObject device = server.rows("devices", d -> d.get("user_id").getAsInt() == userId).get(0);
        // Declining must leave the first device row for that user inactive.
        assertFalse(device.get("active").getAsBoolean());
    }
}
