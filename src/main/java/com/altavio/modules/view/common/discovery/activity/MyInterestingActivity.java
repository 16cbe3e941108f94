/*
 * Shows two tabs, want-to-go and been-there, each backed by its own fragment in a pager.
 * onCreateView builds the tab title list first, because the adapter takes its page count and
 * titles from that list. It then attaches the adapter and links the tab bar to the pager, so the
 * tabs are created from the page titles.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.google.android.material.tabs.TabLayout;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.view.common.discovery.fragment.InterestingBeenToFragment;
import com.altavio.modules.view.common.discovery.fragment.InterestingWantToGoFragment;
import com.altavio.views.PagingEnableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyInterestingActivity extends BaseHeadActivity {
    @BindView(R.id.tab)
    TabLayout mTabLayout;
    @BindView(com.altavio.R.id.vp_interesting)
    PagingEnableViewPager mViewPager;
    MyInterestingFragmentAdapter mFragmentAdapter;
    List<String> mTabTitleList;

    public static Intent getIntent(Context context) {
        return new Intent(context, MyInterestingActivity.class);
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.my_interesting_layout;
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.tilte_my_interesting;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // Double-brace initialisation: an anonymous ArrayList subclass whose initialiser adds both
        // titles. Their order must match the positions in getItem.
        mTabTitleList = new ArrayList<String>() {
            {
                add(MyInterestingActivity.this.getString(com.altavio.R.string.interesting_want_to_go));
                add(MyInterestingActivity.this.getString(com.altavio.R.string.interesting_been_there));
            }
        };
        mFragmentAdapter = new MyInterestingFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        // Opens on the want-to-go tab.
        mViewPager.setCurrentItem(0);
        mViewPager.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    class MyInterestingFragmentAdapter extends FragmentPagerAdapter {
        public MyInterestingFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return InterestingWantToGoFragment.getInstance();
                case 1:
                    return InterestingBeenToFragment.getInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Two, from the list filled in onCreateView.
            return mTabTitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitleList.get(position);
        }
    }
}
