/*
 * Lets a user search students by typed text and open a letter conversation with the student they
 * pick. Each text change either clears the shared result list or sends the lowercased, trimmed
 * text to StudentSearchPresenter. notifySearchResult refills that list and switches between the
 * list and the no-results label. A row click checks that the student has a class, then passes the
 * class and user ids to the presenter's isInGroup. inConversationNext opens the letter list and
 * outConversationNext opens the join screen, both with the conversation and those ids.
 */
package com.altavio.modules.view.common.letter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.StudentSearchResponse;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.letter.adapter.StudentSearchAdapter;
import com.altavio.modules.view.common.letter.presenter.StudentSearchPresenter;
import com.altavio.modules.view.common.letter.ui.IStudentSearchView;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StudentSearchActivity extends BaseHeadActivity implements IStudentSearchView {

    @BindView(R.id.letter_rv_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.letter_et_text)
    EditText mSearchText;

    @BindView(R.id.letter_search_layout)
    LinearLayout mSearchLayout;

    @BindView(R.id.tv_no_results)
    TextView mTvNoResults;

    StudentSearchAdapter mStudentSearchAdapter;

    StudentSearchPresenter mPresenter;

    /**
     * Result list shared with the adapter: notifySearchResult refills it in place and the click
     * handler indexes it by adapter position, so the list object is never replaced.
     */
    List<StudentSearchResponse> mStudentSearchResponses = new ArrayList<>();

    public StudentSearchActivity() {
        // Built in the constructor, so the adapter already holds mStudentSearchResponses when
        // onCreateView binds it to the RecyclerView.
        mStudentSearchAdapter = new StudentSearchAdapter(mStudentSearchResponses);
    }

    @OnClick(R.id.letter_cancel_text)
    void cancelText() {
        finish();
    }

    @OnTextChanged(value = R.id.letter_et_text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void searchTextChanged(Editable editable) {
        // An empty box clears the results locally and never calls the presenter.
        if (StringUtils.isEmpty(editable.toString())) {
            mStudentSearchResponses.clear();
            mStudentSearchAdapter.notifyDataSetChanged();
        } else {
            StatisticHelper.Companion.getInstance().statisticCountEvent(this, "chatsearch_click");
            // The query is lowercased and then trimmed, so "  Li " is sent as "li".
            mPresenter.search(editable.toString().toLowerCase().trim());
        }
        // Applied to the edited text in both branches, after its content has been read for the
        // query.
        SpannableUtils.removeSpanStyle(editable);
    }

    @Override
    public int getLayout() {
        return R.layout.letter_student_search_layout;
    }

    @Override
    public int getHeadTitle() {
        // Zero is returned instead of a title string resource id.
        return 0;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        // The navigation icon is cleared, so this screen is left through the cancel text, which
        // calls finish.
        toolbar.setNavigationIcon(null);
        mPresenter = new StudentSearchPresenter(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(2)
                .color(Color.parseColor("#CCCCCC"))
                .build());
        mStudentSearchAdapter.bindToRecyclerView(mRecyclerView);
        mStudentSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StudentSearchResponse studentSearchResponse = mStudentSearchResponses.get(position);
                // A student with no class cannot go on, because the group check below needs
                // orgClass.id; the toast asks for the student to be assigned to a class first.
                if (studentSearchResponse.orgClass == null) {
                    showRealToast("该学生还未加入班组，请先将学生分班");
                    return;
                }
                mPresenter.isInGroup(studentSearchResponse.orgClass.id, studentSearchResponse.user.id);
            }
        });

        mSearchText.requestFocus();
    }


    @Override
    public void inConversationNext(ConversationDetail conversationDetail, int classId, int userId) {
        User user = OrgCache.THIS.getUserCacheById(userId);
        OrgClass orgClass = OrgCache.THIS.getClassById(classId);
        // Display name: empty if OrgCache has no such user, the child name alone if the class is
        // not found, otherwise the child name and class name filled into
        // conversation_student_name_format.
        String name = user == null ? "" : orgClass == null ? user.getChildName() : String.format(getString(R.string.conversation_student_name_format), user.getChildName(), orgClass.name);
        // 直接进入会话框
        LetterListActivity.openLetterListAcitivity(this, name, conversationDetail.id, conversationDetail.is_active);
    }

    @Override
    public void outConversationNext(ConversationDetail conversationDetail, int classId, int userId) {
        // Opens the join screen with the user id, class id and conversation id instead of the
        // letter list.
        startActivity(ConversationJoinActivity.getConversationJoinActivityIntent(this, userId, classId, conversationDetail.id));
    }

    @Override
    public void notifySearchResult(List<StudentSearchResponse> studentSearchResponse) {
        mStudentSearchResponses.clear();
        mStudentSearchResponses.addAll(studentSearchResponse);
        // Shows the list by default, then swaps to the no-results label when the new results are
        // empty; an empty response hides the RecyclerView.
        mTvNoResults.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mStudentSearchResponses.size() == 0) {
            mTvNoResults.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mStudentSearchAdapter.notifyDataSetChanged();
    }
}
