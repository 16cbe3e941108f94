/*
 * Robolectric tests that drive the ability-record screens against the in-process stub server. Each
 * test seeds one `record_knowledges` row and flags its record, then either reads the abilities
 * from the parent timeline or walks the teacher's Add flow and checks what the server stores.
 * `fragment` and `visible` search the fragment and view trees for the timeline card's ability
 * link. `tapAnswersQuestions` chains Add, the standards list and two select levels, and relies on
 * `level` to wait until each level shows the row it will tap. Screens are taken with
 * `followStartedActivity` in the order they were started, so the order of steps in each test
 * matters.
 */
package com.altavio.modules.view.teacher.ability;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity;
import com.altavio.modules.view.teacher.ability.activity.RecordAbilityshowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public class RecordAbilityTest extends AppTestBase {

    /**
     * Depth-first search that returns the first fragment of the type that has a view, checking
     * each fragment before its children and entering child managers only of added fragments. It
     * returns null when nothing matches, which lets callers poll it inside `until`.
     */
    static Fragment fragment(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
            Fragment inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Depth-first search for a view with the id whose own visibility, and that of every ancestor
     * up to root, is VISIBLE. A GONE or INVISIBLE container prunes its whole subtree, so a link
     * that `findViewById` would still find inside a hidden container returns null here.
     */
    static View visible(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = visible(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void parentReadsTheAbilitiesATeacherMarkedOnARecord() throws Exception {
        // Seeds one level-type ability for record 1. The record is then flagged as having
        // knowledge-tree nodes, which the test relies on for its card to carry the ability link.
        server.insert("record_knowledges", obj("record_id", 1, "knowledge_tree_node_id", 13, "evaluation_type", "level",
                "proficiency_level_id", 2, "score", 80, "display_node_levels", list(3)));
        server.row("records", 1).addProperty("has_knowledge_tree_nodes", true);
        FragmentActivity main = (FragmentActivity) AbsenceTest.login("13800000001");
        // Polls for up to 10 s until a `TimelineParentFragment` with a view exists anywhere in the
        // fragment tree.
        assertTrue(until(() -> fragment(main.getSupportFragmentManager(), TimelineParentFragment.class) != null, 10000));
        RecyclerView timeline = fragment(main.getSupportFragmentManager(), TimelineParentFragment.class).requireView().findViewById(R.id.recyclerView);
        // One-element array so the lambda passed to `until` can hand the found view back, since a
        // lambda may only capture effectively final locals.
        View[] link = new View[1];
        assertTrue(until(() -> {
            // RecyclerView creates child views only during layout, so each poll forces a layout at
            // a tall fixed size of 1080×20000 px. This turns every loaded card into a child that
            // the loop can inspect.
            timeline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            timeline.layout(0, 0, 1080, 20000);
            for (int i = 0; i < timeline.getChildCount(); i++) {
                View card = timeline.getChildAt(i);
                // Matches a card by the record's text in its joined visible texts; if several
                // cards match, the last one checked wins. The result stays null while the link is
                // not visible.
                if (String.join("|", visibleTexts(card)).contains("sandcastle")) link[0] = visible(card, R.id.knowledgeTreeInfo);
            }
            return link[0] != null;
        }, 10000));
        tap(link[0]);
        Activity show = followStartedActivity();
        // The link tap must have started the read-only ability screen.
        assertTrue(show instanceof RecordAbilityshowActivity);
        RecyclerView abilities = show.findViewById(R.id.recyclerView);
        assertTrue(shows(abilities, "Listens attentively"));
        // Both the ability name and the level label for the seeded row must appear in the list.
        assertTrue(shows(abilities, "D"));
    }

    /** From the record's ability list, opens Add and taps Language, Listening, then "Answers questions"; returns the select screen. */
    static Activity tapAnswersQuestions(Activity marked, RecyclerView rows) throws Exception {
        tap(findText(rows, marked.getString(R.string.ability_add)));
        Activity standard = followStartedActivity();
        // The standards list is found as the first RecyclerView in the window rather than by id.
        RecyclerView standards = (RecyclerView) find(standard.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(shows(standards, "Language"));
        tap(findText(standards, "Language"));
        Activity select = followStartedActivity();
        // Each `tapRow` goes through `level`, which waits until the container's current fragment
        // shows that text, because the next level appears only after the previous tap is
        // processed.
        tapRow(level(select, "Listening"), "Listening");
        tapRow(level(select, "Answers questions"), "Answers questions");
        return select;
    }

    /**
     * Polls for up to 5 s until the fragment in `abilitySelectContainer` has a view whose
     * `recycler` shows the text. It then reads the fragment from the manager again and returns
     * that recycler. On timeout the assertion fails rather than returning null.
     */
    static RecyclerView level(Activity select, String shown) throws Exception {
        FragmentManager fm = ((FragmentActivity) select).getSupportFragmentManager();
        assertTrue(until(() -> {
            Fragment f = fm.findFragmentById(R.id.abilitySelectContainer);
            return f != null && f.getView() != null && shows(f.requireView().findViewById(R.id.recycler), shown);
        }, 5000));
        return fm.findFragmentById(R.id.abilitySelectContainer).requireView().findViewById(R.id.recycler);
    }

    @Test
    public void teacherMarksOneMoreAbilityWithALevel() throws Exception {
        // Record 2 starts with one ability on node 13 at level 1, so a successful save leaves two
        // rows for it.
        server.insert("record_knowledges", obj("record_id", 2, "knowledge_tree_node_id", 13, "evaluation_type", "level",
                "proficiency_level_id", 1, "score", 60, "display_node_levels", list(3)));
        server.row("records", 2).addProperty("has_knowledge_tree_nodes", true);
        Activity main = AbsenceTest.teacherMain();
        AbilityShowListActivity.start(main, "2", true);
        AbilityShowListActivity marked = (AbilityShowListActivity) followStartedActivity();
        RecyclerView rows = marked.findViewById(R.id.rv_ability);
        assertTrue(shows(rows, "Listens attentively"));
        Activity select = tapAnswersQuestions(marked, rows);
        // The level choice opens as a dialog; its list is the first RecyclerView in the latest
        // dialog's window.
        RecyclerView levels = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        tapRow(levels, "Secure(S)");
        // A default `RoboMenuItem` passed to the select screen's `onOptionsItemSelected` confirms
        // the choice, which this file's comments call Done.
        select.onOptionsItemSelected(new RoboMenuItem());
        // The new ability shows in the record's list before anything is saved.
        assertTrue(shows(rows, "Answers questions"));
        // Waits past the 500 ms fast-click window so the save action on the list screen is not
        // ignored.
        Thread.sleep(600);
        marked.onOptionsItemSelected(new RoboMenuItem());
        // Saving is done when record 2 has two rows: the seeded one and the added one.
        assertTrue(until(() -> server.rows("record_knowledges", b -> b.get("record_id").getAsInt() == 2).size() == 2, 5000));
        // The added row is on node 14 and stores proficiency level 3, the level picked as
        // "Secure(S)".
        assertEquals(3, server.rows("record_knowledges", b -> b.get("knowledge_tree_node_id").getAsInt() == 14).get(0).get("proficiency_level_id").getAsInt());
    }

    @Test
    public void aChangeLeftWithoutDoneKeepsTheConfirmedAbilities() throws Exception {
        // Record 3 starts with one seeded ability, so two rows after the save means only the first
        // visit's change was kept.
        server.insert("record_knowledges", obj("record_id", 3, "knowledge_tree_node_id", 13, "evaluation_type", "level",
                "proficiency_level_id", 1, "score", 60, "display_node_levels", list(3)));
        server.row("records", 3).addProperty("has_knowledge_tree_nodes", true);
        AbilityShowListActivity.start(AbsenceTest.teacherMain(), "3", true);
        AbilityShowListActivity marked = (AbilityShowListActivity) followStartedActivity();
        RecyclerView rows = marked.findViewById(R.id.rv_ability);
        assertTrue(shows(rows, "Listens attentively"));
        // Both visits take the same Add path to the same ability, and only the first confirms.
        for (int visit = 0; visit < 2; visit++) {
            Activity select = tapAnswersQuestions(marked, rows);
            if (visit == 0) {
                // First visit: mark it and confirm with Done.
                tapRow((RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), "Secure(S)");
                select.onOptionsItemSelected(new RoboMenuItem());
                // Pops the intent started by confirming, so that `followStartedActivity` on the
                // second visit gets the Add screen and not this one.
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } else {
                // Second visit: unmark it, then leave with back instead of Done.
                select.onBackPressed();
                select.onBackPressed();
            }
        }
        Thread.sleep(600);
        marked.onOptionsItemSelected(new RoboMenuItem());
        // Expects the seeded row plus the one confirmed on the first visit; the visit left with
        // back must not remove it.
        assertTrue(until(() -> server.rows("record_knowledges", b -> b.get("record_id").getAsInt() == 3).size() == 2, 5000));
    }
}
