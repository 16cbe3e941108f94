/*
 * Lets the user pick children or related users from a grid, in single or multiple selection mode,
 * and hands the result on. onCreateView reads the intent extras, loads the user list from the
 * cache chosen by "user_model", can put an "all" entry first, and binds the list to a
 * UserChooseAdapter that holds the selected ids. In single mode a tap either opens
 * ChildInfoActivity or selects that user and calls finishData. In multiple mode taps only toggle
 * the selection, and the toolbar finish item calls finishData. finishData either opens
 * StatisticsActivity or posts the selected ids on EventBus and closes.
 */
package com.altavio.modules.view.parent.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.statistics.activity.StatisticsActivity;
import com.altavio.modules.view.parent.user.adapter.UserChooseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Grid screen for choosing users; the intent extras set the list source, selection mode and what
 * happens after a choice.
 */
public class UserChooseActivity extends BaseHeadActivity {

    /**
     * Id given to the synthetic "all" entry; UserChooseAdapter checks for -1 to draw it
     * differently.
     */
    public static final int OPTION_ALL_ID = -1;
    public static final int USER_CHILDREN = 0;
    public static final int USER_RELATIONS = 1;
    public static final int USER_CHILDREN_WITH_GUARDIAN = 2;

    public static final int MODEL_SINGLE = 0;
    public static final int MODEL_MULTIPLE = 1;

    @BindView(R.id.user_gl_user)
    GridView mGridView;

    List<User> mUsers;

    UserChooseAdapter mUserChooseAdapter;
    List<Integer> mChoosedUserIds;
    private int mChooseModel;
    private int mUserModel;
    private boolean mIncludeAll;
    private boolean isJumpChildInfoActivity;
    private boolean isJumpToStatisticAfterFinish;

    @Override
    public int getHeadTitle() {
        return R.string.choose_children_user;
    }

    @Override
    public int getLayout() {
        return R.layout.user_choose_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out exit animation is only used when the screen was opened with the "all"
        // option.
        if (mIncludeAll) {
            overridePendingTransition(0, R.anim.slide_bottom_out);
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar rootToolbar) {
        // The extras fall back to children, single mode, no "all" entry and no jumps when the
        // caller leaves them out.
        this.mUserModel = getIntent().getIntExtra("user_model", USER_CHILDREN);
        this.mChooseModel = getIntent().getIntExtra("choose_model", MODEL_SINGLE);
        this.mIncludeAll = getIntent().getBooleanExtra("include_all_option", false);
        this.isJumpToStatisticAfterFinish = getIntent().getBooleanExtra("jump_to_statistics", false);
        this.isJumpChildInfoActivity = getIntent().getBooleanExtra("is_Jump_childinfoactivity", false);
        // Ids to show as already selected; a missing extra leaves this null, which the check below
        // allows for.
        this.mChoosedUserIds = (List<Integer>) getIntent().getSerializableExtra("choosed_user_ids");
        switch (mUserModel) {
            case USER_CHILDREN:
                this.mUsers = OrgCache.THIS.getMyChildren();
                break;
            case USER_RELATIONS:
                this.mUsers = UserRelationsCache.THIS.getMyRelationsChildren();
                break;
            case USER_CHILDREN_WITH_GUARDIAN:
                this.mUsers = OrgCache.THIS.getMyChildrenWithGuardian();
                break;
            default:
                break;
        }

        // The "all" entry is added only when there is more than one user; with two children the
        // list becomes [all, A, B], and with one child it is left as is.
        if (mIncludeAll && mUsers.size() > 1) {
            User all = new User();
            all.id = OPTION_ALL_ID;
            all.name = getString(R.string.all);
            mUsers.add(0, all);
        }

        // The adapter is built after the insert, so grid positions match indexes in mUsers, "all"
        // included.
        mUserChooseAdapter = new UserChooseAdapter(this, mUsers);
        // In single mode the preselection replaces the adapter's set; in multiple mode the ids are
        // added to it.
        if (mChoosedUserIds != null && mChoosedUserIds.size() > 0) {
            if (mChooseModel == MODEL_SINGLE) {
                mUserChooseAdapter.setChecked(mChoosedUserIds);
            } else if (MODEL_MULTIPLE == mChooseModel) {
                mUserChooseAdapter.addChecked(mChoosedUserIds);
            }
        }
        mGridView.setAdapter(mUserChooseAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final User user = mUsers.get(position);
                if (mChooseModel == MODEL_SINGLE) {
                    if (isJumpChildInfoActivity) {
                        ChildInfoActivity.openChildInfoActivity(UserChooseActivity.this, user.id);
                        finish();
                    } else {
                        // A one-element list, so setChecked leaves exactly the tapped user
                        // selected.
                        mUserChooseAdapter.setChecked(new ArrayList<Integer>() {{
                            add(user.id);
                        }});
                        mUserChooseAdapter.notifyDataSetChanged();
                        finishData();
                    }
                } else if (mChooseModel == MODEL_MULTIPLE) {
                    mUserChooseAdapter.checked(user);
                }
            }
        });

        // These two modes show a close icon instead of the default navigation icon.
        if (mIncludeAll || isJumpToStatisticAfterFinish) {
            getToolbar().setNavigationIcon(R.mipmap.icon_close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only multiple mode gets a confirm item, because single mode finishes on the first tap.
        if (mChooseModel == MODEL_MULTIPLE) {
            MenuItem item = menu.add("finish");
            item.setIcon(R.mipmap.icon_finish);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void finishData() {
        if (isJumpToStatisticAfterFinish) {
            Intent intent = new Intent(UserChooseActivity.this, StatisticsActivity.class);
            // The ids are copied from a HashSet, so get(0) is the first id in the set's iteration
            // order, not the order of tapping.
            ArrayList<Integer> selectedUserIds = new ArrayList<>(mUserChooseAdapter.getSelectedUserSet());
            // With nothing selected, the method returns without starting the activity or
            // finishing.
            if (selectedUserIds.isEmpty()) {
                return;
            }
            intent.putExtra("child_id", selectedUserIds.get(0));
            startActivity(intent);
        } else {
            // The event is posted 500 ms after finish() runs below; the runnable reads the
            // adapter's selection at that moment under the tag "children.choose".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventMessage<List<Integer>> eventMessage = new EventMessage<List<Integer>>("children.choose");
                    eventMessage.data = new ArrayList<>(mUserChooseAdapter.getSelectedUserSet());
                    EventBus.getDefault().post(eventMessage);
                }
            }, 500);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item reaching this method, not just the finish item, triggers finishData before the
        // superclass handles it.
        finishData();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
