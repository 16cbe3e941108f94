/*
 * Runs the app's message screens against the stub backend and checks that each kind of message
 * list opens the screen its rows point at. The parent tests log in, open the message tab through
 * ParentMessageTabTest.messageTab, click a kind row found by its text prefix and follow the list
 * activity it starts. openRow then taps one notification row and checks the type of the detail
 * screen. shows lays that screen out and searches its visible text. The leave test first seeds an
 * absence and has the teacher approve it through the HTTP API, so the system list holds an
 * approval row before the parent logs in.
 */
package com.altavio.modules.view.parent.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.modules.view.parent.message.activity.MessageBehaviorActivity;
import com.altavio.modules.view.parent.message.activity.MessageCommentActivity;
import com.altavio.modules.view.parent.message.activity.MessageRatingActivity;
import com.altavio.modules.view.parent.message.activity.MessageSystemActivity;
import com.altavio.modules.view.parent.message.fragment.ParentMessageTabTest;
import com.altavio.modules.view.teacher.index.fragment.TeacherMessageFragment;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageCommentActivity;
import com.altavio.modules.view.teacher.message.activity.TeacherMessageRatingActivity;
import com.altavio.receiver.JPushMessageReceiverTest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageKindsTest extends AppTestBase {

    /** The screen a message row opens: its notification list shows the row, whose tap opens the screen returned. */
    private static Activity openRow(Activity screen, Class<?> type, String row, Class<?> target) throws Exception {
        // The class name of the screen that actually opened is the failure message, so a wrong
        // screen is named in the report.
        assertTrue(screen.getClass().getName(), type.isInstance(screen));
        AbsenceTest.tapRow((RecyclerView) screen.findViewById(R.id.rv_notification), row);
        // peekNextStartedActivity only looks at the started intent without taking it, so
        // followStartedActivity below still finds it once the tap has started something.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
        Activity opened = followStartedActivity();
        assertTrue(String.valueOf(opened), target.isInstance(opened));
        return opened;
    }

    /**
     * Returns true once the joined visible texts of the whole window contain the text, and false
     * if the 8000 limit passes first.
     */
    private static boolean shows(Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        return until(() -> {
            // Measuring and laying out inside the poll lets text that arrives after the first try
            // be laid out before it is searched again; the window is 1080 wide and at most 4000
            // tall.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            return String.join("|", visibleTexts(root)).contains(text);
        }, 8000);
    }

    @Test
    public void parentOpensBehaviourCommentAndRatingMessages() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        ListView rows = ParentMessageTabTest.messageTab(main);
        // Only the rating row is waited for; the behavior and comment rows are looked up later
        // without a wait, so they must already be listed by then.
        assertTrue(until(() -> ParentMessageTabTest.row(rows, "rating") >= 0, 8000));

        // A null view and id 0 send the position straight to the list's item click listener, with
        // no touch involved.
        rows.performItemClick(null, ParentMessageTabTest.row(rows, "behavior"), 0);
        Activity behaviour = followStartedActivity();
        // The behaviour row is found by the formatted resource string with a count of 1, and it
        // opens the gallery.
        openRow(behaviour, MessageBehaviorActivity.class, behaviour.getString(R.string.notification_parent_gallery_add, 1), GalleryShowActivity.class);

        rows.performItemClick(null, ParentMessageTabTest.row(rows, "comment"), 0);
        // The comment row is matched by the comment's text, but the record screen it opens shows
        // the record's own text.
        Activity record = openRow(followStartedActivity(), MessageCommentActivity.class, "He worked hard on it.", TimelineDetailActivity.class);
        assertTrue(shows(record, "Xiaoming built a sandcastle with his friends."));

        rows.performItemClick(null, ParentMessageTabTest.row(rows, "rating"), 0);
        record = openRow(followStartedActivity(), MessageRatingActivity.class, "We went to the park and fed the ducks.", TimelineDetailActivity.class);
        assertTrue(shows(record, "We went to the park and fed the ducks."));
    }

    @Test
    public void parentOpensAnApprovedLeaveFromSystemMessages() throws Exception {
        // One day in milliseconds, so the leave runs from tomorrow to the day after.
        long day = 86400000L;
        // Seeded straight into the stub server as a pending sick leave for user 3, with "Dentist"
        // as the reason the detail screen must show later.
        JsonObject absence = server.insert("absences", BackendServer.obj("user", 3, "user_id", 3, "school_id", 1, "type", "sick", "sub_type", "",
                "begin_at", BackendServer.time(System.currentTimeMillis() + day), "end_at", BackendServer.time(System.currentTimeMillis() + 2 * day),
                "reason", "Dentist", "status", "pending", "obj_label", "normal", "obj_id", "", "created_by", 1));
        // The teacher's code request comes first because the sign-in below reads the last SMS code
        // the stub server recorded for that phone.
        JPushMessageReceiverTest.http("POST", "/tie/api/v1/mobilephone/verification/", "{\"global_prefix\":\"86\",\"phone_number\":\"13800000002\"}", null);
        String teacher = new Gson().fromJson(JPushMessageReceiverTest.http("POST", "/org/sso/signin/", "{\"provider\":\"mobilephone\",\"phone_global_prefix\":\"86\","
                + "\"phone_number\":\"13800000002\",\"code\":\"" + BackendServer.lastSmsCode("13800000002") + "\"}", null), JsonObject.class).get("token").getAsString();
        // The approval runs synchronously with the teacher's token, so the system message exists
        // before the parent logs in below.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/attendance/api/v1/absence/" + absence.get("id").getAsInt() + "/status/")
                .header("AUTH-TOKEN", teacher).patch(RequestBody.create(MediaType.parse("application/json"), "{\"status\":\"approved\"}")).build()).execute().close();

        Activity main = AbsenceTest.login("13800000001");
        ListView rows = ParentMessageTabTest.messageTab(main);
        assertTrue(until(() -> ParentMessageTabTest.row(rows, "system") >= 0, 8000));
        rows.performItemClick(null, ParentMessageTabTest.row(rows, "system"), 0);
        Activity system = followStartedActivity();
        assertTrue(system instanceof MessageSystemActivity);
        // The system list is the first RecyclerView in the window, and its row is found by the
        // sick-leave-approved string.
        AbsenceTest.tapRow((RecyclerView) AbsenceTest.find(system.getWindow().getDecorView(), RecyclerView.class),
                system.getString(R.string.absence_sick_has_been_approved));
        Activity leave = followStartedActivity();
        assertTrue(String.valueOf(leave), leave instanceof AbsenceDetailActivity);
        assertTrue(shows(leave, "Dentist"));
    }

    @Test
    public void teacherOpensCommentAndRatingMessages() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        // The third tab (index 2) is the teacher's message tab.
        AbsenceTest.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2));
        TeacherMessageFragment messages = null;
        // The last TeacherMessageFragment found is kept; if there is none, messages stays null and
        // the next line throws.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherMessageFragment) messages = (TeacherMessageFragment) f;
        }
        ListView rows = messages.requireView().findViewById(R.id.list);

        // The teacher list is clicked by fixed position: the screen types asserted below show that
        // 4 is the comment row and 5 is the rating row.
        rows.performItemClick(null, 4, 0);
        Activity record = openRow(followStartedActivity(), TeacherMessageCommentActivity.class, "What a big sandcastle!", TimelineDetailActivity.class);
        assertTrue(shows(record, "Xiaoming built a sandcastle with his friends."));

        rows.performItemClick(null, 5, 0);
        // Unlike the parent's rating row, this one is matched by the record's text.
        record = openRow(followStartedActivity(), TeacherMessageRatingActivity.class, "Xiaoming built a sandcastle with his friends.", TimelineDetailActivity.class);
        assertTrue(shows(record, "Xiaoming built a sandcastle with his friends."));
    }
}
