/*
 * Shows the guardians and other relatives of one child as a sectioned three-column grid, read from
 * OrgCache using the "child_id" extra. Anyone whose id appears in the "selected_user" extra starts
 * out marked. When both groups are empty, only the two section headers are in the list, so an
 * empty view is shown and no complete button is offered. Otherwise the adapter is bound,
 * showComplete is set and the menu is rebuilt. Tapping complete returns the adapter's selected ids
 * as "selected_result" with RESULT_OK, and the close icon returns RESULT_CANCELED.
 */
package com.altavio.modules.view.common.letter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.user.adapter.MemberAdapter;
import com.altavio.views.CommonEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对方家长成员界面
 */
public class KithSelectActivity extends BaseHeadActivity {
    /**
     * Flat adapter data: a header entry, one entry per guardian, then a second header and one
     * entry per relative.
     */
    private List<SectionEntity> mList = new ArrayList<>();

    @BindView(R.id.user_rv_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.rl_empty)
    CommonEmptyView mEmptyView;

    private int mChildId;
    private List<Integer> mSelectedUser;

    /**
     * Read by onCreateOptionsMenu. It becomes true only when the list has at least one member, and
     * invalidateOptionsMenu follows it.
     */
    private boolean showComplete = false;

    @Override
    public int getHeadTitle() {
        return R.string.conversation_member_add_member;
    }

    @Override
    public int getLayout() {
        return R.layout.user_selector_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.mipmap.icon_close);
        mChildId = getIntent().getIntExtra("child_id", 0);
        mSelectedUser = (List<Integer>) getIntent().getSerializableExtra("selected_user");
        List<User> correlations = OrgCache.THIS.getGuardianUserByChildId(mChildId);
        List<User> kiths = OrgCache.THIS.getNotGuardianUserByChildId(mChildId);
        // Ids from the incoming selection that are actually present in either group. Ids not found
        // in the cache never reach this list, and it is handed to the adapter as its enabled set.
        List<Integer> enableMember = new ArrayList<>();

        mList.add(new SectionEntity(true, getString(R.string.conversation_member_guardian)) {
        });
        for (User user : correlations) {
            if (mSelectedUser.contains(user.id)) {
                enableMember.add(user.id);
            }
            mList.add(new SectionEntity<User>(user) {
            });
        }

        mList.add(new SectionEntity(true, getString(R.string.conversation_member_kith)) {
        });
        for (User user : kiths) {
            if (mSelectedUser.contains(user.id)) {
                enableMember.add(user.id);
            }
            mList.add(new SectionEntity<User>(user) {
            });
        }

        // A size of 2 means both loops added nothing: 0 guardians and 0 relatives leave just the
        // two headers.
        if (mList.size() == 2) {
            //没有监护人 且 没有亲属的时候 显示空界面
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.showEmpty(MainApplication.getInstance().getString(R.string.hint_conversation_member_choose_empty), R.mipmap.icon_empty_bulletin);
        } else {
            mEmptyView.hide();
            mRecyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(layoutManager);
            MemberAdapter adapter = new MemberAdapter(
                    R.layout.member_item_layout, R.layout.member_split_layout, mList);
            adapter.setEnableUsers(enableMember);
            adapter.bindToRecyclerView(mRecyclerView);

            showComplete = true;
            // The menu was first built while showComplete was still false, so it must be rebuilt
            // for the complete button to appear.
            getDelegate().invalidateOptionsMenu();
        }
    }

    @Override
    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showComplete) {
            menu.add("complete")
                    .setIcon(R.mipmap.icon_finish)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reuses the launching intent as the result, so its extras, such as child_id and
        // selected_user, go back alongside selected_result.
        Intent data = getIntent();
        data.putIntegerArrayListExtra("selected_result", (ArrayList<Integer>) ((MemberAdapter) mRecyclerView.getAdapter()).getSelectedUsers());
        setResult(Activity.RESULT_OK, data);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
