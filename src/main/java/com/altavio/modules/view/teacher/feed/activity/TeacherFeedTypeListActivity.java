/*
 * Shows a checkable list of feed types passed in by the caller, pre-checks those whose ids are
 * among the chosen ids, and on confirm returns the checked types. The result also carries
 * is_clear_participants, the negation of the has-participants flag. That flag starts from the
 * intent and is set to false when EventBus delivers the student-story-type action. Confirming with
 * nothing checked shows a hint and keeps the screen open.
 */
package com.altavio.modules.view.teacher.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.Type;
import com.altavio.modules.view.teacher.feed.adapter.TeacherFeedTypeItemAdapter;
import com.altavio.utils.LetuUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherFeedTypeListActivity extends BaseHeadActivity {

    @BindView(R.id.rv_type_list)
    RecyclerView mRv;
    private ArrayList<Type> mTypeList;

    private ArrayList<Integer> mChoosedTypes;

    private TeacherFeedTypeItemAdapter mAdapter;

    /**
     * Read from the intent and handed to the adapter once in initRecylerview; a later event
     * changes only this field.
     */
    private boolean mIsHasParticipants;

    LinearLayoutManager mLayoutManager;

    @Override
    public int getHeadTitle() {
        return R.string.title_feed_type_select;
    }

    /**
     * The keys must match the ones read in onCreateView; the type list is put in as a Serializable
     * extra.
     */
    public static Intent getIntent(Context context, ArrayList<Type> type, ArrayList<Integer> choosedTypes, boolean isHasParticipants) {
        Intent intent = new Intent(context, TeacherFeedTypeListActivity.class);
        intent.putExtra("feed_type", type);
        intent.putIntegerArrayListExtra("choosed_type", choosedTypes);
        intent.putExtra("is_has_participants", isHasParticipants);
        return intent;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Null when the extra is absent; handleType then skips its work and the adapter receives
        // null.
        mTypeList = (ArrayList<Type>) getIntent().getSerializableExtra("feed_type");
        mChoosedTypes = getIntent().getIntegerArrayListExtra("choosed_type");
        mIsHasParticipants = getIntent().getBooleanExtra("is_has_participants", false);

        handleType();
        initRecylerview();
    }

    /**
     * Rewrites every type's checked flag from the chosen ids, so old flags on the passed objects
     * are overwritten. Example: chosen ids [3, 7] check the types with ids 3 and 7 and uncheck all
     * others.
     */
    private void handleType() {
        if (mTypeList != null && mChoosedTypes != null) {
            for (Type type : mTypeList) {
                if (mChoosedTypes.contains(type.getId())) {
                    type.setChecked(true);
                } else {
                    type.setChecked(false);
                }
            }

        }
    }

    private void initRecylerview() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        // Draws a thin grey divider between rows.
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#D9D9D9"))
                .size(1)
                .build());
        mAdapter = new TeacherFeedTypeItemAdapter(this, mTypeList);
        mAdapter.setHasParticipants(mIsHasParticipants);
        mAdapter.bindToRecyclerView(mRv);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(R.string.confirm)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A too-fast repeat tap is consumed without validating or returning.
        if (LetuUtils.isFastClick()) {
            return true;
        }
        // A null or empty result from getCheckedTypes leaves the screen open with a hint.
        ArrayList<Type> typeList = Type.getCheckedTypes(mTypeList);
        if (typeList == null || typeList.isEmpty()) {
            showToast(getString(R.string.hint_please_choose_feed_type));
            return true;
        } else {
            Intent data = new Intent().putExtra("type", typeList);
            // Example: opened with isHasParticipants true and no event, the result holds false;
            // after the event has arrived, it holds true.
            data.putExtra("is_clear_participants", !mIsHasParticipants);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_feed_type_list_layout;
    }

    /**
     * Runs on the main thread. Only this action string changes state; other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventChoosedStudentStoryType(EventMessage message) {
        if ("participants.student.story.type.checked".equals(message.action)) {
            mIsHasParticipants = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
