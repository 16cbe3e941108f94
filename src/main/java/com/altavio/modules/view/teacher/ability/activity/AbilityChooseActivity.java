/*
 * Three-tab screen for choosing abilities (recommend, skill, knowledge), each tab an
 * AbilityChooseFragment in a ViewPager. Selection state lives in the AbilityDataControl.INSTANCE
 * singleton. The done action fixes the choices, posts "ability.has.been.selected", opens
 * AbilityShowListActivity and finishes. Close or back cancels the choices and posts
 * "ability.show.list.activity.finish". While registered on EventBus, from onCreateView to
 * onDestroy, the screen copies level changes onto chosen abilities.
 */
package com.altavio.modules.view.teacher.ability.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.view.teacher.ability.AbilityDataControl;
import com.altavio.modules.view.teacher.ability.fragment.AbilityChooseFragment;
import com.altavio.utils.LetuUtils;
import com.altavio.views.MaterialBadgeTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AbilityChooseActivity extends BaseHeadActivity {
    @BindView(com.altavio.R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tab)
    TabLayout mTabLayout;

    private List<String> mTagTitleList;
    private AbilityFragmentAdapter mFragmentAdapter;

    /**
     * Starts this screen with no extras; all selection state comes from the shared singleton.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AbilityChooseActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_ability_marking;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.ability_choose_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        // Unregistering first avoids the exception EventBus throws when a subscriber registers
        // twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        toolBar.setNavigationIcon(com.altavio.R.mipmap.icon_close);
        // The order of these titles must match the positions in getItem: 0 recommend, 1 skill, 2
        // knowledge. getCount also reads this list.
        mTagTitleList = new ArrayList<String>() {{
            add(getString(com.altavio.R.string.ability_recommend));
            add(getString(com.altavio.R.string.ability_skill));
            add(getString(com.altavio.R.string.ability_knowledge));
        }};
        mFragmentAdapter = new AbilityFragmentAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mFragmentAdapter);
        // A limit equal to the page count (3) keeps every tab's fragment alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(mTagTitleList.size());
        mTabLayout.setupWithViewPager(mViewPager);
        // Custom views are set after setupWithViewPager, because that call rebuilds the tabs from
        // the adapter.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mFragmentAdapter.getTabView(i));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(com.altavio.R.string.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;
        // A rapid repeat tap returns false and changes nothing.
        if (LetuUtils.isFastClick()) {

        } else {
            // 已挑选的固定
            AbilityDataControl.INSTANCE.fixedChoosed();

            // 已挑选
            EventBus.getDefault().post(new EventMessage(
                    "ability.has.been.selected"));

            // The list screen is opened before this one finishes, so the user lands on it
            // directly.
            AbilityShowListActivity.start(this);
            finish();
            bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }

    /**
     * Delivered on the main thread, so the chosen abilities are changed from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void abilityLevelChageEvent(EventMessage<Ability> message) {
        if ("ability.level.change".equals(message.action)) {
            Ability otherAbility = message.data;

            // Only the first chosen ability with the same id gets the new level. A null payload or
            // an id that matches nothing is ignored.
            if (otherAbility != null) {
                for (Ability ability : AbilityDataControl.INSTANCE.getHasBeenChoosedAbilitys()) {
                    if (ability.id == otherAbility.id) {
                        ability.setLevel(otherAbility.level);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and back press take the same path: discard the current choices
                // and tell the list screen to finish.
                AbilityDataControl.INSTANCE.cancelChoosed();
                EventBus.getDefault().post(new EventMessage(
                        "ability.show.list.activity.finish"));
                finish();
            }
        };
    }

    @Override
    public void onBackPressed() {
        AbilityDataControl.INSTANCE.cancelChoosed();
        EventBus.getDefault().post(new EventMessage(
                "ability.show.list.activity.finish"));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Builds one fragment per tab on demand and supplies each tab's custom view.
     */
    class AbilityFragmentAdapter extends FragmentStatePagerAdapter {
        public AbilityFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the knowledge tab is created with true as its first argument. Positions past 2
            // would return null, but getCount limits positions to 0–2.
            Fragment fragment = null;

            switch (position) {
                case 0: {
                    fragment = AbilityChooseFragment.Companion.getInstance(false, "recommend");
                    break;
                }
                case 1: {
                    fragment = AbilityChooseFragment.Companion.getInstance(false, "skill");
                    break;
                }
                case 2: {
                    fragment = AbilityChooseFragment.Companion.getInstance(true, "knowledge");
                    break;
                }
                default:
                    break;
            }

            return fragment;
        }

        public View getTabView(int position) {
            // Inflated without a parent; the tab layout attaches the view when it becomes the
            // custom view.
            View view = LayoutInflater.from(AbilityChooseActivity.this).inflate(com.altavio.R.layout.tab_item_layout, null);
            TextView txtView = (TextView) view.findViewById(com.altavio.R.id.tv_title);
            MaterialBadgeTextView badgeView = (MaterialBadgeTextView) view.findViewById(com.altavio.R.id.tv_count);

            txtView.setText(mTagTitleList.get(position));
            badgeView.setHighLightMode();
            // The count badge starts hidden in highlight mode. The tag stores the tab position so
            // the view can be matched back to its tab.
            badgeView.setVisibility(View.GONE);

            view.setTag(position);

            return view;
        }

        @Override
        public int getCount() {
            return mTagTitleList.size();
        }
    }
}
