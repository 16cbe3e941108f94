/*
 * Tests the parent's Me tab and the child and relative screens behind it against the stub server.
 * Most tests log in through meTab or myChildren, walk the screens by tapping views and following
 * each started activity, then check both the stub server's tables and what the screens show. The
 * helpers lay lists out before tapping (tapItem), drive option menus through RoboMenu (save), step
 * the main looper until delayed finishes run (closes) and press the positive button of the latest
 * dialog (confirm). Relations rows with kith 1 are the logged-in parent's links: role 6 counts as
 * "My kids" (guardian), any other role as followed, and relatives seeds a role 8 relative of child
 * 3.
 */
package com.altavio.modules.view.parent.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.account.activity.AccountActivity;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.login.LoginTest;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.common.timeline.TimelineParentTest;
import com.altavio.modules.view.parent.mine.activity.MineChildAddActivity;
import com.altavio.modules.view.parent.mine.activity.MineChildEditActivity;
import com.altavio.modules.view.parent.mine.activity.MineChildInfoActivity;
import com.altavio.modules.view.parent.mine.activity.MineChildRelationsActivity;
import com.altavio.modules.view.parent.mine.activity.MineFollowedChildrenActivity;
import com.altavio.modules.view.parent.mine.activity.MineInviteQrActivity;
import com.altavio.modules.view.parent.mine.activity.MineKithInfoActivity;
import com.altavio.modules.view.parent.mine.activity.MineKithPermissionActivity;
import com.altavio.modules.view.parent.mine.activity.MineKithRelationTypeActivity;
import com.altavio.modules.view.parent.mine.activity.MineMyChildrenActivity;
import com.altavio.modules.view.parent.mine.fragment.MineFragment;
import com.altavio.modules.view.parent.mine.presenter.MineKithInfoPresenter;
import com.altavio.modules.view.parent.mine.ui.IMineKithInfoView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChildrenTest extends AppTestBase {

    /** Logs the parent in and opens "my kids" from the Me tab. */
    static Activity myChildren() throws Exception {
        // meTab does the login, so each call starts from the login screen.
        Activity children = meTab(R.id.mineMyChildrenLlLayout);
        assertTrue(String.valueOf(children), children instanceof MineMyChildrenActivity);
        idle(300);
        return children;
    }

    /** Logs the parent in and taps the row of the Me tab. */
    static Activity meTab(int row) throws Exception {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, "13800000001", null);
        // The login screen finishing is the sign that login went through; settle then gives the
        // main screen that replaced it.
        assertTrue(until(login::isFinishing, 15000));
        FragmentActivity main = (FragmentActivity) settle(login);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Every MineFragment found gets the click; if there is none, nothing is clicked and
            // followStartedActivity finds no start from this tap.
            if (f instanceof MineFragment) f.requireView().findViewById(row).performClick();
        }
        return followStartedActivity();
    }

    /**
     * A fixed 360x640dp xxhdpi screen gives onScreen a real size to check the rows against.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theMeTabCountsKidsAndFollowedAndOpensItsRowsShownOnTheScreen() throws Exception {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, "13800000001", null);
        assertTrue(until(login::isFinishing, 15000));
        Activity main = settle(login);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        // The counts are those of the My kids (guardian) and Followed lists.
        int kids = server.rows("relations", x -> x.get("kith").getAsInt() == 1 && x.get("role").getAsInt() == 6).size();
        int followed = server.rows("relations", x -> x.get("kith").getAsInt() == 1 && x.get("role").getAsInt() != 6).size();
        // Both counts are compared as one string, such as "2 1" for two guardian links and one
        // followed.
        assertTrue(until(() -> (kids + " " + followed).equals(((TextView) main.findViewById(R.id.mineTvMyChildrenCount)).getText()
                + " " + ((TextView) main.findViewById(R.id.mineTvFollowedChildrenCount)).getText()), 10000));
        // rows and opens are paired by index: each Me row must start the class at the same index.
        int[] rows = {R.id.mineLlAccount, R.id.mineMyChildrenLlLayout, R.id.mineMyFollowedLlLayout};
        Class<?>[] opens = {AccountActivity.class, MineMyChildrenActivity.class, MineFollowedChildrenActivity.class};
        for (int i = 0; i < rows.length; i++) {
            View row = main.findViewById(rows[i]);
            // A row is checked for being on screen only once it shows text, so an empty, not yet
            // loaded row is not measured.
            assertTrue(until(() -> !visibleTexts(row).isEmpty(), 10000));
            assertTrue(AbsenceTest.onScreen(main, row));
            row.performClick();
            // getNextStartedActivity takes the intent off the queue, so each row's check sees only
            // its own start; the activity itself is never created.
            assertEquals(opens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Lays the list out and taps the item showing the text (null: the last item). */
    static Activity tapItem(Activity screen, int listId, String text) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Measuring and laying out 1000 wide and at most 4000 tall creates the child views; only
        // these laid-out children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            // With a null text the last child is chosen; callers use it for the add-child entry
            // and the invite entry.
            if (text == null ? i == list.getChildCount() - 1 : visibleTexts(list.getChildAt(i)).toString().contains(text)) {
                idle(520);
                list.getChildAt(i).performClick();
                return followStartedActivity();
            }
        }
        // The failure message lists every visible text, so a missing item shows what was there
        // instead.
        throw new AssertionError("no item " + text + " in " + visibleTexts(list));
    }

    static void save(Activity screen) {
        // The screen builds its own menu into a RoboMenu, and its first item is clicked as the
        // save action, so save works only where saving is item 0.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        idle(520);
        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
    }

    /** Lets the delayed closes of these screens run. */
    static boolean closes(Activity screen) throws Exception {
        return until(() -> {
            // Each poll moves the main looper on by 100 ms, so a finish posted with a delay gets
            // its turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.isFinishing();
        }, 10000);
    }

    static void confirm() throws Exception {
        // Waits for a shown dialog, then clicks the app's own positive-button view instead of a
        // standard dialog button.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive).performClick();
        idle(200);
    }

    static List<JsonObject> myChildrenOnServer() {
        // The same filter as the "My kids" count: the parent's links with role 6.
        return server.rows("relations", x -> x.get("kith").getAsInt() == 1 && x.get("role").getAsInt() == 6);
    }

    @Test
    public void aParentAddsAChildAndASecondChildOfTheSameNameIsRefused() throws Exception {
        Activity children = myChildren();
        int before = myChildrenOnServer().size();
        // The last item of the list is the add entry, as the screen-type check below confirms.
        Activity add = tapItem(children, R.id.mineMyChildrenRvList, null);
        assertTrue(String.valueOf(add), add instanceof MineChildAddActivity);
        idle(300);
        ((EditText) add.findViewById(R.id.mineChildEditEtName)).setText("Wang Xiaoming");
        add.findViewById(R.id.mineChildEditEtGender).performClick();
        // The option is found by its full label, the escaped prefix followed by the female string.
        TimelineParentTest.pick("\uD83D\uDC67 " + add.getString(R.string.gender_female));
        add.findViewById(R.id.mineChildEditEtBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 with day 14 is saved as "2021-03-14", which is checked
        // below.
        date.updateDate(2021, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is reset so the latest toast can only come from this save.
        ShadowToast.reset();
        save(add);
        // The name is already a child's, so the server refuses it with the same-name error and the
        // number of links stays as it was.
        assertTrue(until(() -> add.getString(R.string.error_same_name).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(before, myChildrenOnServer().size());

        ((EditText) add.findViewById(R.id.mineChildEditEtName)).setText("Wang Xiaoli");
        save(add);
        assertTrue(closes(add));
        assertEquals(before + 1, myChildrenOnServer().size());
        JsonObject child = server.rows("users", u -> "Wang Xiaoli".equals(u.get("name").getAsString())).get(0);
        assertEquals("female", child.get("gender").getAsString());
        assertEquals("2021-03-14", child.get("birthday").getAsString());
        assertTrue(until(() -> visibleTexts(children.findViewById(R.id.mineMyChildrenRvList)).toString().contains("Wang Xiaoli"), 5000));
    }

    @Test
    public void aParentEditsAChildAndRemovesIt() throws Exception {
        Activity children = myChildren();
        Activity info = tapItem(children, R.id.mineMyChildrenRvList, "Wang Xiaohong");
        assertTrue(String.valueOf(info), info instanceof MineChildInfoActivity);
        idle(520);
        info.findViewById(R.id.mineChildInfoLlUpdate).performClick();
        Activity edit = followStartedActivity();
        assertTrue(String.valueOf(edit), edit instanceof MineChildEditActivity);
        idle(300);
        ((EditText) edit.findViewById(R.id.mineChildEditEtNickName)).setText("Hong");
        save(edit);
        assertTrue(closes(edit));
        // Xiaohong is user 4, so her row must now hold the new nickname.
        assertEquals("Hong", server.row("users", 4).get("nickname").getAsString());

        RoboMenu menu = new RoboMenu(info);
        info.onCreateOptionsMenu(menu);
        // The info screen's first menu item must be the remove-child action before it is clicked.
        assertEquals(info.getString(R.string.menu_remove_child), menu.getItem(0).getTitle().toString());
        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
        // The first confirm starts the removal; the second dialog, which carries the has-school
        // hint, must be confirmed too before the child goes.
        confirm();
        assertTrue(until(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(info.getString(R.string.hint_child_delete_has_school)), 10000));
        confirm();
        assertTrue(closes(info));
        // The child's user row and every relation whose me is 4 must be gone.
        assertTrue(server.table("users").get(4) == null);
        assertTrue(server.rows("relations", x -> x.get("me").getAsInt() == 4).isEmpty());
    }

    @Test
    public void aParentPicksAnotherGenderAndIsAskedBeforeLeaving() throws Exception {
        // User 3 gets an English name only for this test; the finally block removes it even when
        // an assertion fails.
        server.row("users", 3).addProperty("english_name", "Ming");
        try {
            // Signs in and waits for the user to load without the login screen, then starts the
            // edit screen straight away for child 3.
            com.altavio.modules.view.common.newrecord.PostingTest.signIn("13800000001");
            com.altavio.modules.view.common.newrecord.PostingTest.await(com.altavio.modules.service.UserService.THIS.getInitUserNew());
            Activity edit = start(MineChildEditActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), MineChildEditActivity.class).putExtra("child_id", 3));
            idle(300);
            edit.findViewById(R.id.mineChildEditEtGender).performClick();
            TimelineParentTest.pick("\uD83D\uDC67 " + edit.getString(R.string.gender_female));
            idle(300);
            // Back after changing the gender must ask first: the confirm-exit dialog shows and the
            // screen stays open.
            edit.onBackPressed();
            assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(edit.getString(R.string.confirm_exit)), 3000));
            assertFalse(edit.isFinishing());
        } finally {
            server.row("users", 3).remove("english_name");
        }
    }

    /** Seeds a relative of Xiaoming's and opens the relatives list from the child's page. */
    static Activity relatives(String name, JsonObject[] relation) throws Exception {
        // The relative is a new user with no phone, in group 4.
        JsonObject grandpa = server.insert("users", BackendServer.obj("name", name, "nickname", "", "gender", "male", "avatar_id", "",
                "groups", BackendServer.list(4), "bind_mobilephone", "", "is_student", false, "created_by", 0, "last_school", 1));
        // The relation is stored in relation[0] so the caller can watch it; the tests poll this
        // object for the changes the screens make, so it is the row the server updates.
        relation[0] = server.insert("relations", BackendServer.obj("me", 3, "kith", grandpa.get("id").getAsInt(), "type", "other", "relation_name", "Grandpa", "role", 8,
                "can_pickup_child", false, "can_add_record", true, "can_view_teacher_record", true, "can_comment_teacher_record", true));
        Activity info = tapItem(myChildren(), R.id.mineMyChildrenRvList, "Wang Xiaoming");
        idle(520);
        info.findViewById(R.id.mineChildInfoLlKith).performClick();
        Activity relations = followStartedActivity();
        assertTrue(String.valueOf(relations), relations instanceof MineChildRelationsActivity);
        idle(300);
        return relations;
    }

    @Test
    public void aGuardianLimitsARelativeAndMakesThemAGuardian() throws Exception {
        JsonObject[] relation = new JsonObject[1];
        Activity kith = tapItem(relatives("Zhang Wei", relation), R.id.childInfoRelationsRvList, "Zhang Wei");
        assertTrue(String.valueOf(kith), kith instanceof MineKithInfoActivity);
        idle(520);
        kith.findViewById(R.id.mineKithInfoLlModuleLayout).performClick();
        Activity permission = followStartedActivity();
        assertTrue(String.valueOf(permission), permission instanceof MineKithPermissionActivity);
        idle(520);
        // Unchecking create-record must turn can_add_record off on the server.
        permission.findViewById(R.id.mineKithInfoCbCreateRecord).performClick();
        assertTrue(until(() -> !relation[0].get("can_add_record").getAsBoolean(), 10000));

        idle(520);
        // The relative's info screen is still open beneath the permission screen, so its
        // as-guardian button is tapped directly.
        kith.findViewById(R.id.mineKithInfoTvAsGuardian).performClick();
        confirm();
        assertTrue(until(() -> relation[0].get("role").getAsInt() == 6, 10000));
    }

    @Test
    public void aGuardianSetBackToRelativeIsOfferedGuardianAgain() throws Exception {
        JsonObject[] relation = new JsonObject[1];
        Activity kith = tapItem(relatives("Sun Li", relation), R.id.childInfoRelationsRvList, "Sun Li");
        idle(520);
        kith.findViewById(R.id.mineKithInfoTvAsGuardian).performClick();
        confirm();
        // The as-kith button shows once the relative has become a guardian.
        assertTrue(until(() -> kith.findViewById(R.id.mineKithInfoTvAsKith).isShown(), 10000));
        // The presenter's own reload, apart from the screen's reload on the relation event.
        Boolean[] asGuardian = new Boolean[1];
        // A proxy view records only the argument of setHandleAsGuardianButtonVisible and ignores
        // every other call, so the presenter's result can be read without a screen.
        IMineKithInfoView view = (IMineKithInfoView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMineKithInfoView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setHandleAsGuardianButtonVisible")) asGuardian[0] = (Boolean) args[0];
                    return null;
                });
        // The presenter sets relative kith back to a relative of child 3.
        new MineKithInfoPresenter(view).updateUserRelationAsKith(relation[0].get("kith").getAsInt(), 3);
        assertTrue(until(() -> asGuardian[0] != null, 10000));
        assertEquals(8, relation[0].get("role").getAsInt());
        // The role must be 8 again, and the presenter must offer the as-guardian button again
        // (true).
        assertTrue(asGuardian[0]);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aGuardianRenamesARelativeAndInvitesAnotherByQrCode() throws Exception {
        JsonObject[] relation = new JsonObject[1];
        Activity relations = relatives("Zhao Gang", relation);
        Activity kith = tapItem(relations, R.id.childInfoRelationsRvList, "Zhao Gang");
        idle(520);
        kith.findViewById(R.id.mineKithInfoLlRelationName).performClick();
        Activity type = followStartedActivity();
        assertTrue(String.valueOf(type), type instanceof MineKithRelationTypeActivity);
        idle(300);
        tapItem(type, R.id.recyclerView, type.getString(R.string.relation_type_uncle));
        // Picking "uncle" must store that string as relation_name on the server; then the type
        // screen closes and the info screen shows the new name.
        assertTrue(until(() -> type.getString(R.string.relation_type_uncle).equals(relation[0].get("relation_name").getAsString()), 10000));
        assertTrue(closes(type));
        assertTrue(until(() -> ((TextView) kith.findViewById(R.id.mineKithInfoTvRelationName)).getText().toString()
                .contains(type.getString(R.string.relation_type_uncle)), 5000));

        // The last item of the relations list is the invite entry, which opens the QR screen.
        Activity qr = tapItem(relations, R.id.childInfoRelationsRvList, null);
        assertTrue(String.valueOf(qr), qr instanceof MineInviteQrActivity);
        // The expiry text shows once the invitation has been created.
        assertTrue(until(() -> ((TextView) qr.findViewById(R.id.inviteQrTvExpire)).getText().length() > 0, 10000));
        // No WeChat here: its share row goes, the code stays.
        ImageView code = qr.findViewById(R.id.inviteQrIvCode);
        assertTrue(until(() -> code.getDrawable() != null, 10000));
        assertTrue(AbsenceTest.onScreen(qr, code));
        assertFalse(qr.findViewById(R.id.inviteQrTvShare).isShown());
        JsonObject invitation = server.rows("kith_invitations", x -> x.get("created_by").getAsInt() == 1).get(0);
        // The invitation made by user 1 must cover only child 3.
        assertEquals("[3]", invitation.get("child_ids").toString());
    }

    @Test
    public void aParentUnfollowsAFollowedChild() throws Exception {
        // The first role 8 link of the parent is the child to unfollow, and its user row gives the
        // name to look for.
        JsonObject followed = server.rows("relations", x -> x.get("kith").getAsInt() == 1 && x.get("role").getAsInt() == 8).get(0);
        String name = server.row("users", followed.get("me").getAsInt()).get("name").getAsString();
        Activity list = meTab(R.id.mineMyFollowedLlLayout);
        RecyclerView items = list.findViewById(R.id.mineFollowedChildrenRvList);
        assertTrue(until(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0, 5000));
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1000, items.getMeasuredHeight());
        // The first row on screen must show that child, so the server's first followed link is
        // also the list's first row.
        assertTrue(visibleTexts(items).toString(), visibleTexts(items.getChildAt(0)).toString().contains(name));
        idle(520);
        items.getChildAt(0).findViewById(R.id.mineFollowedChildrenTvCancelFollowed).performClick();
        // After the cancel-follow option is picked and confirmed, the relation row must be deleted
        // and the success toast must show.
        TimelineParentTest.pick(list.getString(R.string.hint_cancel_follow));
        confirm();
        assertTrue(until(() -> server.table("relations").get(followed.get("id").getAsInt()) == null, 10000));
        assertTrue(until(() -> list.getString(R.string.hint_cancel_follow_children_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
