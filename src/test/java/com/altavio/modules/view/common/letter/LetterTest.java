package com.altavio.modules.view.common.letter;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LetterTest extends AppTestBase {

    @Test
    public void parentReadsTheLettersOfAConversation() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        Activity activity = start(LetterListActivity.class, new Intent().putExtra("title", "Xiaoming").putExtra("conversation_id", 1)
                .putExtra("is_active", true));
        assertTrue(until(() -> visibleTexts(activity.getWindow().getDecorView()).contains("Xiaoming had a good day today."), 15000));
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("Thank you, teacher!"));
    }
}
