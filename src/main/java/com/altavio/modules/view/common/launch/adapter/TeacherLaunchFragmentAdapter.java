/*
 * Pager adapter that builds one launch page per position from a title, a description and an image
 * resource.
 */
package com.altavio.modules.view.common.launch.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altavio.R;
import com.altavio.modules.view.common.launch.fragment.TeacherLaunchOneFragment;
import com.altavio.modules.view.common.launch.fragment.TeacherLaunchTwoFragment;

/**
 * Three launch pages for teachers. Only the last page, a TeacherLaunchTwoFragment, has the start
 * button.
 */
public class TeacherLaunchFragmentAdapter extends FragmentPagerAdapter {

    public TeacherLaunchFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position yet.
        switch (position) {
            case 0:
                return TeacherLaunchOneFragment.getInstance(R.string.launch_teacher_1_title, R.string.launch_teacher_1_desc, R.mipmap.launch_teacher_1);
            case 1:
                return TeacherLaunchOneFragment.getInstance(R.string.launch_teacher_2_title, R.string.launch_teacher_2_desc, R.mipmap.launch_teacher_2);
            // Any position other than 0 and 1 lands here; with a count of 3 only position 2 does.
            default:
                return TeacherLaunchTwoFragment.getInstance(R.string.launch_teacher_3_title, R.string.launch_teacher_3_desc, R.mipmap.launch_teacher_3);
        }
    }

    @Override
    public int getCount() {
        // Must agree with the switch: a larger count would repeat the last page for each extra
        // position.
        return 3;
    }
}
