/*
 * Shows the abilities attached to a record and lets the user add more through
 * AbilityStandardActivity or delete them. When OK is pressed it returns the list as a result or
 * posts it. The extras set by the start and getIntent helpers pick one of four modes in
 * initParams: feed add page, draft, already created feed, or new-feed item. Changes from other
 * screens arrive as EventBus messages, so the activity registers in onCreateView and unregisters
 * in onDestroy. mAbilityList is the working list, and it is mirrored into AbilityDataControl,
 * which is cleared when the activity is destroyed.
 */
package com.altavio.modules.view.teacher.ability.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.pojo.ability.AbilityBindNode;
import com.altavio.modules.pojo.ability.Knowledge;
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils;
import com.altavio.modules.view.teacher.ability.AbilityDataControl;
import com.altavio.modules.view.teacher.ability.adapter.AbilityShowListAdapter;
import com.altavio.modules.view.teacher.ability.presenter.AbilityPresenter;
import com.altavio.modules.view.teacher.ability.ui.IAbilityView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.statistic.StatisticHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AbilityShowListActivity extends BaseHeadActivity implements IAbilityView {

    @BindView(R.id.rv_ability)
    RecyclerView mRecyclerView;

    LinearLayoutManager mLayoutManager;
    AbilityShowListAdapter mAdapter;

    private List<AbilityBindNode> mAbilitysBindNodes;
    /**
     * Static, so the value is shared by all instances and overwritten each time initParams runs.
     */
    static boolean mIsHasBeenCreatedFeed;
    boolean mIsFromFeedAddPage;
    boolean mIsFromDraft;
    String mBehaviorId;
    ArrayList<Ability> mAbilityList = new ArrayList<>();
    private AbilityPresenter mAbilityPresenter;
    boolean mIsHasBeenEvaluated;
    int mItemPosition;

    /**
     * Key passed to RxRecordUtils.onNext in feed-add and draft modes; it stays 0 when the
     * subscribe_id extra is absent.
     */
    private int mSubscribeId = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, AbilityShowListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets no has_created_feed extra, so initParams falls into the created-feed mode, which loads
     * by behavior id when evaluated is true.
     */
    public static void start(Context context, String behaviorId, boolean isHasBeenEvaluated) {
        Intent intent = new Intent(context, AbilityShowListActivity.class);
        intent.putExtra("behavior_id", behaviorId);
        intent.putExtra("evaluated", isHasBeenEvaluated);
        context.startActivity(intent);
    }

    public static void start(Context context, int behaviorId, int feedId, boolean isHasBeenEvaluated) {
        // Converts the numeric behavior id to a string and delegates to the String overload.
        start(context, String.valueOf(behaviorId), isHasBeenEvaluated);
    }

    /**
     * New-feed mode: has_created_feed false makes initParams read item_position and the list, and
     * the position is sent back with the result.
     */
    public static Intent getIntent(Context context, int itemPosition, ArrayList<Ability> abilityList) {
        Intent intent = new Intent(context, AbilityShowListActivity.class);
        intent.putExtra("item_position", itemPosition);
        intent.putExtra("ability_list", abilityList);
        intent.putExtra("has_created_feed", false);
        return intent;
    }

    /**
     * Feed-add mode: initParams copies this list into AbilityDataControl, and OK both sets the
     * result and pushes the list through RxRecordUtils.
     */
    public static Intent getIntentFromFeedAddPage(Context context, String behaviorId,
                                                  ArrayList<Ability> abilityList, boolean isHasBeenEvaluated) {
        Intent intent = new Intent(context, AbilityShowListActivity.class);
        intent.putExtra("behavior_id", behaviorId);
        intent.putExtra("ability_list", abilityList);
        intent.putExtra("is_from_feed_add_page", true);
        intent.putExtra("evaluated", isHasBeenEvaluated);
        return intent;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // EventBus throws when a subscriber registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        initParams();

        toolbar.setNavigationIcon(R.mipmap.icon_back_green_new);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));

        mAbilityPresenter = new AbilityPresenter(this);

        initRecyclerView();

        initFooterView();

        // Load order: a non-empty passed-in list is shown directly, a draft is rebuilt from its
        // bind nodes, and an evaluated behavior is fetched by id. Otherwise the standard picker
        // opens at once.
        if (mAbilityList != null && !mAbilityList.isEmpty()) {
            mAdapter.setNewData(mAbilityList);
        } else if (mIsFromDraft) {
            mAbilityPresenter.getAbilityBindListByAbilityBindNode(mAbilitysBindNodes);
        } else if (mIsHasBeenEvaluated) {
            mAbilityPresenter.getAbilityBindListByBehaviordId(mBehaviorId);
        } else {
            Intent intent = AbilityStandardActivity.Companion.getIntent(AbilityShowListActivity.this);
            startActivity(intent);
        }
    }

    private void initParams() {
        // Defaults to true, so intents built by start() land in the created-feed branch.
        mIsHasBeenCreatedFeed = getIntent().getBooleanExtra("has_created_feed", true);
        mIsFromFeedAddPage = getIntent().getBooleanExtra("is_from_feed_add_page", false);
        mIsFromDraft = getIntent().getBooleanExtra("is_from_draft", false);
        // Branches are tested in this order, so the feed-add flag wins over the draft and
        // created-feed flags.
        if (mIsFromFeedAddPage) {
            mSubscribeId = getIntent().getIntExtra("subscribe_id", 0);
            mBehaviorId = getIntent().getStringExtra("behavior_id");
            mAbilityList = (ArrayList<Ability>) getIntent().getSerializableExtra("ability_list");
            mIsHasBeenEvaluated = getIntent().getBooleanExtra("evaluated", false);
            // Seeds AbilityDataControl with the incoming list; abilityDeleteEvent later removes
            // entries from it by id.
            AbilityDataControl.INSTANCE.setAbilities(mAbilityList);
        } else if (mIsFromDraft) {
            mSubscribeId = getIntent().getIntExtra("subscribe_id", 0);
            mAbilitysBindNodes = (List<AbilityBindNode>) getIntent().getSerializableExtra("ability_bind_nodes");
        } else if (mIsHasBeenCreatedFeed) {
            mBehaviorId = getIntent().getStringExtra("behavior_id");
            mIsHasBeenEvaluated = getIntent().getBooleanExtra("evaluated", false);
        } else {
            mItemPosition = getIntent().getIntExtra("item_position", 0);
            mAbilityList = (ArrayList<Ability>) getIntent().getSerializableExtra("ability_list");
            AbilityDataControl.INSTANCE.setAbilities(mAbilityList);
        }
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // No item animator, so swapping the data with setNewData redraws without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#D9D9D9")).size(1).build());
        // The adapter starts on the list read in initParams; later replacements go through
        // setNewData.
        mAdapter = new AbilityShowListAdapter(mAbilityList);
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * Must run after initRecyclerView, because the footer is attached to mAdapter.
     */
    private void initFooterView() {
        TextView footerView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = TextLayoutUtils.dp2px(this, 8);
        params.setMargins(margin, margin, margin, margin);
        footerView.setLayoutParams(params);
        footerView.setPadding(margin, margin, margin, margin);
        footerView.setText(getString(R.string.ability_add));
        footerView.setTextColor(getResources().getColor(R.color.baseColor));
        footerView.setTextSize(16);
        footerView.setBackground(getResources().getDrawable(R.drawable.bg_stroke_basecolor));
        footerView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_add_setup), null, null, null);
        footerView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 2));
        mAdapter.setFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so the picker is not opened twice.
                if (LetuUtils.isFastClick()) return;
                StatisticHelper.Companion.getInstance().statisticCountEvent(AbilityShowListActivity.this, "standardNode_add");
                Intent intent = AbilityStandardActivity.Companion.getIntent(AbilityShowListActivity.this);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item added, so onOptionsItemSelected treats any selection as confirm.
        MenuItem item = menu.add(getString(R.string.ok));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (LetuUtils.isFastClick()) return false;
        // Feed-add and draft callers get the list back both as the activity result and through
        // RxRecordUtils under mSubscribeId.
        if (mIsFromFeedAddPage || mIsFromDraft) {
            Intent intent = new Intent();
            intent.putExtra("ability_list", mAbilityList);
            setResult(RESULT_OK, intent);
            RxRecordUtils.getInstance().onNext(mSubscribeId, mAbilityList);
            finish();
        } else if (mIsHasBeenCreatedFeed) {
            // Created-feed mode posts the adapter's current data and does not finish here;
            // activityFinish is the view callback that clears the list and closes the screen.
            mAbilityPresenter.postAbilityAndUpdateFeed(mBehaviorId, mAdapter.getData());
        } else {
            Intent intent = new Intent();
            intent.putExtra("ability_list", mAbilityList);
            // The position from getIntent is echoed back so the caller can tell which item the
            // list belongs to.
            intent.putExtra("item_position", mItemPosition);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void abilityDeleteEvent(EventMessage eventMessage) {
        // Every EventMessage reaches all three subscribers, so each one filters by its action
        // string.
        if ("ability.delete".equals(eventMessage.action)) {
            Ability ability = (Ability) eventMessage.data;
            if (ability == null) {
                return;
            }
            // Removes the ability by equals from the working list and by id from the shared store,
            // keeping both in step.
            mAbilityList.remove(ability);
            AbilityDataControl.INSTANCE.remove(ability.id);
            mRecyclerView.requestLayout();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void abilityHasBeenSelectedEvent(EventMessage eventMessage) {
        if ("ability.has.been.selected".equals(eventMessage.action)) {
            ArrayList<Ability> mLastSelectedAbilities = AbilityDataControl.INSTANCE.getMLastSelectedAbilities();
            // Takes the store's last selection as the working list. Setting mIsHasBeenEvaluated
            // makes later close events ignored.
            mAbilityList = mLastSelectedAbilities;
            mAdapter.setNewData(mLastSelectedAbilities);
            mRecyclerView.requestLayout();
            mIsHasBeenEvaluated = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeActivityEvent(EventMessage eventMessage) {
        if ("ability.show.list.activity.finish".equals(eventMessage.action)) {
            // Close requests only take effect while nothing has been marked as evaluated; once
            // abilities are selected, the list is kept and the screen stays open.
            if (mIsHasBeenEvaluated) return;
            mAbilityList.clear();
            finish();
        }
    }

    @Override
    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        };
    }

    private void showQuitDialog() {
        // Not cancelable, so the user must choose; confirming clears the working list before
        // finishing.
        new EtuDialog.Builder(this).content(R.string.ability_quit_dialog_content).cancelable(false)
                .positiveText(getString(R.string.ok))
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View tv, View view) {
                        dialog.dismiss();
                        mAbilityList.clear();
                        finish();
                    }
                }).negativeText(getString(R.string.cancel)).show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the toolbar arrow instead of closing
        // directly.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the shared store so the next instance does not start with stale abilities.
        AbilityDataControl.INSTANCE.clear();
        super.onDestroy();
    }

    @Override
    public void showEmptyAbility() {
    }

    @Override
    public void hideEmptyAbility() {
    }

    @Override
    public void refreshComplete(List<Ability> abilities) {
        mAdapter.setNewData(abilities);
        // The cast requires the presenter to deliver an ArrayList; that list then backs the
        // adapter, the field and the shared store.
        mAbilityList = (ArrayList<Ability>) abilities;
        AbilityDataControl.INSTANCE.setAbilities(mAbilityList);
    }

    @Override
    public void initKnowledgeTags(List<Knowledge> knowledge) {
    }

    @Override
    public void activityFinish() {
        // Clears the working list before finishing, as the quit dialog does.
        mAbilityList.clear();
        finish();
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_ability_marking;
    }

    @Override
    public int getLayout() {
        return R.layout.ability_list_activity_layout;
    }
}
