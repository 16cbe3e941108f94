/*
 * Supplies the four pages of the teacher's main pager and tracks which page is on screen. The
 * constructor builds all four fragments up front, and getItem hands out those same instances by
 * position. getPageTitle maps each position to a tab name constant from TeacherMainActivity.
 * setPrimaryItem records the page the pager is showing, so callers can fetch it with
 * getCurrentFragment.
 */
package com.altavio.modules.view.common.index.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altavio.modules.view.common.index.activity.TeacherMainActivity;
import com.altavio.modules.view.teacher.index.fragment.TeacherIndexFragment;
import com.altavio.modules.view.teacher.index.fragment.TeacherMessageFragment;
import com.altavio.modules.view.teacher.index.fragment.TeacherRecordListFragment;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;

import java.util.ArrayList;
import java.util.List;

public class TeacherIndexFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled once in the constructor, and its order fixes page positions 0 to 3.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Stays null until the pager first calls setPrimaryItem, so getCurrentFragment can return null
     * early on.
     */
    private Fragment mCurrentFragment;

    public TeacherIndexFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFragments.add(new TeacherIndexFragment());
        mFragments.add(new TeacherRecordListFragment());
        mFragments.add(new TeacherMessageFragment());
        mFragments.add(new MineTeacherFragment());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance rather than a new one, so the list order and getCount must
        // agree; position 4 or more throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return TeacherMainActivity.TABS_INDEX_NAME;
            case 1:
                return TeacherMainActivity.TABS_STUDENT_NAME;
            case 2:
                return TeacherMainActivity.TABS_MESSAGE_NAME;
            case 3:
                return TeacherMainActivity.TABS_MORE_NAME;
            default:
                // Positions outside 0 to 3 fall back to the PagerAdapter default, which is null.
                return super.getPageTitle(position);
        }
    }

    @Override
    public int getCount() {
        // Fixed count that matches the four fragments added in the constructor.
        return 4;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager passes the page it is showing, so recording it before delegating keeps
        // getCurrentFragment in step with the visible tab.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
