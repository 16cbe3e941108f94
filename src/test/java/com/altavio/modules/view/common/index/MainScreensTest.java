/*
 * Checks which main screen appears after login and what it holds. For a parent it checks the tabs,
 * the tab fragments and the floating add menu; when the stored role is teacher, it checks the
 * teacher main screen. logIn goes through the login screen and returns whatever activity is left
 * once login finishes. fragments lists the classes of the support fragments attached to an
 * activity at that moment. The parent test fixes the screen qualifiers so that the add button has
 * a real on-screen rectangle for a touch to hit.
 */
package com.altavio.modules.view.common.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.index.activity.TeacherMainActivity;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.login.LoginTest;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.parent.app.fragment.ParentAppFragment;
import com.altavio.modules.view.parent.mine.fragment.MineFragment;
import com.altavio.modules.view.parent.record.fragment.ParentStoryFragment;
import com.altavio.modules.view.teacher.index.fragment.TeacherIndexFragment;
import com.altavio.modules.view.teacher.index.fragment.TeacherMessageTabTest;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTestBase {

    /**
     * The result of until is not asserted, so after a 15-second timeout the code falls through to
     * settle, and the caller's instanceof check decides whether the test fails.
     */
    static Activity logIn(String phone) throws Exception {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, phone, null);
        until(login::isFinishing, 15000);
        return settle(login);
    }

    static List<Class<?>> fragments(Activity activity) {
        List<Class<?>> types = new ArrayList<>();
        // The cast fails with ClassCastException for any activity that is not a FragmentActivity.
        // Only fragments present in the manager at this point are listed, so a page that has not
        // been created yet is absent.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) types.add(f.getClass());
        return types;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void parentMainShowsItsTabsAndTheAddMenu() throws Exception {
        Activity activity = logIn("13800000001");
        assertTrue(String.valueOf(activity), activity instanceof ParentMainActivity);
        ParentMainActivity main = (ParentMainActivity) activity;
        CommonTabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        assertTrue(fragments(main).contains(ParentStoryFragment.class));
        assertTrue(fragments(main).contains(ParentAppFragment.class));
        assertTrue(fragments(main).contains(MineFragment.class));
        FloatingActionsMenu menu = main.findViewById(R.id.multiple_actions);
        View plus = menu.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        Rect shown = new Rect();
        // The button must be on screen and have a visible rectangle, because the menu is opened by
        // a touch at that rectangle and not by performClick; this way the menu's own touch
        // handling runs.
        assertTrue(AbsenceTest.onScreen(main, plus) && plus.getGlobalVisibleRect(shown));
        TeacherMessageTabTest.touch(main, shown);
        assertTrue(menu.isExpanded());
        // While the menu is expanded the overlay is visible, and clicking the overlay must
        // collapse the menu again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.story_all_fl_overly).getVisibility());
        main.findViewById(R.id.story_all_fl_overly).performClick();
        idle(100);
        assertTrue(!menu.isExpanded());
        main.findViewById(R.id.story_all_btn_create_note).performClick();
        idle(100);
        // The idle(100) after the click lets it run before the intent that was started is read.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParentAddRecordActivity.class.getName(), next.getComponent().getClassName());
        // Clicking the third tab moves the pager to page 2, where the add menu must be hidden.
        tabs.getChildAt(2).performClick();
        idle(100);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void teacherMainOpensWhenTheStoredRoleIsTeacher() throws Exception {
        logIn("13800000002");
        // The role is changed after login and MainActivity is started afresh, so the stored role,
        // not the login, is what must select the teacher screen.
        UserCache.THIS.setCurrentRole("TEACHER");
        Activity activity = settle(start(MainActivity.class, null));
        assertTrue(String.valueOf(activity), activity instanceof TeacherMainActivity);
        CommonTabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        assertTrue(fragments(activity).contains(TeacherIndexFragment.class));
        // getItem(3) is asked of the pager adapter directly, so this check does not depend on the
        // fourth page having been attached to the fragment manager.
        assertEquals(MineTeacherFragment.class, ((TeacherMainActivity) activity).viewPagerAdapter.getItem(3).getClass());
    }
}
