/*
 * Checks that when a teacher quits the only class she belongs to, the class list screen switches
 * to its empty state. The stub server rows are edited first so that class 1 is the teacher's sole
 * class and she did not create it. The test then opens the list from the teacher app grid, quits
 * class 1 through its manage screen, and waits for the list view to be hidden.
 */
package com.altavio.modules.view.teacher.klass.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertTrue;

public class KlassLastClassQuitTest extends AppTestBase {

    @Test
    public void teacherQuittingHerLastClassSeesTheEmptyState() throws Exception {
        // Gives class 1 a different creator. The other tests keep the quit button hidden while the
        // teacher is the creator.
        server.row("classes", 1).addProperty("created_by", 1);
        JsonObject rainbow = server.row("classes", 2);
        JsonArray others = new JsonArray();
        // Removes user 2 from class 2's members, so class 1 is the only class the teacher is left
        // in.
        for (JsonElement m : rainbow.getAsJsonArray("members")) if (m.getAsJsonObject().get("user").getAsInt() != 2) others.add(m);
        rainbow.add("members", others);
        KlassManageListActivity classes = (KlassManageListActivity) settle(KlassManageTest.openTeacherApp(AbsenceTest.teacherMain(), "My classes"));
        RecyclerView list = classes.findViewById(R.id.recyclerView);
        assertTrue(until(() -> list.getVisibility() == View.VISIBLE && AbsenceTest.shows(list, "Sunflower Class"), 5000));
        KlassManageActivity.Companion.start(classes, 1);
        KlassManageActivity manage = (KlassManageActivity) followStartedActivity();
        assertTrue(until(() -> manage.findViewById(R.id.classQuit).getVisibility() == View.VISIBLE, 5000));
        tap(manage.findViewById(R.id.classQuit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_positive));
        // An empty class list hides the RecyclerView instead of showing zero rows, so GONE marks
        // the empty state.
        assertTrue(until(() -> list.getVisibility() == View.GONE, 5000));
    }
}
