/*
 * Checks application start-up and the intro pages. The first test expects the application object,
 * its cache, shared preferences, open database and a default PARENT role to exist before any
 * screen is shown. The second shows the three intro pages on the first launch, follows the start
 * button into MainActivity and then the login screen, and expects a second launch to finish at
 * once and go straight on to MainActivity. That second launch depends on what pressing the start
 * button stored earlier in the same test.
 */
package com.altavio.modules.view.common.launch;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.activeandroid.ActiveAndroid;
import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.launch.activity.LaunchPageActivity;
import com.altavio.modules.view.common.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void bootSetsUpTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(MainApplication.getCache());
        assertNotNull(MainApplication.getSP());
        assertTrue(ActiveAndroid.getDatabase().isOpen());
        // PARENT is the role reported with no one logged in.
        assertEquals("PARENT", UserCache.THIS.getCurrentRole());
    }

    @Test
    public void firstLaunchShowsThePagesAndTheSecondGoesStraightOn() throws Exception {
        LaunchPageActivity launch = start(LaunchPageActivity.class, null);
        ViewPager pager = launch.findViewById(R.id.viewpager);
        // There are three pages; jumping to the last one without animation puts the start button
        // in reach.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(visibleTexts(launch.getWindow().getDecorView()).contains(launch.getString(R.string.launch_parent_1_title)));
        pager.setCurrentItem(2, false);
        idle(100);
        launch.findViewById(R.id.start_now).performClick();
        idle(100);
        assertTrue(launch.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent the intro started is passed into MainActivity, which must end at the login
        // screen because no one is logged in.
        Activity shown = settle(start(MainActivity.class, next));
        assertTrue(String.valueOf(shown), shown instanceof LoginActivity);

        LaunchPageActivity again = start(LaunchPageActivity.class, null);
        // The second launch finishes at once and starts MainActivity, so the state stored when
        // start was pressed carries over between launches.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
