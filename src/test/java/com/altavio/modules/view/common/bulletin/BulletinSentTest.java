/*
 * Follows a bulletin through both sides: a parent opens the bulletin list, and the teacher who
 * sent it then sees that parent as a reader on the detail screen and finds the bulletin by search.
 * Each side signs in separately, and each screen is reached by following the activity its
 * predecessor started.
 */
package com.altavio.modules.view.common.bulletin;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.bulletin.activity.BulletinDetailActivity;
import com.altavio.modules.view.common.bulletin.activity.BulletinSearchActivity;
import com.altavio.modules.view.parent.message.activity.MessageBulletinActivity;
import com.altavio.modules.view.parent.message.fragment.ParentMessageTabTest;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageBulletinSendActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

public class BulletinSentTest extends AppTestBase {

    @Test
    public void teacherSeesTheParentWhoOpenedTheBulletinsAsReaderAndFindsTheBulletinBySearch() throws Exception {
        // The parent opens the bulletin list, which clears the parent's unread bulletins.
        ListView rows = ParentMessageTabTest.messageTab(AbsenceTest.login("13800000001"));
        // row looks up the position of the entry tagged "bulletin"; the wait lasts until it
        // exists, up to 8 s.
        assertTrue(until(() -> ParentMessageTabTest.row(rows, "bulletin") >= 0, 8000));
        rows.performItemClick(null, ParentMessageTabTest.row(rows, "bulletin"), 0);
        Activity bulletins = followStartedActivity();
        assertTrue(bulletins instanceof MessageBulletinActivity);
        // Besides showing "Sports day", the row at that position must still be the bulletin entry
        // after the list refreshes.
        assertTrue(until(() -> visibleTexts(bulletins.getWindow().getDecorView()).contains("Sports day")
                && rows.getAdapter().getItem(ParentMessageTabTest.row(rows, "bulletin")).equals("bulletin"), 8000));

        // The session switches to the teacher, who sent the bulletin.
        JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
        Activity sent = start(TeacherMessageBulletinSendActivity.class, new Intent());
        AbsenceTest.tapRow((RecyclerView) AbsenceTest.find(sent.getWindow().getDecorView(), RecyclerView.class), "Sports day");
        Activity detail = followStartedActivity();
        assertTrue(detail instanceof BulletinDetailActivity);
        // The detail screen must list the parent together with the read label.
        assertTrue(until(() -> visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("Wang Fang", detail.getString(R.string.read))), 8000));

        Thread.sleep(550);
        sent.onOptionsItemSelected(new RoboMenuItem());
        Activity search = followStartedActivity();
        assertTrue(search instanceof BulletinSearchActivity);
        EditText text = search.findViewById(R.id.bulletinSearchEt);
        // The lowercase query "sports" finds "Sports day" once the IME search action fires, so the
        // search does not depend on letter case.
        text.setText("sports");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AbsenceTest.shows((RecyclerView) search.findViewById(R.id.bulletinSearchRvList), "Sports day"));
    }
}
