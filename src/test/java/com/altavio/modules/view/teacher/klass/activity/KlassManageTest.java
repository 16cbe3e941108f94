/*
 * Tests class creation and the class cache. It also supplies openTeacherApp, which other tests use
 * to reach an app screen from the teacher's main activity. openTeacherApp polls the fragment tree
 * until the app grid is attached, taps the named tile and returns the screen that tile starts. One
 * test creates a class through the plus menu and checks the stored creator and first member. The
 * other moves every class to another school and checks that a cache reload drops class 1.
 */
package com.altavio.modules.view.teacher.klass.activity;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.ClassCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.teacher.app.fragment.TeacherAppsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KlassManageTest extends AppTestBase {

    /** Taps the app of that title in the teacher's app grid (the school timeline's header); returns the app's screen. */
    public static Activity openTeacherApp(Activity main, String title) throws Exception {
        // Filled from inside the polling lambda, because a local variable captured by a lambda
        // cannot be reassigned. Repeated polls may add the same view more than once, and only the
        // first entry is used.
        List<RecyclerView> grid = new ArrayList<>();
        assertTrue(until(() -> {
            // Walks the fragment tree breadth first by appending each added fragment's children to
            // the list being scanned. The loop uses an index because a for-each loop over a
            // growing ArrayList would throw ConcurrentModificationException.
            List<Fragment> all = new ArrayList<>(((FragmentActivity) main).getSupportFragmentManager().getFragments());
            for (int i = 0; i < all.size(); i++) {
                Fragment f = all.get(i);
                if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
                // Only fragments with a created view are taken, since requireView throws before
                // onCreateView has run.
                if (f instanceof TeacherAppsFragment && f.getView() != null) grid.add(f.requireView().findViewById(R.id.recyclerView));
            }
            return !grid.isEmpty();
        }, 10000));
        AbsenceTest.tapRow(grid.get(0), title);
        return AbsenceTest.followView();
    }

    @Test
    public void teacherCreatesAClassAndJoinsItAsCreator() throws Exception {
        KlassManageListActivity classes = (KlassManageListActivity) settle(openTeacherApp(AbsenceTest.teacherMain(), "My classes"));
        // The plus menu item is set up asynchronously after the screen opens, so the test waits
        // for it instead of tapping null.
        assertTrue(until(() -> classes.getMPlusMenu() != null, 3000));
        tap(classes.getMPlusMenu());
        KlassManageActivity create = (KlassManageActivity) followStartedActivity();
        ((EditText) create.findViewById(R.id.className)).setText("Butterfly Class");
        assertTrue(until(() -> create.getMPlusMenu() != null, 3000));
        tap(create.getMPlusMenu());
        // Saving posts to the stub server, so the test polls until a row with the new name exists.
        assertTrue(until(() -> !server.rows("classes", c -> "Butterfly Class".equals(c.get("name").getAsString())).isEmpty(), 5000));
        List<JsonObject> made = server.rows("classes", c -> "Butterfly Class".equals(c.get("name").getAsString()));
        // User 2 is the signed-in teacher, so she must be recorded as both the creator and the
        // first member.
        assertEquals(2, made.get(0).get("created_by").getAsInt());
        assertEquals(2, made.get(0).getAsJsonArray("members").get(0).getAsJsonObject().get("user").getAsInt());
        // A successful create moves straight on to the new class's info screen.
        assertTrue(followStartedActivity() instanceof KlassInfoActivity);
    }

    @Test
    public void aSchoolReloadWithNoClassesDropsTheCachedOnes() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        // Waits for the first school load to fill the cache, so the later null check shows a
        // removal and not a load that never happened.
        assertTrue(until(() -> ClassCache.INSTANCE.getClassById(1) != null, 5000));
        // Moving every class to school 99 makes the next reload of the teacher's school return no
        // classes.
        for (JsonObject klass : server.rows("classes", null)) klass.addProperty("school_id", 99);
        ((BaseActivity) main).initCacheData();
        // Passes only if an empty reply clears the cached classes instead of leaving the old
        // entries in place.
        assertTrue(until(() -> ClassCache.INSTANCE.getClassById(1) == null, 5000));
    }
}
