/*
 * Exercises letters between families and teachers against the stub backend. The tests cover
 * listing a child's conversations, loading the next page, writing a letter with a photo, viewing
 * members, refusing a letter to a closed conversation, and a teacher joining a family's
 * conversation through student search. signInParent signs in and waits for user setup, so that
 * cached user data exists before any screen opens. touchRow sends a raw down and up touch to a
 * list row, and openConversation opens the letter list for conversation 1. The tests edit stub
 * server rows directly to set up each case, and then check both the screens and the server tables.
 */
package com.altavio.modules.view.common.letter;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.LetterCache;
import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.letter.activity.ConversationJoinActivity;
import com.altavio.modules.view.common.letter.activity.ConversationMemberActivity;
import com.altavio.modules.view.common.letter.activity.LetterCreateActivity;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.common.letter.activity.StudentSearchActivity;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.parent.campus.activity.CampusConversationActivity;
import com.altavio.receiver.JPushMessageReceiverTest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stub.server.BackendServer;
import stub.server.PostingEndpoints;

import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.server.BackendServer.obj;

public class ConversationTest extends AppTestBase {

    static void signInParent() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        // await blocks until the user-setup request completes, so that the screens started next
        // find the user data they read.
        PostingTest.await(UserService.THIS.getInitUserNew());
    }

    /** A finger tap on the list row showing the text, as the list's item-touch listener sees it. */
    static void touchRow(RecyclerView list, String text) throws Exception {
        assertTrue(text, shows(list, text));
        // findText returns the view showing the text; climbing parents until the direct child of
        // the list gives the row, whose left and top are in the list's own coordinates.
        View row = findText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        // The touch point sits one pixel inside the row's top-left corner, so a row at top 300 is
        // touched at y 301 and no neighbouring row is hit.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        Thread.sleep(550);
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, well under the long-press timeout, so
        // the listener sees a tap and not a long press or drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tap's effects run before the caller reads the started intent.
        idle(200);
    }

    private static LetterListActivity openConversation() {
        // These are the same extras a touched conversation row sends, as the first test checks: a
        // title, conversation 1 and an active flag.
        return start(LetterListActivity.class, new Intent().putExtra("title", "Xiaoming").putExtra("conversation_id", 1).putExtra("is_active", true));
    }

    @Test
    public void parentSeesTheConversationsOfAChildAndOpensOne() throws Exception {
        signInParent();
        Activity campus = start(CampusConversationActivity.class, new Intent().putExtra("student_id", 3));
        RecyclerView list = campus.findViewById(R.id.lv_list);
        assertTrue(shows(list, "Thank you, teacher!"));
        // Matched as a substring of all visible texts, because the class name can appear inside a
        // longer label.
        assertTrue(visibleTexts(list).toString().contains("Sunflower Class"));
        touchRow(list, "Thank you, teacher!");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LetterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("conversation_id", 0));
        assertTrue(next.getBooleanExtra("is_active", false));
    }

    @Test
    public void theConversationListLoadsTheNextPage() throws Exception {
        signInParent();
        // The original plus 21 copies make 22 rows. The id is removed so the server gives each
        // copy a new id and the distinct-id count below can reach 22.
        for (int i = 0; i < 21; i++) {
            JsonObject copy = server.row("conversations", 1).deepCopy();
            copy.remove("id");
            server.insert("conversations", copy);
        }
        Activity campus = start(CampusConversationActivity.class, new Intent().putExtra("student_id", 3));
        RecyclerView list = campus.findViewById(R.id.lv_list);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Scrolling to the end asks for page 2 once; each conversation shows once.
        assertTrue(until(() -> {
            // Each poll lays the list out 40000 px tall so every loaded row is bound, including
            // the last, which is what asks for the next page; the wait ends once the adapter holds
            // 22 rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 40000);
            return rows.size() >= 22;
        }, 10000));
        // Extra idle time lets any further page request land, so a duplicate load would show up in
        // the checks below.
        idle(500);
        Set<Integer> ids = new HashSet<>();
        for (Object row : rows) ids.add(((Conversation.ConversationData) row).id);
        // The row count catches a page appended twice, and the distinct-id count catches the same
        // conversation listed twice.
        assertEquals(22, rows.size());
        assertEquals(22, ids.size());
    }

    @Test
    public void parentWritesALetterWithAPhoto() throws Exception {
        signInParent();
        LetterListActivity letters = openConversation();
        tap(letters.findViewById(R.id.iv_create_letter_to_picture));
        LetterCreateActivity create = (LetterCreateActivity) followStartedActivity();
        // The picture button opens the media picker at once; the picker returns a phone photo.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slide.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PostingEndpoints.png(40, 30, 0x3366CC));
        }
        MediaBean bean = new MediaBean();
        bean.url = photo.getPath();
        bean.type = "picture";
        ArrayList<MediaBean> picked = new ArrayList<>();
        picked.add(bean);
        // The picked photo is delivered as the result for the picker's own intent, under the
        // selected_media extra, as the picker would return it.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_media", picked));
        ((EditText) create.findViewById(R.id.bulletin_et_content)).setText("Xiaoming on the slide");
        // A menu item with id 0 is what sends the letter; the server row checked below shows that
        // the send happened.
        create.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(until(() -> !server.rows("letters", l -> "Xiaoming on the slide".equals(l.get("text").getAsString())).isEmpty(), 15000));
        JsonObject letter = server.rows("letters", l -> "Xiaoming on the slide".equals(l.get("text").getAsString())).get(0);
        // file_id is a string id into the files table; a width of 40 ties the stored file to the
        // PNG written above.
        String fileId = letter.getAsJsonArray("files").get(0).getAsJsonObject().get("file_id").getAsString();
        assertEquals(40, server.row("files", Integer.parseInt(fileId)).get("width").getAsInt());
        // The teacher is told of the new letter; the list shows it after the create screen closes.
        assertTrue(server.rows("notifications", n -> n.toString().contains("add_letter") && n.toString().contains("Xiaoming on the slide")).size() >= 1);
        assertTrue(until(() -> visibleTexts(letters.getWindow().getDecorView()).contains("Xiaoming on the slide"), 10000));
    }

    @Test
    public void parentSeesTheMembersOfAConversation() throws Exception {
        signInParent();
        LetterListActivity letters = openConversation();
        // The member icon appears once the conversation's members are stored.
        assertTrue(until(() -> !LetterCache.THIS.getConversationMemberById(1).isEmpty(), 10000));
        Thread.sleep(550);
        // The fake menu item is matched by its title alone.
        letters.onOptionsItemSelected(new RoboMenuItem(RuntimeEnvironment.getApplication()).setTitle("letter_member"));
        Activity members = followStartedActivity();
        assertTrue(members instanceof ConversationMemberActivity);
        RecyclerView list = members.findViewById(R.id.conversation_member_rv_list);
        assertTrue(shows(list, "Wang Fang"));
        assertTrue(shows(list, "Li Na"));
        // A guardian can't leave the child's conversation.
        assertEquals(View.GONE, members.findViewById(R.id.conversation_member_tv_quit).getVisibility());
    }

    @Test
    public void membersOfAConversationStayAfterAnotherConversationIsOpened() throws Exception {
        signInParent();
        LetterListActivity letters = openConversation();
        // Conversation 1's members must be cached before the second conversation is opened, so the
        // final check tests that they survive, not that they arrive late.
        assertTrue(until(() -> !LetterCache.THIS.getConversationMemberById(1).isEmpty(), 10000));
        // Xiaohong's conversation is opened on top, then left again.
        LetterListActivity other = start(LetterListActivity.class, new Intent().putExtra("title", "Xiaohong").putExtra("conversation_id", 2).putExtra("is_active", true));
        assertTrue(until(() -> !LetterCache.THIS.getConversationMemberById(2).isEmpty(), 10000));
        other.finish();
        Thread.sleep(550);
        letters.onOptionsItemSelected(new RoboMenuItem(RuntimeEnvironment.getApplication()).setTitle("letter_member"));
        Activity members = followStartedActivity();
        assertTrue(members instanceof ConversationMemberActivity);
        assertTrue(shows(members.findViewById(R.id.conversation_member_rv_list), "Li Na"));
    }

    @Test
    public void aLetterToAClosedConversationIsRefused() throws Exception {
        signInParent();
        // The row is edited in place on the server, so the screens load conversation 1 as closed.
        server.row("conversations", 1).addProperty("is_active", false);
        LetterListActivity letters = openConversation();
        // The create screen is started directly for conversation 1 instead of through the picture
        // button.
        Intent intent = LetterCreateActivity.getOpenIntent(letters).putExtra("conversation_id", 1);
        LetterCreateActivity create = start(LetterCreateActivity.class, intent);
        // Sending with no text is refused on the device with the please-input hint, before any
        // request is made.
        create.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(create.getString(R.string.hint_bulletin_please_input_content), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.bulletin_et_content)).setText("Are you there?");
        create.onOptionsItemSelected(new RoboMenuItem(0));
        // Once text is entered, the refusal comes from the server; the wait looks for that exact
        // toast text.
        assertTrue(until(() -> "会话已关闭".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Two seconds of main-looper time let both the create screen and the letter list finish
        // after the refusal.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(create.isFinishing());
        assertTrue(letters.isFinishing());
        // No letter with that text may have been stored by the server.
        List<JsonObject> sent = server.rows("letters", l -> "Are you there?".equals(l.get("text").getAsString()));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void teacherFindsAStudentAndJoinsTheFamilysConversation() throws Exception {
        // The school's member list, which the student search reads, names Xiaoming a student.
        server.row("schools", 1).add("members", BackendServer.list(obj("id", 1, "user", 2, "group", 1, "character", "teacher"),
                obj("id", 2, "user", 3, "group", 0, "character", "student")));
        Activity main = AbsenceTest.teacherMain();
        // The class teacher is not yet a member of Xiaoming's conversation.
        JsonObject conversation = server.row("conversations", 1);
        JsonArray members = new JsonArray();
        // User 2 is dropped from conversation 1's members so that joining has something to add
        // back.
        for (JsonElement m : conversation.getAsJsonArray("members")) if (m.getAsJsonObject().get("user_id").getAsInt() != 2) members.add(m);
        conversation.add("members", members);
        tap(TeacherConversationTest.messageTab(main).findViewById(R.id.btn_search));
        Activity search = followStartedActivity();
        assertTrue(search instanceof StudentSearchActivity);
        ((EditText) search.findViewById(R.id.letter_et_text)).setText("Xiaoming");
        RecyclerView results = search.findViewById(R.id.letter_rv_list);
        tapRow(results, "Wang Xiaoming (Sunflower Class)");
        Activity join = followStartedActivity();
        assertTrue(join instanceof ConversationJoinActivity);
        tap(join.findViewById(R.id.letter_tv_join));
        // The member check is a substring match on the array's JSON text for user_id 2.
        assertTrue(until(() -> server.row("conversations", 1).getAsJsonArray("members").toString().contains("\"user_id\":2"), 10000));
        // After joining, the letter list must open for conversation 1.
        Activity letters = followStartedActivity();
        assertTrue(letters instanceof LetterListActivity);
        assertEquals(1, letters.getIntent().getIntExtra("conversation_id", 0));
    }
}
