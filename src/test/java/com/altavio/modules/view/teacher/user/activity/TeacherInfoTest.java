/*
 * Checks that a teacher can open their own profile from the mine tab and see staff details there.
 * The test taps the tab at index 3 and finds the MineTeacherFragment among the attached fragments.
 * It taps the fragment's profile entry and expects TeacherInfoActivity. It then switches the pager
 * to its second page and asserts that the archive list there shows two expected texts.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Test;

import static com.altavio.modules.view.common.absence.AbsenceTest.find;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertTrue;

public class TeacherInfoTest extends AppTestBase {

    @Test
    public void teacherOpensOwnProfileWithStaffInfo() throws Exception {
        Activity main = AbsenceTest.teacherMain();
        tap(((ViewGroup) find(main.getWindow().getDecorView(), CommonTabLayout.class)).getChildAt(3));
        Fragment mine = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTeacherFragment) mine = f;
        }
        tap(mine.requireView().findViewById(R.id.mineTeacherTvProfile));
        Activity info = followStartedActivity();
        assertTrue(info instanceof TeacherInfoActivity);
        ((ViewPager) info.findViewById(R.id.studentVpPager)).setCurrentItem(1);
        idle(300);
        assertTrue(until(() -> info.findViewById(R.id.studentArchiveRvList) != null, 5000));
        RecyclerView list = info.findViewById(R.id.studentArchiveRvList);
        assertTrue(shows(list, "Ms Li"));
        assertTrue(shows(list, "Art"));
    }
}
