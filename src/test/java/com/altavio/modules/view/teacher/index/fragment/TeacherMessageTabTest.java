/*
 * Tests of the teacher's message tab against the stub server. The first test checks that the badge
 * on the third bottom tab follows the unread count that `count` fetches over HTTP, before and
 * after a system message is opened. The second test opens a letter conversation by dispatching a
 * real down/up touch through `touch` at a row's on-screen centre, so the hit test goes through
 * whatever the window actually shows at that point.
 */
package com.altavio.modules.view.teacher.index.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageSystemActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

public class TeacherMessageTabTest extends AppTestBase {

    private static String count() throws Exception {
        // Asks the stub server for the unread count with the logged-in teacher's token.
        String reply = JPushMessageReceiverTest.http("GET", "/v2/teachers/notifications/count/?school_id=1", null, UserCache.THIS.getToken());
        // Keeps only the digits of the reply, so a body whose only number is 12 yields "12"; any
        // other digits in the body would be joined in too.
        return reply.replaceAll("\\D", "");
    }

    @Test
    public void theMessageTabBadgeFollowsTheTeachersUnreadNotifications() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        // The badge is the second child of the third tab view.
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2)).getChildAt(1);
        String before = count();
        // The stub data must start with unread notifications, or the badge could not be checked.
        assertTrue(Integer.parseInt(before) > 0);
        assertTrue(until(() -> badge.getVisibility() == View.VISIBLE && before.equals(badge.getText().toString()), 8000));

        AbsenceTest.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2));
        TeacherMessageFragment messages = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherMessageFragment) messages = (TeacherMessageFragment) f;
        }
        ListView rows = messages.requireView().findViewById(R.id.list);
        // Clicks list position 0 with no view.
        rows.performItemClick(null, 0, 0);
        assertTrue(followStartedActivity() instanceof TeacherMessageSystemActivity);
        assertTrue(until(() -> !before.equals(count()), 8000));
        // At zero the badge must be hidden; otherwise its text must equal the new count.
        assertTrue(until(() -> "0".equals(count()) ? badge.getVisibility() != View.VISIBLE : count().equals(badge.getText().toString()), 8000));
    }

    /** A finger tap on the screen at the centre of the shown rect, after the app's fast-click window. */
    public static void touch(Activity screen, Rect shown) throws Exception {
        Thread.sleep(550);
        long now = SystemClock.uptimeMillis();
        // Down and up are sent 50 ms apart at the same point through the decor view, so the
        // window's own hit test picks the target, unlike calling `performClick` on a view.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        // Idles so that click handlers posted during the touch run before the caller checks for a
        // started screen.
        idle(200);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTeacherOpensALetterConversationFromTheMessageTabByATapOnAVisibleRow() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        View pager = main.findViewById(R.id.view_pager);
        // The pager must be on screen and taller than 1440 px (three quarters of 1920).
        assertTrue(AbsenceTest.onScreen(main, pager) && pager.getHeight() > 1920 * 3 / 4);
        AbsenceTest.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2));
        // After switching to the message tab the pager must still be taller than 1280 px (two
        // thirds of 1920).
        assertTrue(AbsenceTest.onScreen(main, pager) && pager.getHeight() > 1920 * 2 / 3);
        RecyclerView list = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherMessageFragment) list = f.requireView().findViewById(R.id.lv_list);
        }
        RecyclerView conversations = list;
        View[] row = new View[1];
        // Polls until the list and the row with the text are both on screen; the array lets the
        // lambda hand the row back.
        assertTrue(until(() -> AbsenceTest.onScreen(main, conversations)
                && (row[0] = AbsenceTest.findText(conversations, "Thank you, teacher!")) != null && AbsenceTest.onScreen(main, row[0]), 8000));
        Rect shown = new Rect();
        // The row's visible rect must have height so the touch lands on a visible part of it.
        assertTrue(row[0].getGlobalVisibleRect(shown) && shown.height() > 0);
        touch(main, shown);
        assertTrue(followStartedActivity() instanceof LetterListActivity);
    }
}
