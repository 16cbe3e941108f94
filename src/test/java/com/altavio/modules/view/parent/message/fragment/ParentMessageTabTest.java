/*
 * Tests the parent's message tab: its rows for message kinds and conversations, the unread badge
 * on the tab, and writing a first letter. It also provides row and messageTab, which
 * MessageKindsTest uses. The badge is read from the tab strip's third tab and compared with unread
 * counts fetched straight from the notification API with the cached user token. Each test logs in,
 * opens the tab, waits for rows or badge, then acts and waits for the screen or the stub server to
 * change.
 */
package com.altavio.modules.view.parent.message.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.letter.activity.LetterCreateActivity;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.parent.message.activity.MessageSystemActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ParentMessageTabTest extends AppTestBase {

    /** The first row starting with the text, -1 when none. */
    public static int row(ListView rows, String text) {
        // A prefix match, so "system (3)" is found by "system"; the scan returns the first match
        // in adapter order, and an empty adapter gives -1.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) if (rows.getAdapter().getItem(i).toString().startsWith(text)) return i;
        return -1;
    }

    /**
     * Only the digits of the response body are kept, so the result is the count only while the
     * body carries no other digit; a body whose only digits are 12 gives "12". An empty types
     * value is used below as the total.
     */
    private static String unread(String types) throws Exception {
        return JPushMessageReceiverTest.http("GET", "/notification/api/v1/summary/unread_count/?app_name=parent&types=" + types, null,
                UserCache.THIS.getToken()).replaceAll("\\D", "");
    }

    /** The parent main screen on its message tab; returns the tab's list. */
    public static ListView messageTab(Activity main) throws Exception {
        // The fragment is looked up before the tab is tapped, and the test fails here if the main
        // screen holds none.
        MessageFragment messages = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) messages = (MessageFragment) f;
        }
        assertNotNull(messages);
        AbsenceTest.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2));
        return messages.requireView().findViewById(R.id.list);
    }

    static TextView badge(Activity main) {
        // The badge is the second child of the third tab's view.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2)).getChildAt(1);
    }

    @Test
    public void parentOpensSystemMessagesFromTheMessageTabAndTheBadgeFollows() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        ListView rows = messageTab(main);
        // Both counts come from the server before the screen is checked, so the row and badge
        // texts can be compared with them.
        String all = unread(""), system = unread("system");
        assertTrue(until(() -> row(rows, "system (" + system + ")") >= 0 && row(rows, "Wang Xiaoming") >= 0
                && all.equals(badge(main).getText().toString()), 8000));
        rows.performItemClick(null, row(rows, "system"), 0);
        Activity systemList = followStartedActivity();
        assertTrue(systemList instanceof MessageSystemActivity);
        // Opening the system list should clear only the system count: with a total of 5 and 3
        // system messages, the badge must read 2.
        int left = Integer.parseInt(all) - Integer.parseInt(system);
        // The row's item must now be exactly "system", with no count in brackets.
        assertTrue(until(() -> rows.getAdapter().getItem(row(rows, "system")).equals("system")
                && String.valueOf(left).equals(badge(main).getText().toString()), 8000));

        // The long-click listener is called directly with the conversation's position and no view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, "Wang Xiaoming"), 0);
        assertTrue(until(() -> row(rows, "Wang Xiaoming") < 0, 8000));
        // The pattern needs a comma or brace after the 1, so a member with user_id 12 does not
        // count as user 1.
        assertFalse(server.row("conversations", 1).get("members").toString().matches(".*\"user_id\":1[,}].*"));
    }

    @Test
    public void aSocketFrameRaisesTheMessageBadge() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        messageTab(main);
        assertTrue(until(() -> badge(main).getVisibility() == View.VISIBLE, 8000));
        int before = Integer.parseInt(badge(main).getText().toString());
        idle(1000);
        // The teacher asks for a login code and signs in with the last one the stub recorded, as a
        // second user who can post.
        JPushMessageReceiverTest.http("POST", "/tie/api/v1/mobilephone/verification/", "{\"global_prefix\":\"86\",\"phone_number\":\"13800000002\",\"purpose\":\"login\"}", null);
        String teacher = new Gson().fromJson(JPushMessageReceiverTest.http("POST", "/org/sso/signin/", "{\"provider\":\"mobilephone\",\"phone_global_prefix\":\"86\","
                + "\"phone_number\":\"13800000002\",\"code\":\"" + BackendServer.lastSmsCode("13800000002") + "\"}", null), JsonObject.class).get("token").getAsString();
        // A bulletin to student 3 is the event; the parent's screen is not touched after this.
        JPushMessageReceiverTest.http("POST", "/bulletin/api/v1/bulletin/", "{\"title\":\"Coats\",\"content\":\"Bring a coat\",\"student_ids\":[3],\"org_id\":1,\"type\":1,\"medias\":[]}", teacher);
        // The badge must rise by exactly one with no user action, which is the push the test name
        // calls a socket frame.
        assertTrue(until(() -> String.valueOf(before + 1).equals(badge(main).getText().toString()), 8000));
    }

    @Test
    public void parentWritesTheFirstLetterOfAChildsConversation() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        ListView rows = messageTab(main);
        // Xiaohong's conversation holds no letter yet; it is listed all the same.
        assertTrue(until(() -> row(rows, "Wang Xiaoming") >= 0 && row(rows, "Wang Xiaohong") >= 0, 8000));
        rows.performItemClick(null, row(rows, "Wang Xiaohong"), 0);
        Activity letters = followStartedActivity();
        assertTrue(letters instanceof LetterListActivity);
        AbsenceTest.tap(letters.findViewById(R.id.tv_create_letter));
        Activity create = followStartedActivity();
        assertTrue(create instanceof LetterCreateActivity);
        ((EditText) create.findViewById(R.id.bulletin_et_content)).setText("Xiaohong's new shoes");
        // Menu item id 0 is what sends the letter here.
        create.onOptionsItemSelected(new RoboMenuItem(0));
        // This waits up to 15000 for the letter row, longer than the other waits in this file.
        assertTrue(until(() -> !server.rows("letters", l -> "Xiaohong's new shoes".equals(l.get("text").getAsString())).isEmpty(), 15000));
        // The letter must land in conversation 2, Xiaohong's, which held no letter before.
        assertEquals(2, server.rows("letters", l -> "Xiaohong's new shoes".equals(l.get("text").getAsString())).get(0).get("conversation_id").getAsInt());
    }
}
