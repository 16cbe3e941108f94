/*
 * Pages a list of MediaBean items, one MediaShowFragment per position, each built from its bean
 * and the shared delete flag. The page count follows the size of the list held by reference.
 */
package com.altavio.modules.view.common.media.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altavio.modules.view.common.media.fragment.MediaShowFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;

import java.util.List;

public class MediaShowAdapter extends FragmentPagerAdapter {

    private List<MediaBean> mMediaBeanList;
    private boolean mShowDelete;

    public MediaShowAdapter(FragmentManager fragmentManager, List<MediaBean> mediaBeanList, boolean showDelete) {

        super(fragmentManager);
        mMediaBeanList = mediaBeanList;
        mShowDelete = showDelete;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return MediaShowFragment.getInstance(mMediaBeanList.get(position), mShowDelete);
    }

    @Override
    public int getCount() {

        // An empty list gives zero pages.
        return mMediaBeanList.size();
    }
}
