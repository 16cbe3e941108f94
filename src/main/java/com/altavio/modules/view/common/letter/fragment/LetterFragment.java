/*
 * Shows one conversation's letters in a reversed list and drives loading through LetterPresenter,
 * which reports back through the ILetterView callbacks implemented here. mLetter holds the merged
 * paging state and mDatas holds the rows the adapter draws. Both are refilled by refreshComplete
 * and extended by loadMoreComplete. maxPosition is the paging cursor: it is emptied on every
 * refresh and set from each page's min_position while more results exist. As rows become visible,
 * their ids are sent to LetterService as read, and mMaxVisibleItemPosition tracks how far
 * reporting has succeeded. EventBus is registered in onCreateView and unregistered in onDestroy.
 */
package com.altavio.modules.view.common.letter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.view.common.letter.adapter.LetterListAdapter;
import com.altavio.modules.view.common.letter.presenter.LetterPresenter;
import com.altavio.modules.view.common.letter.ui.ILetterView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.views.CommonEmptyView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class LetterFragment extends BaseSupportFragment implements SwipyRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.UpFetchListener,BaseQuickAdapter.RequestLoadMoreListener, LetterListAdapter.OnLetterActionListener,ILetterView {
    @BindView(R.id.srl_refresh)
    SwipyRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_list)
    RecyclerView mRecycleView;
    @BindView(R.id.rl_empty)
    CommonEmptyView mEmptyLayout;


    LinearLayoutManager layoutmanager;
    LetterListAdapter mAdapter;
    LetterPresenter mPresenter;

    /**
     * The adapter is handed this same instance as source data, so it is cleared and refilled in
     * place rather than replaced.
     */
    Letter mLetter = new Letter();
    List<Letter.LetterData> mDatas = new ArrayList<>();
    /**
     * An empty cursor asks the presenter for the first page; otherwise it holds the min_position
     * of the last page loaded.
     */
    String maxPosition = "";

    /**
     * Zero means the argument was missing, and the screen closes in onCreateView.
     */
    int mConversationId;

    @Override
    public int getLayout() {
        return R.layout.letter_list_fragment;
    }

    /**
     * The id is stored under "conversation_id", the key onCreateView reads back.
     */
    public static LetterFragment getInstance(int conversationId) {
        LetterFragment fragment = new LetterFragment();
        Bundle args = new Bundle();
        args.putInt("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws every row from the current data without fetching anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage msg){
        if("cache.user.refresh".equals(msg.action)){
            notifyView();
        }
    }

    /**
     * A new letter triggers a reload from the first page with the spinner shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createLetterCompletely(EventMessage msg){
        if("letter.create.completely".equals(msg.action)){
            autoRefresh();
        }
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        mConversationId = getArguments().getInt("conversation_id",0);

        // With no valid conversation, setup stops here and the hosting activity is finished.
        if(mConversationId == 0){
            showToast(getString(R.string.hint_get_data_failure));
            getActivity().finish();
            return;
        }
        // EventBus throws if a subscriber registers twice, so any earlier registration is dropped
        // first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // The presenter and adapter must exist before loadData, which uses both.
        mPresenter = new LetterPresenter(this);
        initRecycleView();
        loadData();
    }

    void initRecycleView(){
        // reversed vertical list, newest letters at the bottom
        layoutmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,true);
        layoutmanager.setStackFromEnd(true);
        layoutmanager.setRecycleChildrenOnDetach(true);
        mRecycleView.setLayoutManager(layoutmanager);
        mRecycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.parseColor("#f1f4f1"))
                .size(DensityUtil.dip2px(getActivity(), 8))
                .build());

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Because position 0 sits at the bottom, pulling from the bottom edge reloads the newest
        // page.
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        ((SimpleItemAnimator) mRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new LetterListAdapter(getActivity(), mDatas);
        mAdapter.setSourceData(mLetter);
        mAdapter.setOnActionListener(this);
        // Fires onLoadMoreRequested when the far end of the list, where older letters sit, is
        // reached.
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.baseColor));
        mRecycleView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                int type = adapter.getItemViewType(position);

                if (type == LetterListAdapter.TYPE_LETTER) {
                    if(LetuUtils.isFastClick()){

                    }
                }
            }
        });
        mRecycleView.setAdapter(mAdapter);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = ((LinearLayoutManager) mRecycleView.getLayoutManager());
                int lastItemPosition = manager.findLastVisibleItemPosition();
                int firstItemPosition = manager.findFirstVisibleItemPosition();

                // The last visible position can be the load-more footer, so it is clamped to the
                // last letter. For example, with 20 letters and the footer at 20 visible, min(20,
                // 19) gives 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setLetterReaded(Math.min(lastItemPosition, mDatas.size() - 1));
                }

                // Any scroll state change hides the copy-selection popup.
                if (mAdapter != null) {
                    mAdapter.dismissCopySelectView();
                }
            }


        });


        // Runs after every layout pass until a read report first succeeds, so the letters visible
        // on first display are reported without any scrolling. The footer count (0 or 1) is
        // subtracted so the footer row is never counted as a letter.
        mRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mInitialed) {
                    return;
                }
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecycleView.getLayoutManager());
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                setLetterReaded(lastItemPosition - mAdapter.getLoadMoreViewCount());
            }
        });

    }

    /**
     * Stays false until a read report succeeds, and is reset on each refresh so the first layout
     * of new data reports again.
     */
    boolean mInitialed = false;
    /**
     * Highest position already reported as read, and the start of the next range to send.
     */
    int mMaxVisibleItemPosition;

    // marks letters from the last reported position up to lastItemPosition as read
    private void setLetterReaded(final int lastItemPosition) {
        // Positions below the mark were already reported. For example, with the mark at 5 and the
        // last visible row at 9, the ids at positions 5 through 9 are sent, and the mark becomes 9
        // on success.
        if (lastItemPosition < mMaxVisibleItemPosition) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        // A position of -1 (nothing visible) or one past the data skips reporting.
        if (lastItemPosition >= 0 && lastItemPosition < mDatas.size()) {
            for (int i = mMaxVisibleItemPosition; i <= lastItemPosition; i++) {
                // Duplicate ids in the range are sent once.
                if (!ids.contains(mDatas.get(i).id)) {
                    ids.add(mDatas.get(i).id);
                }
            }
            if (!ids.isEmpty()) {
                LetterService.THIS.setLetterReaded(ids).subscribe(new DataCallback<ResponseBody>(){
                    @Override
                    public void successful(ResponseBody data, Response response) {
                        // The mark advances only on success, so after a failure the next idle
                        // scroll or layout resends the same range.
                        mInitialed = true;
                        mMaxVisibleItemPosition = lastItemPosition;
                    }

                    @Override
                    public void failed(String msg, Call<ResponseBody> call) {

                    }
                });

            }
        }

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        autoRefresh();
    }

    /**
     * Same as autoRefresh, except that progress is shown as a loading dialog instead of the pull
     * spinner.
     */
    private synchronized void loadData(){
        maxPosition = "";
        mRecycleView.scrollToPosition(0);
        // Load-more stays off while the first page is in flight; stopLoad turns it back on.
        mAdapter.setEnableLoadMore(false);
        showLoadingDialog();
        mPresenter.refreshLetters(mConversationId,maxPosition);
    }

    private synchronized void autoRefresh(){
        maxPosition = "";
        mRecycleView.scrollToPosition(0);
        mAdapter.setEnableLoadMore(false);
        mSwipeRefreshLayout.setRefreshing(true);
        mPresenter.refreshLetters(mConversationId,maxPosition);
    }

    /**
     * Replaces all data and resets read tracking to position 0, so the reloaded rows are reported
     * afresh.
     */
    @Override
    public void refreshComplete(Letter letter) {
        hideEmpty();
        mLetter.clear();
        mLetter.addAll(letter);
        mDatas.clear();
        mDatas.addAll(letter.results);
        mAdapter.setSourceData(mLetter);
        mAdapter.resetCopySelectPosition();
        mMaxVisibleItemPosition = 0;
        mInitialed = false;
        notifyView();
        mRecycleView.scrollToPosition(0);
        // Both branches end the load-more state; only when more pages exist is the cursor
        // advanced, otherwise it stays empty.
        if(!mLetter.has_more_results){
            mAdapter.loadMoreComplete();
        }else{
            mAdapter.loadMoreComplete();
            maxPosition = letter.min_position;
        }
    }

    @Override
    public void loadMoreComplete(Letter letter) {
        mLetter.addAll(letter);
        mDatas.addAll(letter.results);
        mAdapter.setSourceData(mLetter);
        notifyView();
        if(!mLetter.has_more_results){
            mAdapter.loadMoreComplete();
        }else{
            mAdapter.loadMoreComplete();
            maxPosition = letter.min_position;
        }
    }

    /**
     * Clears both collections so the adapter draws nothing behind the empty view.
     */
    @Override
    public void showEmpty() {
        mDatas.clear();
        mLetter.clear();
        notifyView();
        mEmptyLayout.showEmpty(MainApplication.getInstance().getString(R.string.hint_empty_letter),R.mipmap.icon_empty_message);
    }

    @Override
    public void hideEmpty() {
        mEmptyLayout.hide();
        mRecycleView.setVisibility(View.VISIBLE);
    }



    /**
     * Undoes every loading state the load methods set: it closes the dialog, re-enables load-more,
     * stops the spinner and re-enables the swipe that onLoadMoreRequested disables. The null
     * checks cover views that are already unbound.
     */
    @Override
    public void stopLoad() {
        dismissDialog();
        if (mAdapter != null) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.loadMoreComplete();
        }
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }


    @Override
    public void notifyView() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the translation on the row and switches the row to show it.
     */
    @Override
    public void notifyTextTranslate(String translateText, int position) {
        Letter.LetterData letterData = mDatas.get(position);
        if (letterData != null) {
            letterData.translateText = translateText;
            letterData.isTranslateTextVisible = true;
        }
        notifyItemUpdate(position);
    }

    @Override
    public void notifyItemUpdate(int position) {
        mAdapter.notifyItemChanged(position);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A stored translation is reused, so only untranslated text goes to the presenter.
     */
    @Override
    public void onTranslate(Letter.LetterData letterData, int position) {
        if (StringUtils.isNotEmpty(letterData.translateText)) {
            notifyTextTranslate(letterData.translateText, position);
        } else {
            mPresenter.translateText(letterData.text, position);
        }
    }


    /**
     * The translation is kept on the row, so translating again shows it without a new request.
     */
    @Override
    public void onViewOriginal(Letter.LetterData letterData, int position) {
        letterData.isTranslateTextVisible = false;
        notifyItemUpdate(position);
    }

    @Override
    public void onUpFetch() {

    }

    /**
     * Swipe refresh is disabled while an older page loads, so a refresh cannot start alongside it.
     * When nothing is left, the adapter shows its end state and swipe is re-enabled at once.
     */
    @Override
    public void onLoadMoreRequested() {
        if(!mLetter.has_more_results){
            showToast(getString(R.string.letter_not_has_more_data));
            mAdapter.loadMoreEnd();
            mSwipeRefreshLayout.setEnabled(true);
        }else {
            mSwipeRefreshLayout.setEnabled(false);
            mPresenter.loadMoreLetters(mConversationId,maxPosition);
        }
    }

}
