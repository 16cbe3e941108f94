/*
 * Drives two paths from the teacher's Me tab. One turns on English-name display in settings and
 * then opens the account screen. The other quits the school and checks that the app switches to
 * the parent role. Each test finds MineTeacherFragment among the main activity's fragments and
 * taps one of its views. The results are checked on the stub server rows first, then on the caches
 * and screens.
 */
package com.altavio.modules.view.teacher.mine;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.account.activity.AccountActivity;
import com.altavio.modules.view.common.timeline.TimelineParentTest;
import com.altavio.modules.view.teacher.mine.activity.MineTeacherSettingActivity;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

public class TeacherSettingsTest extends AppTestBase {

    @Test
    public void teacherTurnsOnEnglishNamesAndReachesTheAccountFromSettings() throws Exception {
        FragmentActivity main = (FragmentActivity) AbsenceTest.teacherMain();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTeacherFragment) AbsenceTest.tap(f.requireView().findViewById(R.id.mineTeacherTvSetting));
        }
        Activity settings = followStartedActivity();
        assertTrue(String.valueOf(settings), settings instanceof MineTeacherSettingActivity);
        SwitchCompat english = settings.findViewById(R.id.mineTeacherSettingScShowEnName);
        // The switch must start off, so the tap turns the setting on rather than off.
        assertTrue(!english.isChecked());
        AbsenceTest.tap(english);
        // The tap must save the flag into user 2's config on the server.
        assertTrue(until(() -> server.row("users", 2).getAsJsonObject("config").get("priority_display_en_name").getAsBoolean(), 10000));
        // After saving, the local config cache and the switch must both show the setting as on.
        assertTrue(until(() -> ConfigCache.THIS.getUserConfig().priority_display_en_name && english.isChecked(), 5000));

        AbsenceTest.tap(settings.findViewById(R.id.mineTeacherSettingLlAccount));
        assertTrue(followStartedActivity() instanceof AccountActivity);
    }

    @Test
    public void teacherQuitsTheSchoolAndTheAppTurnsToTheParentSide() throws Exception {
        FragmentActivity main = (FragmentActivity) AbsenceTest.teacherMain();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTeacherFragment) AbsenceTest.tap(f.requireView().findViewById(R.id.mineTeacherLlAccount));
        }
        // Picks the quit option by its string from the menu that the account tap opened.
        TimelineParentTest.pick(main.getString(R.string.hint_button_quit_school));
        // Gives the confirmation dialog time to be shown so that getLatestDialog returns it.
        idle(200);
        // On this dialog the negative button confirms the quit.
        ShadowDialog.getLatestDialog().findViewById(R.id.etu_alert_tv_negative).performClick();
        // A last_school of 0 means the teacher no longer has a current school.
        assertTrue(until(() -> server.row("users", 2).get("last_school").getAsInt() == 0, 10000));
        // Quitting the school also removes the teacher from class 1's members.
        assertTrue(server.row("classes", 1).getAsJsonArray("members").toString().indexOf("\"user\":2") < 0);
        assertTrue(until(() -> "PARENT".equals(UserCache.THIS.getCurrentRole()), 5000));
        // The teacher main screen closes once the role becomes PARENT.
        assertTrue(main.isFinishing());
    }
}
