/*
 * Shows the school's teachers who have no classes in a three-column grid under one section header,
 * and returns the user's choice. Ids passed in selected_user are matched against those teachers
 * and handed to MemberAdapter through setEnableUsers. When there is at least one teacher,
 * onCreateView sets showComplete and rebuilds the menu so that a complete action appears. Choosing
 * a menu item puts the adapter's selected ids into selected_result and finishes with RESULT_OK,
 * while the close icon finishes with RESULT_CANCELED.
 */
package com.altavio.modules.view.common.letter.activity;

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

public class TeacherSelectorActivity extends BaseHeadActivity {

    @BindView(R.id.user_rv_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.rl_empty)
    CommonEmptyView mEmptyView;

    private List<SectionEntity> mList = new ArrayList<>();

    /**
     * Set only when the grid is built; onCreateOptionsMenu reads it to decide whether to add the
     * complete action.
     */
    boolean showComplete = false;

    private List<Integer> mSelectedUser;

    @Override
    public int getLayout() {
        return R.layout.user_selector_layout;
    }

    @Override
    public int getHeadTitle() {
        return R.string.conversation_member_add_member;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.mipmap.icon_close);
        // The caller must supply selected_user as a serializable list of user ids, because the
        // loop below calls contains on it.
        mSelectedUser = (List<Integer>) getIntent().getSerializableExtra("selected_user");
        List<User> users = OrgCache.THIS.getSchoolTeachersWithNoClasses();
        List<Integer> enableList = new ArrayList<>();
        // The section header comes first, so every teacher entry follows it and a size of one
        // means no teachers.
        mList.add(new SectionEntity(true, getString(R.string.conversation_member_teacher)) {});
        for (User user : users) {
            // Example: teachers with ids 5 and 7 and selected_user [7] give enableList [7] and an
            // mList of size 3.
            if (mSelectedUser.contains(user.id)) {
                enableList.add(user.id);
            }
            mList.add(new SectionEntity(user) {});
        }


        // 只有分组标题，没有可选的老师
        if (mList.size() == 1) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.showEmpty(MainApplication.getInstance().getString(R.string.hint_conversation_member_choose_empty), R.mipmap.icon_empty_bulletin);
        } else {
            mEmptyView.hide();
            mRecyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(gridLayoutManager);

            MemberAdapter memberAdapter = new MemberAdapter(R.layout.member_item_layout,
                    R.layout.member_split_layout, mList);
            memberAdapter.setEnableUsers(enableList);
            memberAdapter.bindToRecyclerView(mRecyclerView);
            showComplete = true;
            // The menu is rebuilt so that onCreateOptionsMenu runs again and now sees showComplete
            // as true.
            getDelegate().invalidateOptionsMenu();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showComplete) {
            menu.add("complete").setIcon(R.mipmap.icon_finish)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result reuses the launching intent, so the selected_user extra is returned along
        // with selected_result.
        Intent data = getIntent();
        // The adapter's selection is cast to ArrayList because putIntegerArrayListExtra takes that
        // type.
        data.putIntegerArrayListExtra("selected_result", (ArrayList<Integer>) ((MemberAdapter)mRecyclerView.getAdapter()).getSelectedUsers());
        setResult(RESULT_OK, data);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }
}
