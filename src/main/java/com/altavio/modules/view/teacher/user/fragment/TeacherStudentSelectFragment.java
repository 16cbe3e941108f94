/*
 * Lets a teacher pick students as participants from a searchable list, with a row of removable
 * tags for the chosen ones and a select-all toggle. Student data, the current selection, the
 * maximum count and the multiple-choice and tag flags all come from
 * ParticipantsDataControl.INSTANCE, and mChosenUsers is read from its selection list once in
 * onCreateView. List loads and searches run on an io thread and hand their result to the adapter
 * on the main thread. Selection changes arrive as EventBus messages, and the fragment answers
 * requests for its chosen users the same way, so it registers in onCreateView and unregisters in
 * onDestroy.
 */
package com.altavio.modules.view.teacher.user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.user.adapter.TeacherStudentParticipantsSelectAdapter;
import com.altavio.utils.StringUtils;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.TagView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学生选择列表
 */

public class TeacherStudentSelectFragment extends BaseLoadDataSupportFragment implements TagView.OnTagDeleteListener {


    @BindView(R.id.ll_tags_layout)
    LinearLayout mLlTagsLayout;
    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.tv_not_participants)
    TextView mTvNotParticipants;
    @BindView(R.id.iv_delete_all)
    ImageView mIvDelete;
    @BindView(com.melsadex.santu.R.id.selectAllText)
    TextView mSelectAllText;

    /**
     * Value a clear-chosen message must carry for this fragment to clear its tags; any other value
     * is ignored.
     */
    public static final int TYPE_STUDENT_PARTICIPANTS = 1;

    TeacherStudentParticipantsSelectAdapter mAdapter;

    LinearLayoutManager mLayoutManager;

    /**
     * Chosen users, read from ParticipantsDataControl in onCreateView; toggled by chooseUser,
     * trimmed by onTagViewDelete and drawn as tags.
     */
    private List<User> mChosenUsers;
    /**
     * Rows currently in the adapter: either the full student list or the latest search result.
     */
    private List<User> mSchoolUsers;

    /**
     * Makes the search statistic count only once per fragment instance.
     */
    private boolean isFirstSearch = true;

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // The isRegistered check keeps a second register call from happening if the view is
        // created again while this instance is still registered, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Must be set before showChosenTagViewLayout, which iterates it.
        mChosenUsers = ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList();

        showSelectAllTextView(true);
        showChosenTagViewLayout();
        initRecyclerView();
        listener();
        onVisible();

    }

    /**
     * Loads the whole student list off the main thread, then replaces the adapter data, toggles
     * the empty hint and sets the select-all label; loadData calls it.
     */
    public void refreshAdapter() {
        Observable.create(new ObservableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(ObservableEmitter<List<User>> e) throws Exception {
                e.onNext(ParticipantsDataControl.INSTANCE.getStudentList());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> user) throws Exception {
                        mSchoolUsers = user;
                        mAdapter.setNewData(mSchoolUsers);
                        showTvNotParticipants(mSchoolUsers);
                        // The label is inverted: when all are selected, false is passed and
                        // un_select_all is shown.
                        showSelectAllState(!isAllSelected());
                    }
                });
    }

    public static TeacherStudentSelectFragment newInstance() {
        return new TeacherStudentSelectFragment();
    }

    private void initRecyclerView() {
        // Tags show only when the tag view is enabled and at least one user is chosen;
        // showChosenTagViewLayout repeats this rule after every change.
        mLlTagsLayout.setVisibility(ParticipantsDataControl.INSTANCE.isShowTagView() && mChosenUsers != null && !mChosenUsers.isEmpty()
                ? View.VISIBLE : View.GONE);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.parseColor("#D9D9D9"))
                .size(1)
                .build());
        // Starts empty; rows arrive later from refreshAdapter, a search or notifyView.
        mAdapter = new TeacherStudentParticipantsSelectAdapter(getActivity(), new ArrayList<>());
        mAdapter.bindToRecyclerView(mRv);
        mTvNotParticipants.setText(getString(R.string.hint_search_student_empty));
    }

    private void listener() {
        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured before the list is cleared, since clearing changes the size the check
                // compares.
                Boolean isAllSelected = isAllSelected();
                // Both branches start from an empty selection: deselect-all stops here, while
                // select-all then refills it with every student from getStudentList.
                ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList().clear();
                if (isAllSelected) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(this, "selectPerson_cancelSelectAll");
                } else {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(this, "selectPerson_selectAll");
                }
                if (!isAllSelected) {
                    ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList().addAll(ParticipantsDataControl.INSTANCE.getStudentList());
                }
                // With 30 of 30 chosen, isAllSelected is true, the list is emptied and the label
                // goes back to select_all; with 10 of 30 it fills to all and shows un_select_all.
                showSelectAllState(isAllSelected);
                showChosenTagViewLayout();
                mAdapter.notifyDataSetChanged();
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseUser(EventMessage<User> msg) {
        // Toggles one user in the chosen list: present by id means removed, absent means added.
        if (!"participants.checked.user".equals(msg.action))
            return;
        User user = msg.data;
        if (user == null) return;
        boolean canAdd = true;
        // The loop breaks on the first id match, so only that entry is removed; tapping user 7
        // once removes it if chosen, tapping again adds it back.
        for (Iterator<User> iterator = mChosenUsers.iterator(); iterator.hasNext(); ) {
            User existUser = iterator.next();
            if (existUser.id == user.id) {
                iterator.remove();
                canAdd = false;
                break;
            }
        }
        if (canAdd) {
            mChosenUsers.add(user);
        }
        showSelectAllState(!isAllSelected());
        showChosenTagViewLayout();
    }

    private Boolean isAllSelected() {
        // Compares counts only, not which users: true whenever the selection size equals
        // getCurrentDataMaxSize.
        return ParticipantsDataControl.INSTANCE.getCurrentDataMaxSize() == ParticipantsDataControl.INSTANCE.getCurrentSelectStudentList().size();
    }

    private void showChosenTagViewLayout() {
        // Rebuilds every tag from scratch, so the tags follow mChosenUsers in its order.
        mLlTagsLayout.removeAllViews();
        for (User user : mChosenUsers) {
            TagView tagView = getTagView(user.getName())
                    .setUniqueId(user.id);
            mLlTagsLayout.addView(tagView);
        }
        mLlTagsLayout.invalidate();
        mLlTagsLayout.setVisibility(ParticipantsDataControl.INSTANCE.isShowTagView() && mChosenUsers != null && !mChosenUsers.isEmpty()
                ? View.VISIBLE : View.GONE);
    }

    private TagView getTagView(String content) {
        TagView tagView = new TagView(getActivity()).setTagText(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 6dp gap after each tag, converted to pixels for the current screen.
        params.setMarginEnd(TextLayoutUtils.dp2px(getActivity(), 6.0F));
        tagView.setLayoutParams(params);
        tagView.setOnTagDeleteListener(this);
        return tagView;
    }

    @Override
    public void onTagViewDelete(TagView view) {
        // Removes every chosen user whose id equals the tag's id, not only the first; after a
        // removal the selection cannot be complete, so the label is reset to select_all.
        for (Iterator<User> iterator = mChosenUsers.iterator(); iterator.hasNext(); ) {
            User user = iterator.next();
            if (user.id == view.getUniqueId()) {
                iterator.remove();
            }
        }
        showSelectAllState(true);
        // Only this one tag is removed rather than rebuilding all; the adapter refresh lets rows
        // redraw their checked state.
        mLlTagsLayout.removeView(view);
        mLlTagsLayout.invalidate();
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @OnClick(R.id.iv_delete_all)
    public void onViewClicked() {
        // Setting empty text also fires searchTextChanged with an empty query; the full list is
        // set here as well so the rows reset at once.
        if (StringUtils.isNotEmpty(mEtSearch.getText().toString().trim())) {
            mEtSearch.setText("");
            mSchoolUsers = ParticipantsDataControl.INSTANCE.getStudentList();
            mAdapter.setNewData(mSchoolUsers);
        }
    }

    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void searchTextChanged(final Editable text) {
        // Select-all is hidden while a query is typed, so it acts only on the unfiltered list; the
        // clear icon is shown only then.
        if (StringUtils.isNotEmpty(text.toString().trim())) {

            showSelectAllTextView(false);


            mIvDelete.setVisibility(View.VISIBLE);
        } else {
            showSelectAllTextView(true);
            mIvDelete.setVisibility(View.GONE);
        }
        // Trimmed once and captured so the result can be matched against the box when it returns.
        final String query = text.toString().trim();
        Observable.create(new ObservableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(ObservableEmitter<List<User>> e) throws Exception {
                e.onNext(ParticipantsDataControl.INSTANCE.searchStudent(query));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> user) throws Exception {
                        // Drops stale results: typing ab then abc starts two searches, and if the
                        // ab result lands after the box reads abc it is ignored, so only the
                        // newest query's rows show.
                        if (!query.equals(mEtSearch.getText().toString().trim())) return;
                        mSchoolUsers = user;
                        mAdapter.setNewData(mSchoolUsers);
                        showTvNotParticipants(mSchoolUsers);
                        if (isFirstSearch) {
                            isFirstSearch = false;
                            StatisticHelper.Companion.getInstance().statisticCountEvent(this, "selectPerson_search");
                        }
                    }
                });
    }

    private void showTvNotParticipants(List<User> data) {
        // A null or empty list shows the no-students hint in place of the list.
        if (data == null || data.isEmpty()) {
            mTvNotParticipants.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        } else {
            mTvNotParticipants.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }
    }

    private void showSelectAllTextView(Boolean isShow) {
        // The button appears only in multiple-choice mode; in single mode isShow is ignored.
        if (ParticipantsDataControl.INSTANCE.isMultiple()) {
            mSelectAllText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            mSelectAllText.setVisibility(View.GONE);
        }
    }

    public void showSelectAllState(Boolean refreshData) {
        // True shows select_all and false shows un_select_all; most callers pass the negation of
        // isAllSelected.
        if (refreshData) {
            mSelectAllText.setText(MainApplication.getInstance().getString(R.string.select_all));
        } else {
            mSelectAllText.setText(MainApplication.getInstance().getString(R.string.un_select_all));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearChosen(EventMessage<Integer> msg) {
        if (!"participants.clear.choosed".equals(msg.action))
            return;
        // msg.data must be non-null, since comparing it with the int constant unboxes it; only tag
        // views and adapter rows are redrawn here, mChosenUsers itself is left as is.
        if (TYPE_STUDENT_PARTICIPANTS == msg.data) {
            mLlTagsLayout.removeAllViews();
            mLlTagsLayout.invalidate();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chosenUsers(EventMessage msg) {
        if (!"participants.request.get.choosed.users".equals(msg.action))
            return;
        // Replies on the bus with the chosen list under a separate action name, for whichever
        // subscriber sent the request.
        EventBus.getDefault().post(new EventMessage<>("participants.choosed.users", mChosenUsers));
    }

    /**
     * Resets the adapter to the full student list, whatever query is typed.
     */
    public void notifyView() {
        mSchoolUsers = ParticipantsDataControl.INSTANCE.getStudentList();
        // mAdapter is null if this runs before onCreateView. Once the views and chosen list exist,
        // the adapter is created here, and the tags are drawn before it is bound.
        if (mAdapter != null) {
            mAdapter.setNewData(mSchoolUsers);
            mAdapter.notifyDataSetChanged();
        } else if (mLlTagsLayout != null && mChosenUsers != null) {
            mAdapter = new TeacherStudentParticipantsSelectAdapter(getActivity(), mSchoolUsers);
            showChosenTagViewLayout();
            mAdapter.bindToRecyclerView(mRv);
        }

    }

    @Override
    public void loadData() {
        // Base-class data hook; the actual loading is done by refreshAdapter.
        refreshAdapter();
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_feed_participants_select_layout;
    }
}
