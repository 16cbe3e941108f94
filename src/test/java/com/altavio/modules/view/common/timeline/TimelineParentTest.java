/*
 * Drives the parent's timeline end to end under Robolectric against the stub backend. signIn
 * repeats the login calls and cache writes and opens the main screen, and timeline waits until the
 * feed fragment has loaded. The helpers lay views out at a fixed size and read their texts, find a
 * record's card, and click list-dialog items and a card's option icon; the attachment and teacher
 * tests reuse them. The tests read, like, comment on, delete and translate entries, then check the
 * effect in the stub server's tables and on screen. Each check polls with a timeout because
 * replies and UI updates arrive later on the main looper.
 */
package com.altavio.modules.view.common.timeline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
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
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.timeline.Timeline;
import com.altavio.modules.service.LoginService;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.timeline.activity.TimelineCommentActivity;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.modules.view.common.timeline.adapter.TimelineAdapter;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;
import com.afollestad.materialdialogs.MaterialDialog;

import com.altavio.service.websocket.WebSocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so the timeline shows several cards under the main screen's bars. */
@Config(qualifiers = "w360dp-h1600dp")
public class TimelineParentTest extends AppTestBase {

    /** Waits for the observable's first item on the main looper; fails on an error. */
    static <T> T await(Observable<T> observable) throws Exception {
        // Items and errors go into the same slot, so an error is told apart only by being a
        // Throwable. The result of until is ignored, so if nothing arrives within 10 seconds, null
        // is returned rather than an assertion failing.
        AtomicReference<Object> got = new AtomicReference<>();
        observable.subscribe(got::set, got::set);
        until(() -> got.get() != null, 10000);
        if (got.get() instanceof Throwable) throw new AssertionError(got.get());
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    /** Signs in as LoginFragment does and opens the main screen. */
    static Activity signIn(String phone) throws Exception {
        // WebSocketService is bound to an instance Robolectric builds, so the main screen's
        // bindService call receives a working binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class),
                Robolectric.setupService(WebSocketService.class).onBind(null));
        // The code request must come first, because login reads the SMS code the stub server
        // recorded for this phone.
        await(LoginService.THIS.getVerifyCode("+86", phone));
        LoginResponse login = await(LoginService.THIS.login("+86", phone, BackendServer.lastSmsCode(phone)));
        // Token, profile, phone number and user config are cached before the main screen starts,
        // since it is started with no intent and must find the session in the caches.
        UserCache.THIS.updateToken(login.token);
        OrgCache.THIS.updateMyProfile(login.user);
        OrgCache.THIS.updatePhoneNumber(login.user.bind_mobilephone);
        ConfigCache.THIS.saveUserConfig(login.user.config);
        await(UserService.THIS.getInitUserNew());
        return settle(start(MainActivity.class, null));
    }

    /**
     * Gathers every fragment of the activity depth first, each parent before its children.
     */
    static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> out = new ArrayList<>();
        collect(activity.getSupportFragmentManager().getFragments(), out);
        return out;
    }

    private static void collect(List<Fragment> fragments, List<Fragment> out) {
        for (Fragment f : fragments) {
            out.add(f);
            // Children are read only from added fragments, because a fragment that is not attached
            // has no child manager to ask.
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    /**
     * Polls for up to 10 seconds for a resumed TimelineParentFragment whose list holds more than
     * one item, so an empty list or one holding a single row is not taken as loaded. Returns null
     * if none appears in time.
     */
    static TimelineParentFragment timeline(FragmentActivity activity) throws Exception {
        AtomicReference<TimelineParentFragment> found = new AtomicReference<>();
        until(() -> {
            for (Fragment f : fragments(activity)) {
                if (f instanceof TimelineParentFragment && f.isResumed() && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1) {
                    found.set((TimelineParentFragment) f);
                    return true;
                }
            }
            return false;
        }, 10000);
        return found.get();
    }

    /** Lets the next frames run (layout passes, delayed posts), as time passing on a device would. */
    static boolean frame() {
        // Advances the main looper's clock by 100 ms and returns true, so it can lead an && chain
        // inside an until condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** Lays the view out on a phone-sized screen and returns what it shows. */
    static String texts(View root) {
        // Width is exactly 1080 px and height at most 4000 px, so a RecyclerView inside creates
        // views for as many items as fit in that height. The pieces are joined with a bar.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return String.join("|", visibleTexts(root));
    }

    /** Clicks the item of the latest list dialog that shows the text. */
    public static void pick(String text) {
        // The latest dialog must be a MaterialDialog, or the cast fails. Its list is laid out 1000
        // px wide so that item views exist, and the first child showing the text is clicked; if
        // none does, the error lists what was visible.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + visibleTexts(list));
    }

    /** The card of the timeline entry with that record id, laid out. */
    static View card(TimelineParentFragment fragment, String recordId) {
        // Finds the data index whose object id matches, scrolls there and lays the list out so the
        // holder exists, then returns its item view. The holder is looked up at the data index
        // itself, and no match throws.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (recordId.equals(adapter.getData().get(i).getObjectId())) {
                list.scrollToPosition(i);
                texts(list);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no card " + recordId);
    }

    static int recordId(String content) {
        // Returns the id of the first records row whose JSON text contains the given content; if
        // no row matches, get(0) throws IndexOutOfBoundsException.
        return server.rows("records", r -> r.toString().contains(content)).get(0).get("id").getAsInt();
    }

    @Test
    public void parentReadsLikesCommentsAndTranslates() throws Exception {
        FragmentActivity main = (FragmentActivity) signIn("13800000001");
        TimelineParentFragment fragment = timeline(main);
        String shown = texts(fragment.getView());
        // The first tab shows both a read-log entry and the parent's own record.
        assertTrue(shown, shown.contains("The Very Hungry Caterpillar") && shown.contains("We went to the park"));
        assertFalse("a followed child's record stays on the other tab", shown.contains("Xiaolan sang"));
        // Opening the feed makes the app post a read mark for user 1, the account this phone signs
        // in as.
        assertTrue(until(() -> frame() && !server.rows("timeline_reads", r -> r.get("user_id").getAsInt() == 1).isEmpty(), 5000));

        String weekend = String.valueOf(recordId("We went to the park"));
        // One tap on the heart must store exactly one like with rate 1 by user 1 for this record.
        card(fragment, weekend).findViewById(R.id.timelineLikeBtn).performClick();
        assertTrue(until(() -> server.rows("timeline_likes", l -> l.get("obj_id").getAsString().equals(weekend)
                && l.get("created_by").getAsInt() == 1 && l.get("rate").getAsInt() == 1).size() == 1, 5000));

        idle(600);
        card(fragment, weekend).findViewById(R.id.timelineCommentBtn).performClick();
        // The comment screen is started for a result and built here from that intent. It sends
        // through the keyboard's send action, and its result is handed back to the main screen by
        // hand, because the two activities run separately under Robolectric.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TimelineCommentActivity comment = start(TimelineCommentActivity.class, request);
        EditText edit = comment.findViewById(R.id.comment_et_text);
        edit.setText("Lovely day");
        comment.onEditorAction(edit, EditorInfo.IME_ACTION_SEND, null);
        shadowOf(main).receiveResult(request, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        // The new comment must show on the card, and the server must hold exactly one such row for
        // this record.
        assertTrue(until(() -> texts(card(fragment, weekend)).contains("Lovely day"), 5000));
        assertEquals(1, server.rows("timeline_comments", c -> c.get("content").getAsString().equals("Lovely day")
                && c.get("obj_id").getAsString().equals(weekend)).size());

        ListView comments = card(fragment, weekend).findViewById(R.id.timelineCommentHistoryList);
        // Clicking the first comment row opens a list dialog, whose delete item removes the
        // comment from the server.
        comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
        pick(main.getString(R.string.delete));
        assertTrue(until(() -> server.rows("timeline_comments", c -> c.get("content").getAsString().equals("Lovely day")).isEmpty(), 5000));

        // The fragment's translate entry point is called directly with 1 as its second argument.
        // The wait ends once a showing dialog contains the translated text as the stub server
        // returns it.
        fragment.onTextTranslate("We went to the park", 1);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[en] We went to the park"), 5000));
    }

    static void clickOption(View card) {
        // Card layouts differ in which option icon they carry, so the ids are tried in this order.
        // The first one that is shown and has a click listener is clicked; if none qualifies, an
        // error is thrown.
        for (int id : new int[]{R.id.childrenOptionIcon, R.id.optionIcon, R.id.parentClassOptionIcon}) {
            View option = card.findViewById(id);
            if (option != null && option.isShown() && option.hasOnClickListeners()) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no option button");
    }

    static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void myRecordIsDeletedFromItsMenuAndItsDetailThenSaysGone() throws Exception {
        // The copy keeps the seeded record's owner but gets new content text and no id, so the
        // insert creates a separate record that this account may delete.
        JsonObject weekend = server.rows("records", r -> r.toString().contains("We went to the park")).get(0);
        JsonObject picnic = weekend.deepCopy();
        picnic.remove("id");
        picnic.getAsJsonArray("content_fields").get(0).getAsJsonObject().addProperty("content", "A picnic in the garden.");
        String id = server.insert("records", picnic).get("id").getAsString();
        FragmentActivity main = (FragmentActivity) signIn("13800000001");
        TimelineParentFragment fragment = timeline(main);

        // The detail screen opens both from the numeric id and from the string id with label and
        // extra arguments, and each form must show the record.
        Activity detail = start(TimelineDetailActivity.class, TimelineDetailActivity.Companion.getIntent(main, Integer.parseInt(id)));
        assertTrue(until(() -> shown(detail).contains("A picnic in the garden."), 5000));
        Activity pushed = start(TimelineDetailActivity.class, TimelineDetailActivity.Companion.getIntent(main, id, "record", "1", "comment"));
        assertTrue(until(() -> shown(pushed).contains("A picnic in the garden."), 5000));

        clickOption(card(fragment, id));
        pick(main.getString(R.string.timeline_option_delete));
        // The confirmation alert's etu_alert_tv_negative view carries out the delete, as the wait
        // on the records table that follows shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_negative).performClick();
        assertTrue(until(() -> !server.table("records").containsKey(Integer.parseInt(id)), 5000));
        assertTrue(until(() -> !texts(fragment.getView()).contains("A picnic in the garden."), 5000));

        // Opening the deleted id again must show the deleted-record message.
        Activity gone = start(TimelineDetailActivity.class, TimelineDetailActivity.Companion.getIntent(main, Integer.parseInt(id)));
        assertTrue(until(() -> shown(gone).contains(main.getString(R.string.timeline_has_been_delete)), 5000));
    }

    @Test
    public void followedChildrenReadLogsAndTheServersRefusals() throws Exception {
        FragmentActivity main = (FragmentActivity) signIn("13800000001");
        TimelineParentFragment mine = timeline(main);

        // The followed tab shows the followed child's records only.
        TabLayout tabs = main.findViewById(R.id.tab);
        // The second tab holds another TimelineParentFragment. Each poll advances a frame and
        // keeps the last fragment, other than mine, that shows the followed child's record.
        tabs.getTabAt(1).select();
        AtomicReference<TimelineParentFragment> followed = new AtomicReference<>();
        assertTrue(until(() -> {
            frame();
            for (Fragment f : fragments(main)) {
                if (f instanceof TimelineParentFragment && f != mine && f.getView() != null && texts(f.getView()).contains("Xiaolan sang a song for the class.")) {
                    followed.set((TimelineParentFragment) f);
                }
            }
            return followed.get() != null;
        }, 8000));
        assertFalse(texts(followed.get().getView()).contains("We went to the park"));

        // A daily read log opens on its books; one that is gone says so.
        String log = server.rows("dailyreadlogs", null).get(0).get("id").getAsString();
        Activity books = start(TimelineDetailActivity.class, TimelineDetailActivity.Companion.getIntent(main, log));
        assertTrue(until(() -> shown(books).contains("The Very Hungry Caterpillar"), 5000));
        Activity missing = start(TimelineDetailActivity.class, TimelineDetailActivity.Companion.getIntent(main, "999"));
        assertTrue(until(() -> shown(missing).contains(main.getString(R.string.timeline_has_been_delete)), 5000));

        // Only the creator may delete a record: the teacher's refusal reaches the user.
        String teachers = String.valueOf(recordId("Xiaoming built a sandcastle"));
        // The presenter is called directly, with 0 as its last argument, because this record's
        // menu offers a report item rather than delete.
        mine.timelinePresenter.deleteTimelineByObjLabel("record", teachers, 0);
        assertTrue(until(() -> "Only the creator can delete this record".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.table("records").containsKey(Integer.parseInt(teachers)));
        // Someone else's record offers a report instead, which only thanks the user.
        clickOption(card(mine, teachers));
        pick(main.getString(R.string.timeline_option_report));
        // The report's success toast is checked at once, without waiting, and no server table is
        // inspected.
        assertEquals(main.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());

        // A second tap on the heart takes the like back.
        String lunch = String.valueOf(recordId("Xiaoming finished his vegetables"));
        // Time is idled before each tap on the heart. The first tap must show a like count of 1 on
        // the card, and the second must leave no rate-1 like for this record.
        idle(600);
        card(mine, lunch).findViewById(R.id.timelineLikeBtn).performClick();
        assertTrue(until(() -> texts(card(mine, lunch)).contains(main.getString(R.string.timeline_item_like_count_hint, 1)), 5000));
        idle(600);
        card(mine, lunch).findViewById(R.id.timelineLikeBtn).performClick();
        assertTrue(until(() -> server.rows("timeline_likes", l -> l.get("obj_id").getAsString().equals(lunch) && l.get("rate").getAsInt() == 1).isEmpty(), 5000));
    }

    @Test
    public void aPinnedEntryCanBeSerialized() throws Exception {
        Timeline entry = new Timeline();
        entry.setObject_label("record");
        entry.setData(new NewRecord());
        entry.setTop(new Timeline.TimelineTop());
        // writeObject throws NotSerializableException if the pinned TimelineTop, or anything else
        // reachable from the entry, cannot be serialized; the test passes only by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entry);
    }
}
