package com.altavio.modules.view.teacher.index.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageSystemActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TeacherMessageTabTest extends AppTestBase {

    private static String count() throws Exception {
        String reply = JPushMessageReceiverTest.http("GET", "/v2/teachers/notifications/count/?school_id=1", null, UserCache.THIS.getToken());
        return reply.replaceAll("\\D", "");
    }

    @Test
    public void theMessageTabBadgeFollowsTheTeachersUnreadNotifications() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2)).getChildAt(1);
        String before = count();
        assertTrue(Integer.parseInt(before) > 0);
        assertTrue(until(() -> badge.getVisibility() == View.VISIBLE && before.equals(badge.getText().toString()), 8000));

        AbsenceTest.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2));
        TeacherMessageFragment messages = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherMessageFragment) messages = (TeacherMessageFragment) f;
        }
        ListView rows = messages.requireView().findViewById(R.id.list);
        rows.performItemClick(null, 0, 0);
        assertTrue(followStartedActivity() instanceof TeacherMessageSystemActivity);
        assertTrue(until(() -> !before.equals(count()), 8000));
        assertTrue(until(() -> "0".equals(count()) ? badge.getVisibility() != View.VISIBLE : count().equals(badge.getText().toString()), 8000));
    }
}
