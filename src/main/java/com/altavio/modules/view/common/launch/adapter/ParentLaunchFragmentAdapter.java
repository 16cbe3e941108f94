/*
 * Builds the three parent intro pages for the launch pager. Pages 0 and 1 use
 * ParentLaunchOneFragment, and page 2 uses ParentLaunchTwoFragment, which carries the start
 * button. Each page gets its title, description and image as resource ids.
 */
package com.altavio.modules.view.common.launch.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altavio.R;
import com.altavio.modules.view.common.launch.fragment.ParentLaunchOneFragment;
import com.altavio.modules.view.common.launch.fragment.ParentLaunchTwoFragment;

public class ParentLaunchFragmentAdapter extends FragmentPagerAdapter {


    public ParentLaunchFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for positions outside 0 to 2; getCount keeps the pager inside that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for a
                // position, so building a new instance on each call is expected.
                fragment = ParentLaunchOneFragment.getInstance(R.string.launch_parent_1_title, R.string.launch_parent_1_desc, R.mipmap.launch_parent_3);
                break;
            case 1:
                fragment = ParentLaunchOneFragment.getInstance(R.string.launch_parent_2_title, R.string.launch_parent_2_desc, R.mipmap.launch_parent_1);
                break;
            case 2:
                fragment = ParentLaunchTwoFragment.getInstance(R.string.launch_parent_3_title, R.string.launch_parent_3_desc, R.mipmap.launch_parent_2);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem.
        return 3;
    }
}
