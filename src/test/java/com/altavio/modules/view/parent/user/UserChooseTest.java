/*
 * Tests the child chooser in statistics mode for a signed-in parent. With the all option, clicking
 * one child starts the statistics screen for that child and leaves the chooser open. In
 * multiple-choice mode, confirming with nobody ticked starts nothing and the chooser stays.
 */
package com.altavio.modules.view.parent.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.statistics.activity.StatisticsActivity;
import com.altavio.modules.view.parent.user.activity.UserChooseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserChooseTest extends AppTestBase {

    @Test
    public void parentPicksAChildForTheStatistics() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        Activity choose = start(UserChooseActivity.class, new Intent(main, UserChooseActivity.class)
                .putExtra("include_all_option", true).putExtra("jump_to_statistics", true));
        GridView grid = choose.findViewById(R.id.user_gl_user);
        // Three entries: the all option first, then the parent's children.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(choose.getString(R.string.all), ((User) grid.getAdapter().getItem(0)).name);
        int at = -1;
        // Finds the position of child 4 rather than assuming an order; at stays -1 if no entry has
        // that id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (((User) grid.getAdapter().getItem(i)).id == 4) at = i;
        // A null view is enough here, because the grid passes the position and id to its item
        // click listener.
        grid.performItemClick(null, at, at);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("child_id", 0));
        assertTrue(!choose.isFinishing());
    }

    @Test
    public void confirmingTheStatisticsPickWithNobodyTickedStaysOnTheScreen() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        Activity choose = start(UserChooseActivity.class, new Intent(main, UserChooseActivity.class)
                .putExtra("choose_model", UserChooseActivity.MODEL_MULTIPLE).putExtra("jump_to_statistics", true));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // A menu item with id 0 is handed to the options handler as the confirm.
        choose.onOptionsItemSelected(new RoboMenuItem(0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!choose.isFinishing());
    }
}
