/*
 * Pager adapter with exactly two tabs, each a TimelineParentFragment flagged for the parent main
 * screen. Tab 0 is created with "guarded" and tab 1 with "followed". Titles come from application
 * string resources.
 */
package com.altavio.modules.view.parent.record.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;

public class ParentStoryFragmentAdapter extends FragmentStatePagerAdapter {

    private TimelineParentFragment mMyKidsTimelineFragment;
    private TimelineParentFragment mFollowedKidsTimelineFragment;

    public ParentStoryFragmentAdapter(FragmentManager fm) {
        super(fm);
        // Both fragments are built here, once, and getItem returns these same objects every time
        // it is asked.
        mMyKidsTimelineFragment = TimelineParentFragment.Companion.getInstance("guarded").isDisplayOnParentMain(true);
        mFollowedKidsTimelineFragment = TimelineParentFragment.Companion.getInstance("followed").isDisplayOnParentMain(true);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return mMyKidsTimelineFragment;
            case 1:
                return mFollowedKidsTimelineFragment;
        }
        // Not reached while getCount returns 2; any other position yields null.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return MainApplication.getInstance().getString(R.string.parent_tab_record_my_kids);
            case 1:
                return MainApplication.getInstance().getString(R.string.parent_tab_record_followed_kids);
            default:
                // Positions beyond 1 fall back to the parent class's title.
                return super.getPageTitle(position);

        }
    }
}
