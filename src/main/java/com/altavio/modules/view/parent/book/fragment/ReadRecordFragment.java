/*
 * Shows a paged timeline of read-record notes for the user ids passed in the fragment arguments,
 * with pull-to-refresh, load more, ratings, comments, translation and note actions. autoRefresh
 * and onLoadMore ask StoryPresenter to fetch data, and the presenter reports back through the
 * IStoryView callbacks. Those callbacks copy the results into mStory and into mNotes, the list
 * handed to the adapter, keep the two lists index-aligned, and repaint. EventBus messages trigger
 * a reload, a single-note replacement or a re-sort. onCreateView must build the presenter, story
 * and adapter before loadData or any callback runs, because those use them without checks.
 */
package com.altavio.modules.view.parent.book.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.activity.CommentActivity;
import com.altavio.modules.view.parent.story.adapter.StoryAdapter;
import com.altavio.modules.view.parent.story.listener.OnStoryActionListener;
import com.altavio.modules.view.parent.story.presenter.StoryPresenter;
import com.altavio.modules.view.parent.story.ui.IStoryView;
import com.altavio.modules.view.parent.story.ui.NoteActionDialog;
import com.altavio.modules.view.parent.story.ui.StoryEmptyView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.StringUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.EndOffsetItemDecoration;
import com.altavio.views.StartOffsetItemDecoration;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadRecordFragment extends BaseLoadDataSupportFragment implements IStoryView, OnStoryActionListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener {

    @BindView(R.id.story_srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.story_lv_list)
    RecyclerView mStoryRecyclerView;
    @BindView(R.id.story_rl_empty)
    StoryEmptyView mEmptyLayout;

    @BindView(R.id.common_empty_view)
    CommonEmptyView mCommonEmptyView;

    StoryPresenter mStoryPresenter;

    /**
     * Holds the loaded notes in behaviors, plus the geo and tag lookups that onActions reads.
     * Refresh clears and refills this object rather than replacing it.
     */
    Story mStory;
    StoryAdapter mStoryAdapter;
    LinearLayoutManager mLayoutManager;

    /**
     * User ids whose records are loaded. They are filled from the arguments in initData and sent
     * with every refresh and load-more request.
     */
    ArrayList<Integer> mCollectors = new ArrayList<>();

    /**
     * Paging cursor. It is set from a response's min_position whenever more results exist, and it
     * is sent with the next load-more request.
     */
    String mMaxPosition;

    /**
     * The list handed to the adapter. It is re-copied from mStory.behaviors after each load, so
     * one index names the same note in both lists.
     */
    List<Note> mNotes = new ArrayList<>();

    /*为 true 时空白页不显示提示文字 */
    boolean isConsiderParentMainDisplayChild = false;

    /**
     * Any opening of the drawer closes an open copy-selection popup. The null check covers events
     * that arrive before the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void indexDrawerOpened(EventMessage eventMessage) {
        if ("index.drawer.on.opened".equals(eventMessage.action)) {
            if (mStoryAdapter != null) {
                mStoryAdapter.dismissCopySelectView();
            }
        }
    }

    /**
     * 用户缓存信息刷新处理
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action)) {
            // Sorting can move notes, so the whole list is redrawn rather than a single row.
            mStory.sortBehaviors();
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noteUpdate(EventMessage<Note> eventMessage) {
        if ("websocket.note.update".equals(eventMessage.action)) {
            Note note = eventMessage.data;
            // A note not in the story is ignored. The same index is written in both lists before
            // sorting.
            int position = mStory.getNotePositionById(note.id);
            if (position == -1) {
                return;
            }

            mStory.behaviors.set(position, note);
            mNotes.set(position, note);
            mStory.sortBehaviors();

            // Clears the empty page in case it was showing before this note arrived.
            hideEmptyStory();
            notifyItemUpdate(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadRecordAdd(EventMessage eventMessage) {
        // A successful read-record add anywhere in the app reloads this timeline from the top.
        if ("book.readrecord.add.success".equals(eventMessage.action)) {
            autoRefresh();
        }
    }

    /**
     * The "collectors" key must match the read in initData.
     */
    public static ReadRecordFragment getInstance(ArrayList<Integer> childs) {
        ReadRecordFragment fragment = new ReadRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("collectors", childs);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 根据单个用户 id 创建
     */
    public static ReadRecordFragment getInstance(int userId) {
        // A single id is wrapped in a one-element list, so initData reads both factory forms the
        // same way.
        ReadRecordFragment fragment = new ReadRecordFragment();
        Bundle bundle = new Bundle();
        ArrayList<Integer> childs = new ArrayList<>();
        childs.add(userId);
        bundle.putIntegerArrayList("collectors", childs);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fluent setter, used with getInstance. When true, showEmptyStory passes an empty hint string
     * instead of the "no read record" text.
     */
    public ReadRecordFragment considerParentMainDisplayChild(boolean condiser) {
        this.isConsiderParentMainDisplayChild = condiser;
        return this;
    }

    private void initData() {
        // 点赞／评论／删除／获取更多列表等动作
        mStoryPresenter = new StoryPresenter(this, null);


        // 获取当前要显示的孩子列表
        if (mCollectors == null || mCollectors.isEmpty()) {
            // Arguments are read only when no ids are set yet. They must exist, which the
            // getInstance factories ensure; otherwise getArguments returns null and this call
            // throws.
            mCollectors = getArguments().getIntegerArrayList("collectors");
        }
    }

    /**
     * 初始化列表布局
     */
    private void initStoryRecyclerView() {
        // 设置layoutmanager
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setRecycleChildrenOnDetach(true);
        mStoryRecyclerView.setLayoutManager(mLayoutManager);

        // 设置间隔
        mStoryRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(getActivity(), 8))
                .build());
        // Offsets are given in dp and converted to pixels for the screen density. The list gets no
        // extra start space and 56dp after its last item.
        mStoryRecyclerView.addItemDecoration(new StartOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 0)));
        mStoryRecyclerView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));

        // 关闭条目变更动画
        ((SimpleItemAnimator) mStoryRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // 设置adapter

        mStory = new Story();
        mStoryAdapter = new StoryAdapter(getActivity(), mNotes);
        mStoryAdapter.setSource(mStory);
        mStoryAdapter.setDetailModel(false);
        mStoryAdapter.setOnActionListener(this);

        mStoryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        }, mStoryRecyclerView);
        // Load-more starts disabled. The completion callbacks enable it only when has_more_results
        // is true, so no page request goes out before mMaxPosition has been set.
        mStoryAdapter.setEnableLoadMore(false);

        // Any change of scroll state closes the copy-selection popup so it does not stay over rows
        // that have moved.
        mStoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (ReadRecordFragment.this.mStoryAdapter != null) {
                    ReadRecordFragment.this.mStoryAdapter.dismissCopySelectView();
                }
            }
        });

        mStoryRecyclerView.setAdapter(mStoryAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                autoRefresh();
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.baseColor));
    }

    /**
     * Scrolls to the top, shows the spinner and asks the presenter for the first page again. The
     * answer comes back through refreshComplete or showEmptyStory. Each step is null-checked
     * because events and loadData can call this before the view has been built.
     */
    private synchronized void autoRefresh() {
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        if (mStoryPresenter != null) {
            mStoryPresenter.refreshParentReadRecord(getActivity(), mCollectors);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.readrecord_timeline_layout;
    }

    @Override
    public void onCreateView(View container, Bundle bundle) {
        // Unregistering first keeps a recreated view from registering the same subscriber twice,
        // which EventBus rejects with an exception.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        initData();
        initStoryRecyclerView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void refreshComplete(Story data) {
        // Stops both the pull spinner and the adapter's load-more indicator before the data
        // changes.
        stopLoad();

        // The story is replaced in place. An empty result goes to showEmptyStory, which also
        // clears mNotes.
        mStory.clear();
        mStory.addAll(data);

        if (mStory.behaviors == null || mStory.behaviors.size() == 0) {
            showEmptyStory();
        } else {
            hideEmptyStory();

            mNotes.clear();
            mNotes.addAll(mStory.behaviors);

            mStoryAdapter.setSource(mStory);
            mStoryAdapter.resetCopySelectPosition();
            // Old footers are removed so at most one end-of-list footer exists after the rebuild.
            mStoryAdapter.removeAllFooterView();

            // With no further pages, load-more is turned off and an end-of-list footer is shown.
            // Otherwise the response's min_position becomes the cursor for the next onLoadMore.
            if (!mStory.has_more_results) {
                mStoryAdapter.setEnableLoadMore(false);

                if(mStory.behaviors.size()>0) {
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.story_adapter_footer, null);
                    mStoryAdapter.addFooterView(footerView);
                }
            } else {
                mStoryAdapter.setEnableLoadMore(true);
                mMaxPosition = data.min_position;
            }
            notifyView();

            // Scrolls to the top 300 ms after the repaint requested above. The Handler binds to
            // the calling thread's looper, so this callback must run on a thread that has one,
            // such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 滚动到顶
                    mStoryRecyclerView.scrollToPosition(0);
                }
            }, 300);
        }
    }

    @Override
    public void loadMoreComplete(Story data) {
        // Appends the next page and re-sorts it, then re-copies everything into mNotes so the
        // adapter list stays aligned with behaviors.
        mStory.addAll(data);
        mStory.sortBehaviors();

        mNotes.clear();
        mNotes.addAll(mStory.behaviors);

        mStoryAdapter.setSource(mStory);
        notifyView();

        if (!mStory.has_more_results) {
            mStoryAdapter.setEnableLoadMore(false);

            // Unlike refreshComplete, the footer is added here without a size check, after
            // clearing nothing, so repeated final pages would stack footers only if this branch
            // ran twice.
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.story_adapter_footer, null);
            mStoryAdapter.addFooterView(footerView);
        }
        else {
            mStoryAdapter.setEnableLoadMore(true);
            mMaxPosition = data.min_position;
        }
    }

    @Override
    public void showEmptyStory() {
        // Both lists are cleared together and the adapter is redrawn empty before the common empty
        // view appears. getActivity is checked because getResources needs an attached fragment.
        mNotes.clear();
        mStory.clear();
        mStoryAdapter.setSource(mStory);
        mStoryAdapter.removeAllFooterView();

        notifyView();

        mEmptyLayout.hide();

        if (getActivity() != null) {

            if (isConsiderParentMainDisplayChild) {
                mCommonEmptyView.showEmpty("", R.mipmap.bg_empty_story);
            } else {
                mCommonEmptyView.showEmpty(getResources().getString(R.string.hint_none_read_record), R.mipmap.bg_empty_story);
            }
        }
    }

    @Override
    public void showEmptySchool() {
        //no thing need to handle
    }

    @Override
    public void hideEmptySchool() {
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> data) {
    }

    @Override
    public void hideEmptyStory() {
        mStoryRecyclerView.setVisibility(View.VISIBLE);

        mEmptyLayout.hide();

        mCommonEmptyView.hide();
    }

    @Override
    public void showEmptyChildren() {
        // Hides the list entirely but shows no empty view in its place.
        mStoryRecyclerView.setVisibility(View.GONE);

        mCommonEmptyView.hide();
    }

    @Override
    public void stopLoad() {
        mSwipeRefreshLayout.setRefreshing(false);
        mStoryAdapter.loadMoreComplete();
    }

    @Override
    public void notifyRating(int noteId, int position, Rating rating, boolean isCreate) {
        // The position must be a valid index into behaviors. Creating a rating adds 1 to the count
        // and appends the rating, creating the results list first if it is null. Removing a rating
        // subtracts 1 and drops only the first rating made by the current user; for example, a
        // count of 3 that includes my rating becomes 2 with my entry removed. Removal needs an
        // existing results list.
        Note note = mStory.behaviors.get(position);

        if (isCreate) {
            note.ratings.count += 1;
            if (note.ratings.results == null) {
                note.ratings.results = new ArrayList<>();
            }

            note.ratings.results.add(rating);
        } else {
            User user = OrgCache.THIS.getMyProfile();
            note.ratings.count -= 1;

            Iterator<Rating> iterator = note.ratings.results.iterator();
            while (iterator.hasNext()) {
                Rating item = iterator.next();
                if (item.created_by == user.id) {
                    iterator.remove();
                    break;
                }
            }
            // The same note object is stored back, and only its row is redrawn.
            mStory.behaviors.set(position, note);
            notifyItemUpdate(position);
            return;
        }

        mStory.behaviors.set(position, note);
        notifyItemUpdate(position);
    }

    @Override
    public void notifyComment(int noteId, int position, Comment comment) {
        Note note = mStory.behaviors.get(position);
        // Adds 1 to the count and appends the comment, creating the results list first if it is
        // null.
        note.comments.count += 1;
        if (note.comments.results == null) {
            note.comments.results = new ArrayList<>();
        }
        note.comments.results.add(comment);

        mStory.behaviors.set(position, note);
        notifyItemUpdate(position);
    }

    @Override
    public void notifyView() {
        mStoryAdapter.notifyDataAll();
    }

    @Override
    public void notifyItemUpdate(int position) {
        mStoryAdapter.notifyItemChange(position);
    }

    /**
     * The whole list is redrawn because notifyDeleteNote re-sorts before calling this, so rows
     * other than the removed one may also have moved.
     */
    @Override
    public void notifyItemDeleted(final int position) {
        mStoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDeleteNote(int position) {
        // The same index is removed from both lists to keep them aligned. Removing the last note
        // switches to the empty page.
        mStory.behaviors.remove(position);
        mNotes.remove(position);

        mStory.sortBehaviors();
        mStoryAdapter.setSource(mStory);
        notifyItemDeleted(position);

        // 如列表为空，则要显示空白页
        if (mStory.behaviors.size() == 0) {
            showEmptyStory();
        }
    }

    @Override
    public void notifyDeleteComment(int noteIndex, int commentIndex) {
        Note note = mStory.behaviors.get(noteIndex);
        // Subtracts 1 from the count and removes the comment at commentIndex, which must be a
        // valid index in an existing results list.
        note.comments.count -= 1;
        note.comments.results.remove(commentIndex);

        mStory.behaviors.set(noteIndex, note);
        notifyItemUpdate(noteIndex);
    }

    @Override
    public void notifyTextTranslate(String content, int position) {
        Note note = mStory.behaviors.get(position);

        if (note != null) {
            // The translation is cached on the note and marked visible. onViewOriginal only clears
            // the flag, so the cached text can be shown again without a new request.
            note.translate_text = content;
            note.isTranslateTextVisible = true;
        }

        notifyItemUpdate(position);
    }

    @Override
    public void showCommentAction(final Note note, final int notePosition,
                                  final Comment comment, final int commentPosition) {
        User me = OrgCache.THIS.getMyProfile();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // Ownership is decided by comparing user ids. Your own comment offers only delete, and
        // anyone else's offers only reply, which opens CommentActivity with the reply id.
        if (comment.created_by == me.id) {
            builder.items(getString(R.string.delete));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    mStoryPresenter.deleteComment(notePosition, commentPosition, comment.id);
                }
            });
            builder.show();
        } else {
            builder.items(getString(R.string.reply));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("note_id", note.id);
                    intent.putExtra("note_position", notePosition);
                    intent.putExtra("reply_comment_id", comment.id);

                    // Request COMMENT_TEXT is handled in onActivityResult, which reads back the note and
                    // reply extras put here.
                    startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onRating(Note note, int position, boolean isCreate) {
        mStoryPresenter.ratingSubmit(isCreate, note, position);
    }

    @Override
    public void onComment(Note note, int position) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("note_id", note.id);
        intent.putExtra("note_position", position);

        // No reply_comment_id is put here, so onActivityResult reads the default 0 for a plain
        // comment.
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
    }

    @Override
    public void onActions(Note note, int position) {
        NoteActionDialog.NoteActionBuilder builder = new NoteActionDialog.NoteActionBuilder(getActivity());
        builder.setNote(note);
        builder.setPosition(position);
        builder.setStoryPresenter(mStoryPresenter);

        // The geo and tags are looked up by id in the story. An id that is absent puts null into
        // the builder or the tag list.
        builder.setGeo(mStory.geos.get(note.geo_id));
        builder.setStory(mStory);

        ArrayList<Tag> tags = new ArrayList<>();
        for (Integer tagId : note.tags) {
            tags.add(mStory.tags.get(tagId));
        }
        builder.setTags(tags);
        builder.build().show();
    }

    @Override
    public void onCommentActions(Note note, int notePosition, Comment comment, int commentPosition) {
        showCommentAction(note, notePosition, comment, commentPosition);
    }

    @Override
    public void onTranslate(Note note, int position) {
        // A cached translation is reused without calling the presenter again.
        if (StringUtils.isNotEmpty(note.translate_text)) {
            notifyTextTranslate(note.translate_text, position);
        } else {
            mStoryPresenter.translateText(note.text, position);
        }
    }

    @Override
    public void onViewOriginal(Note note, int position) {
        note.isTranslateTextVisible = false;
        notifyItemUpdate(position);
    }

    @Override
    public void onRefresh() {
        autoRefresh();
    }

    @Override
    public void onLoadMore() {
        // Sends the cursor saved from the last page that reported more results.
        mStoryPresenter.loadMoreParentReadRecord(getActivity(), mMaxPosition, mCollectors);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case C.RequestCode.COMMENT_TEXT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Missing extras default to 0. A reply_comment_id of 0 means a plain
                        // comment, as sent by onComment.
                        int noteId = data.getIntExtra("note_id", 0);
                        int notePosition = data.getIntExtra("note_position", 0);
                        String text = data.getStringExtra("text");

                        int replyCommentId = data.getIntExtra("reply_comment_id", 0);

                        mStoryPresenter.commentSubmit(noteId, notePosition, text, replyCommentId);
                    }
                }
                break;
        }
    }

    @Override
    public void loadData() {
        // The first load takes the same path as a pull-to-refresh.
        autoRefresh();
    }
}
