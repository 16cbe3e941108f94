/*
 * Puts the story pages into a ViewPager linked to a TabLayout. When asked to go back to the top,
 * it posts an EventBus action that names the current page, with page 0 meaning my children and any
 * other page meaning followed children.
 */
package com.altavio.modules.view.parent.record.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.view.parent.record.adapter.ParentStoryFragmentAdapter;
import com.altavio.views.IBackToContentTopView;

import org.greenrobot.eventbus.EventBus;

/**
 * Family story tab: the timelines of my children and of the children I follow.
 */
public class ParentStoryFragment extends BaseSupportFragment implements IBackToContentTopView {

    private ViewPager mViewPager;

    @Override
    public int getLayout() {
        return R.layout.parent_story_fragment_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mViewPager = view.findViewById(R.id.viewpager);
        // The pages are nested inside this fragment, so they use the child fragment manager.
        mViewPager.setAdapter(new ParentStoryFragmentAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.tab)).setupWithViewPager(mViewPager);
    }

    /**
     * Null before the view exists.
     */
    public Boolean isMyChild() {
        // Page 0 counts as my children, and any other page counts as followed.
        return mViewPager == null ? null : mViewPager.getCurrentItem() == 0;
    }

    @Override
    public void onBackToContentTop() {
        // The Boolean from isMyChild() is unboxed in the condition below, and it is null before
        // onCreateView. This check keeps that null from throwing.
        if (mViewPager != null) {
            EventBus.getDefault().post(new EventMessage<>(isMyChild()
                    ? "story_index_page_scroll_to_top_my_child" : "story_index_page_scroll_to_top_followed_child"));
        }
    }
}
