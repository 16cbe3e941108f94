/*
 * Exercises the parent scanner flows and supplies the scan helpers the teacher tests reuse. scan
 * finds the QRCodeView anywhere in an activity's view tree and calls its onDecoded with the given
 * text, in place of a camera decode. next then waits for the activity that the scan started. The
 * @Before step grants the camera, signs in a parent, empties daily_states and lets relation 2 pick
 * up children, so each pick-up test starts with no child out of school. Other helpers find views
 * by type, click list rows by text, read the latest dialog and list the children marked out of
 * school.
 */
package com.altavio.modules.view.parent.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.more.activity.ScanPageActivity;
import com.altavio.modules.view.parent.checkcode.activity.CheckCodeChooseChildrenActivity;
import com.altavio.modules.view.parent.checkcode.activity.CheckCodeQrActivity;
import com.altavio.modules.view.parent.mine.activity.MineFollowedChildrenActivity;
import com.altavio.modules.view.parent.scan.activity.ScanActivity;
import com.altavio.modules.view.parent.scan.activity.ScanInviteKithChooseRelationTypeActivity;
import com.altavio.modules.view.parent.scan.activity.ScanInviteKithSelectChildrenActivity;
import com.altavio.modules.view.parent.scan.activity.ScanParentClassInvitationAcceptActivity;
import com.altavio.modules.view.parent.scan.activity.ScanParentClassInvitationSelectChildrenActivity;
import com.altavio.react.LetuMainPackages;
import com.altavio.react.ReactModulesTest;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReactModulesTest.signIn("13800000001");
        // Clearing the table makes outOfSchool start empty, so every count in the pick-up tests
        // comes from the test's own scan.
        server.table("daily_states").clear();
        // With pick-up allowed, the pick-up card leads to the children chooser; the single-child
        // test sets this back to false to take the direct path.
        server.row("relations", 2).addProperty("can_pickup_child", true);
    }

    /** The camera's decoder hands the text to the scan view, which passes it to its Delegate. */
    public static void scan(Activity activity, String text) throws Exception {
        // The search starts from the decor view, so it also reaches a React view added to the
        // content frame.
        QRCodeView view = find(activity.getWindow().getDecorView(), QRCodeView.class);
        assertNotNull(view);
        // Advances the main looper one second so the activity and its scan view finish starting
        // before any text is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // until re-invokes the lambda, so onDecoded is called again while it returns false, for up
        // to 3000 ms.
        assertTrue(until(() -> view.onDecoded(text), 3000));
    }

    /**
     * Depth-first, the root before its children and children in index order; it returns the first
     * view of the type, the root itself if it matches, or null when none is found.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Activity next() throws Exception {
        // A one-element array carries the result out of the lambda, since a lambda can only
        // capture effectively final locals.
        Activity[] next = new Activity[1];
        // The until result is ignored: if nothing starts within 5000 ms, null is returned and the
        // caller's instanceof check fails instead.
        until(() -> (next[0] = followStartedActivity()) != null, 5000);
        return next[0];
    }

    @Test
    public void followChildrenWithAKithCode() throws Exception {
        MineFollowedChildrenActivity followed = start(MineFollowedChildrenActivity.class, null);
        RoboMenu menu = new RoboMenu(followed);
        followed.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        ScanActivity scanner = (ScanActivity) followStartedActivity();
        scan(scanner, "https://qr.app.example/i/KITH5A");
        Activity select = next();
        assertTrue(select instanceof ScanInviteKithSelectChildrenActivity);
        assertTrue(until(() -> visibleTexts(select.getWindow().getDecorView()).toString().contains("Zhang Xiaoli"), 3000));
        select.findViewById(R.id.scanInviteKithSelectChildrenTvSure).performClick();
        Activity choose = followStartedActivity();
        assertTrue(choose instanceof ScanInviteKithChooseRelationTypeActivity);
        RecyclerView relations = find(choose.getWindow().getDecorView(), RecyclerView.class);
        idle(300);
        // Clicks the third attached row of the relation list; the wait below expects this to save
        // the type as grandfather.
        relations.getChildAt(2).performClick();
        // The seed already relates the mother to child 5, so the wait is for the chosen type to arrive.
        assertTrue(until(() -> "grandfather".equals(server.rows("relations", x -> x.get("me").getAsInt() == 5 && x.get("kith").getAsInt() == 1).get(0).get("type").getAsString()), 5000));
        // Reads the first relation for child 5 again after the wait and checks that it holds the
        // chosen type.
        JsonObject relation = server.rows("relations", x -> x.get("me").getAsInt() == 5).get(0);
        assertEquals("grandfather", relation.get("type").getAsString());
    }

    /** Clicks the list row that shows the text. */
    public static void clickRow(View root, String text) {
        // Only rows currently attached to the list are searched, so a row that is not laid out yet
        // is reported as missing.
        RecyclerView list = find(root, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).toString().contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // An AssertionError fails the test with the text that no row showed.
        throw new AssertionError("no row " + text);
    }

    /** Whether the latest dialog shows the text. */
    static boolean shows(String text) {
        // Returns false rather than throwing when no dialog has been shown yet, so it can be
        // polled from until.
        return ShadowDialog.getLatestDialog() != null && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
    }

    static List<Integer> outOfSchool() {
        List<Integer> out = new java.util.ArrayList<>();
        // Collects the child id of every daily state whose status is out_school.
        for (JsonObject d : server.rows("daily_states", d -> "out_school".equals(d.get("status").getAsString()))) out.add(d.get("child_id").getAsInt());
        return out;
    }

    @Test
    public void pickUpChildrenWithTheSchoolCard() throws Exception {
        ScanActivity scanner = start(ScanActivity.class, null);
        scan(scanner, "PICK1");
        Activity choose = next();
        assertTrue(choose instanceof CheckCodeChooseChildrenActivity);
        idle(300);
        choose.findViewById(R.id.confirmView).performClick();
        // With pick-up allowed, confirming the chooser marks both children, ids 3 and 4, out of
        // school.
        assertTrue(until(() -> outOfSchool().size() == 2, 5000));
        assertTrue(outOfSchool().containsAll(java.util.Arrays.asList(3, 4)));
        assertTrue(until(() -> shows(choose.getString(R.string.hint_scan_student_pickup_success)), 5000));
    }

    @Test
    public void pickUpOfASingleChildChecksOutDirectlyAndUnknownCardsAreRefused() throws Exception {
        // Turning pick-up off for relation 2 makes the same card check out child 3 directly, with
        // no chooser.
        server.row("relations", 2).addProperty("can_pickup_child", false);
        ScanActivity scanner = start(ScanActivity.class, null);
        scan(scanner, "PICK1");
        assertTrue(until(() -> outOfSchool().equals(java.util.Collections.singletonList(3)), 5000));
        assertTrue(until(() -> shows(scanner.getString(R.string.hint_scan_student_pickup_success)), 5000));

        ScanActivity again = start(ScanActivity.class, null);
        scan(again, "NOPE42");
        assertTrue(until(() -> shows(again.getString(R.string.hint_error_qr_code)), 5000));
    }

    @Test
    public void joinAClassWithAClassCode() throws Exception {
        ScanActivity scanner = start(ScanActivity.class, null);
        scan(scanner, "https://qr.app.example/i/CLS1P");
        Activity accept = next();
        assertTrue(accept instanceof ScanParentClassInvitationAcceptActivity);
        assertTrue(visibleTexts(accept.getWindow().getDecorView()).contains("Sunflower Class"));
        idle(600);
        accept.findViewById(R.id.btnSubmit).performClick();
        Activity select = followStartedActivity();
        assertTrue(select instanceof ScanParentClassInvitationSelectChildrenActivity);
        idle(300);
        clickRow(select.getWindow().getDecorView(), "Wang Xiaoming");
        clickRow(select.getWindow().getDecorView(), "Wang Xiaohong");
        idle(600);
        select.findViewById(R.id.btnSubmit).performClick();
        // Wang Xiaoming is in the class already: the parent is asked before going on.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnGoon) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoon).performClick();
        // The members array is matched as serialized JSON text, so the check looks for the user 4
        // entry by its text.
        assertTrue(until(() -> server.row("classes", 1).getAsJsonArray("members").toString().contains("\"user\":4"), 5000));
        assertTrue(until(select::isFinishing, 3000));
    }

    @Test
    public void reactScanViewHandsTheDecodedTextToJs() throws Exception {
        Activity page = start(ScanPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanPageActivity.class));
        ReactApplicationContext react = (ReactApplicationContext) ReactModulesTest.reactContext();
        // Creates the first view manager of the app's React package with view tag 41 inside a
        // themed context on this page, so scan can find its scan view after it is attached.
        FrameLayout view = (FrameLayout) new LetuMainPackages().createViewManagers(react).get(0).createView(41, new ThemedReactContext(react, page));
        ((FrameLayout) page.findViewById(android.R.id.content)).addView(view);
        scan(page, "hello from the camera");
        // Takes the last call queued to JS: index 1 holds the method name and index 2 the
        // arguments, namely view tag, event name and payload.
        Object[] call = react.getJSCalls().get(react.getJSCalls().size() - 1);
        assertEquals("receiveEvent", call[1]);
        Object[] args = (Object[]) call[2];
        assertEquals(41, args[0]);
        assertEquals("topChange", args[1]);
        assertTrue(args[2].toString().contains("hello from the camera"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showThePickUpCardRefreshAndSaveIt() throws Exception {
        Activity card = start(CheckCodeQrActivity.class, new Intent(RuntimeEnvironment.getApplication(), CheckCodeQrActivity.class)
                .putExtra("child_ids", new java.util.HashSet<>(java.util.Arrays.asList(3, 4))));
        ImageView code = card.findViewById(R.id.checkCodeIvCode);
        assertTrue(until(() -> code.getDrawable() instanceof BitmapDrawable, 5000));
        assertTrue(visibleTexts(card.getWindow().getDecorView()).toString().contains("Wang Xiaohong"));
        List<JsonObject> cards = server.rows("cards", c -> "parent2child_checkin_qrcode".equals(c.get("purpose").getAsString()));
        assertEquals(1, cards.size());
        assertEquals("[3,4]", cards.get(0).get("user_ids").toString());
        RoboMenu menu = new RoboMenu(card);
        card.onCreateOptionsMenu(menu);
        // Keeps the current drawable so the refresh can be detected by identity.
        Object shown = code.getDrawable();
        ((RoboMenuItem) menu.getItem(0)).click();
        assertTrue(until(() -> code.getDrawable() != shown, 5000));
        assertEquals(2, server.rows("cards", c -> "parent2child_checkin_qrcode".equals(c.get("purpose").getAsString())).size());
        // Storage access is granted only now, just before the save click that needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.checkCodeTvSaveToGallery).performClick();
        // String.valueOf turns a missing toast into "null" so the startsWith check can run while
        // polling.
        assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存至"), 5000));
    }
}
