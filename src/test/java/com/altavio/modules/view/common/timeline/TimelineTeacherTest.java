/*
 * Drives the teacher's side of the timeline. signInTeacher logs in with the second seeded phone
 * and sets the TEACHER role before the main screen opens. timeline and card mirror the parent
 * helpers for TimelineTeacherFragment, whose list has its own id and puts header rows before the
 * data. The tests pin and unpin a record, switch to the parents' records tab, open a class's
 * records screen, and recreate that screen to check it holds a single timeline fragment. Results
 * are checked in the stub server's tops table and in the texts laid out on screen.
 */
package com.altavio.modules.view.common.timeline;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.R;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.response.LoginResponse;
import com.altavio.modules.service.LoginService;
import com.altavio.modules.view.common.index.activity.TeacherMainActivity;
import com.altavio.modules.view.common.timeline.adapter.TimelineAdapter;
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment;
import com.altavio.modules.view.teacher.index.fragment.TeacherRecordListFragment;
import com.altavio.modules.view.teacher.klass.activity.KlassRecordActivity;
import com.altavio.service.websocket.WebSocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.BackendServer;

import static com.altavio.modules.view.common.timeline.TimelineParentTest.await;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.clickOption;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.fragments;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.pick;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.recordId;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h1600dp")
public class TimelineTeacherTest extends AppTestBase {

    /** Signs in as LoginFragment does, switches to the teacher role and opens the main screen. */
    public static Activity signInTeacher() throws Exception {
        // Follows the same steps as TimelineParentTest.signIn up to the cache writes but skips its
        // getInitUserNew call.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class),
                Robolectric.setupService(WebSocketService.class).onBind(null));
        await(LoginService.THIS.getVerifyCode("+86", "13800000002"));
        LoginResponse login = await(LoginService.THIS.login("+86", "13800000002", BackendServer.lastSmsCode("13800000002")));
        UserCache.THIS.updateToken(login.token);
        OrgCache.THIS.updateMyProfile(login.user);
        OrgCache.THIS.updatePhoneNumber(login.user.bind_mobilephone);
        ConfigCache.THIS.saveUserConfig(login.user.config);
        // The role is stored before MainActivity starts, and the returned activity is expected to
        // be TeacherMainActivity.
        UserCache.THIS.setCurrentRole("TEACHER");
        return settle(start(MainActivity.class, null));
    }

    /**
     * Unlike the parent helper, it does not require the fragment to be resumed. It waits up to 10
     * seconds for a list with more than one item and returns null otherwise.
     */
    static TimelineTeacherFragment timeline(FragmentActivity activity) throws Exception {
        AtomicReference<TimelineTeacherFragment> found = new AtomicReference<>();
        until(() -> {
            for (Fragment f : fragments(activity)) {
                if (f instanceof TimelineTeacherFragment && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.timelineRecyclerView)).getAdapter().getItemCount() > 1) {
                    found.set((TimelineTeacherFragment) f);
                    return true;
                }
            }
            return false;
        }, 10000);
        return found.get();
    }

    static View card(TimelineTeacherFragment fragment, String recordId) {
        RecyclerView list = fragment.getView().findViewById(R.id.timelineRecyclerView);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (recordId.equals(adapter.getData().get(i).getObjectId())) {
                list.scrollToPosition(i);
                texts(list);
                // The adapter places header rows before the data, so the holder sits at the data
                // index plus the header count; with one header, data index 3 is at adapter
                // position 4.
                return list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView;
            }
        }
        throw new AssertionError("no card " + recordId);
    }

    @Test
    public void teacherSeesTheSchoolsTeacherRecordsAndPinsOne() throws Exception {
        Activity main = signInTeacher();
        // The message names the activity that actually opened if it is not the teacher's main
        // screen.
        assertTrue(String.valueOf(main), main instanceof TeacherMainActivity);
        TimelineTeacherFragment fragment = timeline((FragmentActivity) main);
        String shown = texts(fragment.getView());
        assertTrue(shown, shown.contains("Xiaoming built a sandcastle with his friends.") && shown.contains("Xiaohong painted a rainbow today."));
        assertFalse("parents' records stay off the teacher's latest list", shown.contains("We went to the park"));

        // Pinning must store exactly one tops row for this record, created by user 2 in school 1.
        String sandcastle = String.valueOf(recordId("Xiaoming built a sandcastle"));
        clickOption(card(fragment, sandcastle));
        pick(main.getString(R.string.timeline_option_top));
        assertTrue(until(() -> server.rows("tops", t -> t.get("obj_id").getAsString().equals(sandcastle)
                && t.get("created_by").getAsInt() == 2 && t.get("school_id").getAsInt() == 1).size() == 1, 5000));

        // Once pinned, the card's menu offers cancel-pin. The confirmation alert's
        // etu_alert_tv_negative view removes the row, leaving tops empty.
        idle(600);
        clickOption(card(fragment, sandcastle));
        pick(main.getString(R.string.timeline_option_cancel_top));
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_negative).performClick();
        assertTrue(until(() -> server.rows("tops", null).isEmpty(), 5000));
    }

    @Test
    public void parentsRecordsTabAndAClassesRecordsFilterTheSchoolTimeline() throws Exception {
        FragmentActivity main = (FragmentActivity) signInTeacher();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Reads, on each poll, the last teacher timeline nested in TeacherRecordListFragment,
        // until it shows the parents' record.
        AtomicReference<String> parents = new AtomicReference<>("");
        assertTrue(until(() -> {
            for (Fragment f : fragments(main)) {
                if (f instanceof TimelineTeacherFragment && f.getParentFragment() instanceof TeacherRecordListFragment && f.getView() != null) {
                    parents.set(texts(f.getView()));
                }
            }
            return parents.get().contains("We went to the park and fed the ducks.");
        }, 10000));
        // Teacher records must stay off the parents' tab.
        assertFalse(parents.get(), parents.get().contains("Xiaoming built a sandcastle"));

        // The class records screen is asked to start with 2, and the recorded intent is then run
        // as a real activity. It must show one teacher's record and not the other's.
        KlassRecordActivity.Companion.start(main, 2);
        Activity klass = start(KlassRecordActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(until(() -> TimelineParentTest.shown(klass).contains("Xiaohong painted a rainbow today."), 10000));
        assertFalse(TimelineParentTest.shown(klass).contains("Xiaoming built a sandcastle"));
    }

    @Test
    public void aClassesRecordsShowOnceAfterTheScreenIsRecreated() throws Exception {
        Activity main = signInTeacher();
        KlassRecordActivity.Companion.start(main, 2);
        // The controller is kept so that recreate can later destroy and rebuild the same activity
        // from its saved state.
        ActivityController<KlassRecordActivity> klass = Robolectric.buildActivity(KlassRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(until(() -> TimelineParentTest.shown(klass.get()).contains("Xiaohong painted a rainbow today."), 10000));
        klass.recreate();
        assertTrue(until(() -> TimelineParentTest.shown(klass.get()).contains("Xiaohong painted a rainbow today."), 10000));
        // Only top-level fragments are counted. There must be exactly one TimelineTeacherFragment,
        // so a restored fragment plus a newly added one would give 2 and fail.
        int timelines = 0;
        for (Fragment f : klass.get().getSupportFragmentManager().getFragments()) if (f instanceof TimelineTeacherFragment) timelines++;
        assertEquals(1, timelines);
    }
}
