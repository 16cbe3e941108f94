package com.altavio.modules.view.common.letter.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.redpoint.LetterSetReadedEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.model.LetterModel;
import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.common.letter.activity.StudentSearchActivity;
import com.altavio.modules.view.common.letter.adapter.ConversationListAdapter;
import com.altavio.modules.view.common.letter.presenter.ConversationPresenter;
import com.altavio.modules.view.common.letter.ui.IConversationView;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.EndOffsetItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

@Deprecated
public class ConversationFragment extends BaseLoadDataSupportFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, IConversationView, EmptySchoolView.OnEmptySchoolRefreshListener {

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_list)
    RecyclerView mRecycleView;
    @BindView(R.id.rl_empty)
    CommonEmptyView mEmptyLayout;
    @BindView(R.id.empty_school)
    EmptySchoolView mEmptySchoolView;
    @BindView(R.id.btn_search)
    TextView mBtnSearch;

    ConversationListAdapter mAdapter;
    List<Conversation.ConversationData> mDatas = new ArrayList<>();

    int mCurrentPage = 1;
    ConversationPresenter mPresenter;
    private int mStudentId;
    private int mSchoolId;

    public static ConversationFragment getInstance(boolean isShowSearchBar, int studentId, int schoolId) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_search", isShowSearchBar);
        bundle.putInt("student_id", studentId);
        bundle.putInt("school_id", schoolId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ConversationFragment getInstance(boolean isShowSearchBar, int schoolId) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_search", isShowSearchBar);
        bundle.putInt("school_id", schoolId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.conversation_list_fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage message) {
        if ("cache.user.refresh".equals(message.action)) {
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void classCacheRefresh(EventMessage message) {
        if ("cache.class.refresh".equals(message.action)) {
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitConversation(EventMessage message) {
        if ("conversation.quit.success".equals(message.action)) {
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createLetterCompletely(EventMessage message) {
        if ("letter.create.completely".equals(message.action)) {
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateLetterError(EventMessage message) {
        if ("letter.create.error".equals(message.action)) {
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLetterReaded(LetterSetReadedEvent event) {
        if (event != null && event.data != 0 && mDatas != null && !mDatas.isEmpty() && mAdapter != null) {
            int position = -1;
            int i = 0;
            while (i < mDatas.size()) {
                if (event.data == mDatas.get(i).id) {
                    position = i;
                    break;
                }
                i++;
            }

            if (position != -1) {
                int finalPosition = position;
                LetterService.THIS.getUnReadCountByConversationId(event.data).observeOn(AndroidSchedulers.mainThread()).subscribe(new DataCallback<LetterModel.UnreadLetterCount>() {
                    @Override
                    public void successful(LetterModel.UnreadLetterCount data, Response response) {
                        mAdapter.setUnReadCount(finalPosition, data.unread_count);
                    }

                    @Override
                    public void failed(String error, Call<LetterModel.UnreadLetterCount> call) {
                    }
                });
            }
        }
    }

    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        mStudentId = getArguments().getInt("student_id", 0);
        mSchoolId = getArguments().getInt("school_id", 0);

        boolean isShowSearchBar = getArguments().getBoolean("show_search");
        if (!isShowSearchBar) {
            mBtnSearch.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }

        mPresenter = new ConversationPresenter(this);
        mEmptySchoolView.setListener(this);
        initRecycleView();
    }


    @OnClick(R.id.btn_search)
    void searchConversation() {
        if (LetuUtils.isFastClick()) {
            return;
        }
        startActivity(new Intent(getActivity(), StudentSearchActivity.class));
    }

    void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        mRecycleView.setLayoutManager(layoutManager);
        int space = DensityUtil.dip2px(getActivity(), 8.0F);
        mRecycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.TRANSPARENT)
                .size(space)
                .build());
        space = DensityUtil.dip2px(getActivity(), 56.0F);
        mRecycleView.addItemDecoration(new EndOffsetItemDecoration(space));

        mSwipeRefreshLayout.setOnRefreshListener(this);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycleView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        mAdapter = new ConversationListAdapter(getActivity(), mDatas);
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));

        mRecycleView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // view type 1 is a conversation item
                if (adapter.getItemViewType(position) == ConversationListAdapter.TYPE_CONVERSATION) {
                    if (LetuUtils.isFastClick()) {
                        return;
                    }
                    LetterListActivity.openLetterListAcitivity(getActivity(),
                            mAdapter.getStudentName(position), mDatas.get(position).id, mDatas.get(position).is_active);
                }
            }
        });
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        autoRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        mPresenter.loadMoreMineConversations(mSchoolId, mCurrentPage + 1,
                LetuUtils.isCurrentBuildRoleTeacher(), mStudentId);
    }

    @Override
    public void loadData() {
        setForceLoad(true);
        autoRefresh();
    }

    private synchronized void autoRefresh() {
        mCurrentPage = 1;
        if (mRecycleView != null) {
            mRecycleView.scrollToPosition(0);
        }
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(true);
        mPresenter.refreshMineConversations(mSchoolId, mCurrentPage,
                LetuUtils.isCurrentBuildRoleTeacher(), mStudentId);
    }

    @Override
    public void refreshComplete(Conversation data) {
        mCurrentPage = 1;
        hideEmpty();
        mDatas.clear();
        mDatas.addAll(data.results);
        notifyView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecycleView.scrollToPosition(0);
            }
        }, 300);
        if (data.count < C.Page.PAGE_SIZE) { // 数据总量不足一页时，禁用loadMore
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void loadMoreComplete(Conversation data) {
        mDatas.addAll(data.results);
        notifyView();
        if ((mCurrentPage + 1) * C.Page.PAGE_SIZE >= data.count) { // 当已获取数据量>=数据总量时，禁用loadMore
            mAdapter.loadMoreEnd();
        }
        mCurrentPage++;
    }

    @Override
    public void showEmpty() {
        mDatas.clear();
        notifyView();
        mEmptySchoolView.hide();
        mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        if (UserCache.THIS.currentRoleIsTeacher()) {
            mEmptyLayout.showEmpty(MainApplication.getInstance().getString(R.string.hint_empty_conversation_teacher), R.mipmap.icon_empty_bulletin);
        } else {
            mEmptyLayout.showEmpty(MainApplication.getInstance().getString(R.string.hint_empty_campus_conversation_parent), R.mipmap.icon_empty_bulletin);
        }
    }

    @Override
    public void hideEmpty() {
        mEmptyLayout.hide();
        mEmptySchoolView.hide();
        mRecycleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptySchool() {
        if (mRecycleView != null) {
            mRecycleView.setVisibility(View.GONE);
        }
        mEmptyLayout.hide();
        mEmptySchoolView.show();
    }


    @Override
    public void hideEmptySchool() {
        mRecycleView.setVisibility(View.VISIBLE);
        mEmptySchoolView.hide();
        mEmptyLayout.hide();
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
        if (mRecycleView != null) {
            mRecycleView.setVisibility(View.GONE);
        }
        mEmptyLayout.hide();
        mEmptySchoolView.showWithApprovalHint();
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {
        if (schoolPagingResponse != null && schoolPagingResponse.count > 0) {
            School school = schoolPagingResponse.results.get(0);

            LetuUtils.switchAppRole(getActivity(), LetuUtils.getCurrentBuildRole(), school.id);
            getActivity().finish();
        }
    }

    @Override
    public void stopLoad() {
        if (mAdapter != null) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.loadMoreComplete();
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void notifyView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmptySchoolRefresh() {
        mPresenter.emptySchoolRefresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
