package com.altavio.modules.view.common.selector.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.view.common.selector.fragment.ImageFragment;
import com.altavio.modules.view.common.selector.fragment.VideoFragment;

import java.util.List;

/**
 * Pages of the media selector: pictures, videos and the cloud gallery, titled by their kind.
 */
public class SelectorFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public SelectorFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = mFragments.get(position);
        int title;
        if (fragment instanceof ImageFragment) {
            title = R.string.selector_tab_picture;
        } else if (fragment instanceof VideoFragment) {
            title = R.string.selector_tab_video;
        } else {
            title = R.string.choose_from_cloud;
        }
        return MainApplication.getInstance().getString(title);
    }
}
