/*
 * Lets a teacher pick students as participants: the student list from ParticipantsDataControl
 * fills a RecyclerView, a search box filters it, and the chosen students appear as deletable tags
 * above it. Selection changes arrive as EventBus messages and toggle users in mChoosedUsers, the
 * list handed out by ParticipantsDataControl, after which the tag row is rebuilt from that list.
 * Other EventBus messages remove the tags or ask for the selection, which is answered by posting a
 * new event. The fragment registers on the bus in onCreateView and stays registered until
 * onDestroy.
 */
package com.altavio.modules.view.teacher.feed.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.feed.adapter.TeacherStudentParticipantsSelectAdapter;
import com.altavio.utils.StringUtils;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.views.TagView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherFeedStudentSelectFragment extends BaseSupportFragment implements TagView.OnTagDeleteListener {

    /**
     * Value a clear message must carry for clearChoosed to act on this fragment.
     */
    public static final int TYPE_STUDENT_PARTICIPANTS = 1;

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

    LinearLayoutManager mLayoutManager;
    TeacherStudentParticipantsSelectAdapter mAdapter;
    /**
     * Users currently chosen. The tag row mirrors this list in order, and a user's id is the key
     * both for toggling and for matching tags.
     */
    private List<User> mChoosedUsers;
    /**
     * Users shown in the list: either the full student list or the latest search result.
     */
    private List<User> mSchoolUsers;
    /**
     * Set to false on the first search text change, so the analytics point in searchTextChanged is
     * sent at most once per fragment instance.
     */
    private boolean isFirstSearch = true;

    @Override
    public int getLayout() {
        return R.layout.teacher_feed_participants_select_layout;
    }

    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Must be set before initRecylerview, which builds the tags from this list through
        // showchooedTagViewLayout.
        mChoosedUsers = ParticipantsDataControl.INSTANCE.getStudentSelectedList();
        initRecylerview();
        refreshAdapter();
    }

    private void refreshAdapter() {
        // Observable.just reads the student list right away on the calling thread. The io and main
        // schedulers only move its delivery, so the adapter is filled on the main thread.
        Observable.just(ParticipantsDataControl.INSTANCE.getStudentList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> users) throws Exception {
                        mSchoolUsers = users;
                        mAdapter.setNewData(mSchoolUsers);
                    }
                });
    }

    public static TeacherFeedStudentSelectFragment newInstance() {
        return new TeacherFeedStudentSelectFragment();
    }

    private void initRecylerview() {

        //设置tag view的显示与隐藏
        mLlTagsLayout.setVisibility(ParticipantsDataControl.INSTANCE.isShowTagView() ? View.VISIBLE : View.GONE);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.parseColor("#D9D9D9"))
                .size(1)
                .build());
        // The adapter starts empty and gets the students once refreshAdapter delivers them.
        mAdapter = new TeacherStudentParticipantsSelectAdapter(getActivity(), new ArrayList<>());
        showchooedTagViewLayout();
        mAdapter.bindToRecyclerView(mRv);

        // Text for a search that finds no student; searchTextChanged switches between it and the
        // list.
        mTvNotParticipants.setText(getString(R.string.hint_search_student_empty));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseUser(EventMessage<User> message) {
        // Every EventMessage subscriber receives each post, so the action string picks out
        // selection messages.
        if (!"participants.checked.user".equals(message.action))
            return;

        if (message.data == null)
            return;

        boolean added = true;  //是否添加到list中
        User user = message.data;
        // Toggle by id: a user who is already chosen is removed, and anyone else is appended. With
        // chosen ids [5, 8], a message for 5 leaves [8], and one for 9 gives [5, 8, 9].
        Iterator<User> iterator = mChoosedUsers.iterator();
        while (iterator.hasNext()) {
            User choosedUser = iterator.next();
            if (choosedUser.id == user.id) {
                iterator.remove();
                added = false;
                break;
            }
        }

        if (added)
            mChoosedUsers.add(user);

        showchooedTagViewLayout();
    }

    /**
     * 展示呗选中用户布局
     */
    private void showchooedTagViewLayout() {
        // Removes and re-adds every tag so the row matches mChoosedUsers exactly.
        mLlTagsLayout.removeAllViews();
        for (User user : mChoosedUsers) {
            TagView tagView = getTagView(user.getName())
                    .setUniqueId(user.id);
            mLlTagsLayout.addView(tagView);
        }
        mLlTagsLayout.invalidate();
    }

    /**
     * 设置TagView
     *
     * @param name
     * @return
     */
    private TagView getTagView(String name) {
        TagView tagView = new TagView(getActivity()).setTagText(name);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(TextLayoutUtils.dp2px(getActivity(), 6f));
        tagView.setLayoutParams(lp);
        tagView.setOnTagDeleteListener(this);
        return tagView;
    }

    @Override
    public void onTagViewDelete(TagView tagView) {
        // There is no break, so every entry with the tag's id is removed, not just the first.
        Iterator<User> iterator = mChoosedUsers.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (user.id == tagView.getUniqueId()) {
                iterator.remove();
            }
        }
        mLlTagsLayout.removeView(tagView);
        mLlTagsLayout.invalidate();
        // Rebinds the list rows so they reflect the smaller selection.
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
        // Acts only when the box holds non-blank text. Clearing the box fires searchTextChanged
        // with an empty query, and the full list is then loaded again on the next lines.
        if (StringUtils.isNotEmpty(mEtSearch.getText().toString().trim())) {
            mEtSearch.setText("");
            mSchoolUsers = ParticipantsDataControl.INSTANCE.getStudentList();
            mAdapter.setNewData(mSchoolUsers);
        }
    }

    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void searchTextChanged(Editable searchText) {
        // The delete icon shows only while the query is non-blank.
        if (StringUtils.isNotEmpty(searchText.toString().trim())) {
            mIvDelete.setVisibility(View.VISIBLE);
        } else {
            mIvDelete.setVisibility(View.GONE);
        }
        // The trimmed query goes to ParticipantsDataControl. A null or empty result hides the list
        // and shows the empty-search hint instead.
        mSchoolUsers = ParticipantsDataControl.INSTANCE.searchStudent(searchText.toString().trim());
        mAdapter.setNewData(mSchoolUsers);
        if (mSchoolUsers == null || mSchoolUsers.isEmpty()) {
            mTvNotParticipants.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        } else {
            mTvNotParticipants.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }

        // 第一次才做统计
        if (isFirstSearch) {
            isFirstSearch = false;

            // Only sources 1 and 3 send an analytics point; for any other source nothing is sent,
            // yet the flag is still cleared.
            switch (ParticipantsDataControl.INSTANCE.getSource()) {
                case 1:
                    UmengUtils.umengPoint(getContext(), "teacher_feed_search_user");
                    break;
                case 3:
                    UmengUtils.umengPoint(getContext(), "teacher_student_story_search_student");
                    break;
            }
        }
    }

    //清除碎片已选中数据，包括通知界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearChoosed(EventMessage<Integer> message) {
        if (!"participants.clear.choosed".equals(message.action)) {
            return;
        }
        // Acts only for the student type. It removes the tag views and rebinds the rows;
        // mChoosedUsers itself is not changed here.
        if (TYPE_STUDENT_PARTICIPANTS == message.data) {
            mLlTagsLayout.removeAllViews();
            mLlTagsLayout.invalidate();
            mAdapter.notifyDataSetChanged();
        }
    }

    //获取已选中的数据集合
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosedUsers(EventMessage message) {
        if (!"participants.request.get.choosed.users".equals(message.action)) {
            return;
        }
        // The reply uses a different action from the request, so this subscriber ignores its own
        // answer. The payload is the selection list itself.
        EventBus.getDefault().post(new EventMessage<>("participants.choosed.users", mChoosedUsers));
    }

    /**
     * Reloads the full student list, dropping any search filter. Before the view exists only the
     * list is read; onCreateView loads it into the adapter later.
     */
    public void notifyView() {
        // mAdapter is null until onCreateView has run, so this check keeps the search box from
        // being touched before then. Clearing the text also fires searchTextChanged.
        if (mAdapter != null && StringUtils.isNotEmpty(mEtSearch.getText().toString().trim())) {
            mEtSearch.setText("");
        }
        mSchoolUsers = ParticipantsDataControl.INSTANCE.getStudentList();
        if (mAdapter != null) {
            mAdapter.setNewData(mSchoolUsers);
            mAdapter.notifyDataSetChanged();
            // Forces the list to show even if the last search had hidden it.
            mTvNotParticipants.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        } else if (mRv != null) {
            mAdapter = new TeacherStudentParticipantsSelectAdapter(getActivity(), mSchoolUsers);
            showchooedTagViewLayout();
            mAdapter.bindToRecyclerView(mRv);
        }
    }
}
