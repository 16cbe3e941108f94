/*
 * Checks that a signed-in parent who opens a conversation's letter list sees its letters, and that
 * the server then records the parent as a reader. The list screen is started directly, with the
 * conversation's title, id and active flag passed as intent extras.
 */
package com.altavio.modules.view.common.letter;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

public class LetterTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void parentReadsTheLettersOfAConversation() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        Activity activity = start(LetterListActivity.class, new Intent().putExtra("title", "Xiaoming").putExtra("conversation_id", 1)
                .putExtra("is_active", true));
        // Letters arrive after the screen opens, so the test waits for the first one. The second
        // is then checked at once, so it must already be on screen.
        assertTrue(until(() -> visibleTexts(activity.getWindow().getDecorView()).contains("Xiaoming had a good day today."), 15000));
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("Thank you, teacher!"));
        // The letters shown are marked read for the parent.
        assertTrue(until(() -> server.row("letters", 1).getAsJsonArray("read_users").toString().contains("\"user_id\":1"), 10000));
    }
}
