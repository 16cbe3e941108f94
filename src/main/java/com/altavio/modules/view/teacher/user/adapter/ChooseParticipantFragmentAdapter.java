/*
 * Feeds a two-page pager with the student and teacher selection fragments handed in by the caller,
 * position 0 being students and position 1 teachers. Page titles come from string resources
 * through the application instance. The caller owns the fragments, and this adapter only returns
 * them.
 */
package com.altavio.modules.view.teacher.user.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.view.teacher.user.fragment.ChooseParticipantFragment;

public class ChooseParticipantFragmentAdapter extends FragmentPagerAdapter {
    private ChooseParticipantFragment mChooseStudentFragment;
    private ChooseParticipantFragment mChooseTeacherFragment;

    public ChooseParticipantFragmentAdapter(FragmentManager fm, ChooseParticipantFragment chooseStudentFragment, ChooseParticipantFragment chooseTeacherFragment) {
        super(fm);
        mChooseStudentFragment = chooseStudentFragment;
        mChooseTeacherFragment = chooseTeacherFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return mChooseStudentFragment;
            case 1:
                return mChooseTeacherFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at two; the switch cases in getItem and getPageTitle must stay in step with this
        // count.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch ((position)) {
            case 0:
                return MainApplication.getInstance().getString(R.string.relate_student);
            case 1:
                return MainApplication.getInstance().getString(R.string.relate_teacher);
        }
        // Positions outside 0 and 1 fall back to the base PagerAdapter title, which is null.
        return super.getPageTitle(position);
    }
}
