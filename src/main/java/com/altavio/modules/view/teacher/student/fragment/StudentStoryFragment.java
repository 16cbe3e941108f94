/*
 * Shows a paged feed of notes for one or more students, a class or the whole current school, with
 * comments, ratings, translation and note actions. The filter state (mCollectors, mClassId,
 * mSchoolId, mParentOnly) is shared: each EventBus handler changes it and calls autoRefresh, and
 * StoryPresenter receives it for the first page and for later pages. Loaded data lives in mStory,
 * and its behaviors list is copied into mNotes, the list given to the adapter. onCreateView must
 * run first: it registers for events, builds the presenter and list, starts the first refresh and
 * binds the WebSocket service, and onDestroy undoes the registration and binding.
 */
package com.altavio.modules.view.teacher.student.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.activity.CommentActivity;
import com.altavio.modules.view.parent.story.listener.OnStoryActionListener;
import com.altavio.modules.view.parent.story.presenter.StoryPresenter;
import com.altavio.modules.view.parent.story.ui.IStoryView;
import com.altavio.modules.view.parent.story.ui.NoteActionDialog;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.student.adapter.StoryStudentAdapter;
import com.altavio.service.websocket.WebSocketBinder;
import com.altavio.service.websocket.WebSocketService;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.EndOffsetItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学生的推文Fragment，用于展示学生的推文流
 */
public class StudentStoryFragment extends BaseSupportFragment implements IStoryView, OnStoryActionListener,
        EmptySchoolView.OnEmptySchoolRefreshListener {
    /**
     * Assigned by StudentStoryFragment_ViewBinding from the inflated layout; all four fields are
     * set back to null on unbind.
     */
    @BindView(R.id.story_srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.story_lv_list)
    RecyclerView mStoryRecyclerView;

    @BindView(R.id.common_empty_view)
    CommonEmptyView mEmptyLayout;

    @BindView(R.id.empty_school)
    EmptySchoolView mEmptySchoolView;

    /**
     * Created in initData with this fragment as its view, so it exists only after onCreateView has
     * started.
     */
    StoryPresenter mStoryPresenter;
    StoryStudentAdapter mStoryAdapter;
    /**
     * Holds the merged result of every loaded page; the positions passed to the notify methods
     * index into its behaviors list.
     */
    Story mStory;
    /**
     * Student ids used as the feed filter: one id after a student is chosen, and empty after a
     * class or "all" is chosen.
     */
    ArrayList<Integer> mCollectors = new ArrayList<>();
    /**
     * Refilled in place with clear and addAll rather than replaced, so it stays the same object
     * that was handed to the adapter's constructor.
     */
    List<Note> mNotes = new ArrayList<>();
    /**
     * Paging cursor for load-more, taken from the last page's min_position while the server
     * reports more results.
     */
    String mMaxPosition;//分页加载的位置标记

    int mParentOnly = 1; // 是否仅家长可见,1为仅家长可见，0为否
    /**
     * The choose handlers set exactly one of these two: choosing a class nulls mSchoolId, and
     * choosing a student or "all" nulls mClassId.
     */
    Integer mClassId = null;  //班级的id
    Integer mSchoolId = null; //学校的id

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void schoolMemberRefresh(EventMessage eventMessage) {
        if ("school.members.refresh".equals(eventMessage.action)) {
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action)) {
            // Re-sorts before redrawing, since a change in cached users can change the order of
            // behaviors.
            mStory.sortBehaviors();
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noteUpdate(EventMessage<Note> eventMessage) {
        if ("websocket.note.update".equals(eventMessage.action)) {
            Note newNote = eventMessage.data;
            int position = mStory.getNotePositionById(newNote.id);
            // -1 means the updated note is not in the loaded feed, so the push is ignored.
            if (position == -1) {
                return;
            }
            // Swaps the pushed note in at its old index, then re-sorts the whole list.
            mStory.behaviors.set(position, newNote);
            mStory.sortBehaviors();
            hideEmptyStory();
            notifyItemUpdate(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseParentOnly(EventMessage<Boolean> eventMessage) {
        if ("story.student.toggle.only.parent".equals(eventMessage.action)) {
            boolean enable = eventMessage.data;
            // Maps the boolean to the 1/0 flag sent to the presenter; for example true gives 1 and
            // shows the parent-only loading text, and stopLoad later dismisses that dialog.
            mParentOnly = enable ? 1 : 0;
            showLoadingDialog(mParentOnly == 1 ? getString(R.string.action_parent_only) : getString(R.string.action_cancel_parent_only));
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseStudents(EventMessage<User> eventMessage) {
        if ("story.choose.student".equals(eventMessage.action)) {

            // A single chosen student narrows the feed to one collector id within the current
            // school, with no class.
            mCollectors.clear();
            mCollectors.add(eventMessage.data.id);

            mSchoolId = UserCache.THIS.getCurrentSchoolId();
            mClassId = null;
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseClass(EventMessage<OrgClass> eventMessage) {
        if ("story.choose.class".equals(eventMessage.action)) {

            // Choosing a class drops all student ids and the school, so the request is scoped by
            // class id alone.
            mCollectors.clear();
            mClassId = eventMessage.data.id;
            mSchoolId = null;
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseAll(EventMessage eventMessage) {
        if ("story.choose.all".equals(eventMessage.action)) {
            // "All" means no student ids, the current school and no class.
            mCollectors.clear();

            mSchoolId = UserCache.THIS.getCurrentSchoolId();
            mClassId = null;
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void emptySchool(EventMessage eventMessage) {
        if ("school.switch.empty".equals(eventMessage.action)) {
            showEmptySchool();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void classCacheRefresh(EventMessage eventMessage) {
        if ("cache.class.refresh".equals(eventMessage.action)) {
            notifyView();
        }
    }

    /**
     * Stores the collector ids and school id as arguments; initData reads them back when the view
     * is created.
     */
    public static StudentStoryFragment getInstance(ArrayList<Integer> collectors, int schoolId) {
        StudentStoryFragment fragment = new StudentStoryFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("collectors", collectors);
        args.putInt("school_id", schoolId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single-student variant: the id is wrapped in a one-element list under the same "collectors"
     * key.
     */
    public static StudentStoryFragment getInstance(int studentId, int schoolId) {
        StudentStoryFragment fragment = new StudentStoryFragment();
        Bundle args = new Bundle();
        ArrayList<Integer> collectors = new ArrayList<>();
        collectors.add(studentId);
        args.putIntegerArrayList("collectors", collectors);

        args.putInt("school_id", schoolId);
        fragment.setArguments(args);
        return fragment;
    }


    private void initData() {
        mStoryPresenter = new StoryPresenter(this, null);

        // Collectors already set on the field are kept, and the arguments are used only when the
        // list is null or empty; the school id, by contrast, is always overwritten from the
        // arguments, and Bundle.getInt gives 0 when the key is absent.
        if (mCollectors == null || mCollectors.isEmpty()) {
            mCollectors = getArguments().getIntegerArrayList("collectors");
        }

        mSchoolId = getArguments().getInt("school_id");
    }

    /**
     * 初始化推文列表
     */
    private void initStoryRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        mStoryRecyclerView.setLayoutManager(layoutManager);


        // A transparent 8dp divider only adds spacing between cards.
        mStoryRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(0x00000000)
                .size(DensityUtil.dip2px(getActivity(), 8))
                .build());

        mStoryRecyclerView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));

        ((SimpleItemAnimator) mStoryRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // mStory and the adapter are created here, so every event handler and callback that
        // touches them depends on this step having run.
        mStory = new Story();
        mStoryAdapter = new StoryStudentAdapter(getActivity(), mNotes);
        mStoryAdapter.setSource(mStory);
        mStoryAdapter.setDetailModel(false);
        mStoryAdapter.setOnActionListener(this);
        // Later pages use the same filters as the refresh plus the cursor in mMaxPosition.
        mStoryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mStoryPresenter.loadMoreStudentStories(getActivity(), mCollectors, mMaxPosition, mParentOnly, mSchoolId, mClassId);
            }
        });

        // Any change in scroll state closes the copy-selection popup so it does not stay over
        // moved items.
        mStoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mStoryAdapter != null) {
                    mStoryAdapter.dismissCopySelectView();
                }
            }
        });
        mStoryRecyclerView.setAdapter(mStoryAdapter);

        // Pull-to-refresh goes through autoRefresh and reloads from the first page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                autoRefresh();
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.baseColor));
    }

    /**
     * Scrolls to the top, shows the spinner and requests the first page with the current filters;
     * stopLoad later hides the spinner.
     */
    private synchronized void autoRefresh() {
        mStoryRecyclerView.scrollToPosition(0);
        mSwipeRefreshLayout.setRefreshing(true);
        mStoryPresenter.refreshStudentStories(getActivity(), mCollectors, mParentOnly, mSchoolId, mClassId);
    }

    @Override
    public int getLayout() {
        return R.layout.story_student_timeline_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Unregisters first because EventBus throws if the same subscriber is registered twice,
        // which would happen if onCreateView ran again on this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        mEmptySchoolView.setListener(this);

        // Order matters: initData creates the presenter and reads arguments, initStoryRecyclerView
        // creates mStory and the adapter, and autoRefresh needs both.
        initData();
        initStoryRecyclerView();
        autoRefresh();

        // BIND_AUTO_CREATE starts the service if it is not running; mServiceConnection then opens
        // the socket.
        Intent intent = new Intent(getActivity(), WebSocketService.class);
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        getActivity().unbindService(mServiceConnection);

        super.onDestroy();
    }

    @Override
    public void refreshComplete(Story story) {
        stopLoad();
        hideEmptyStory();
        mStory.clear();
        mStory.addAll(story);
        mNotes.clear();
        mNotes.addAll(mStory.behaviors);
        mStoryAdapter.setSource(mStory);
        mStoryAdapter.resetCopySelectPosition();
        notifyView();

        // Load-more stays on only while the server reports more results, and the cursor moves to
        // this page's min_position.
        if (!mStory.has_more_results) {
            mStoryAdapter.setEnableLoadMore(false);
        } else {
            mStoryAdapter.setEnableLoadMore(true);
            mMaxPosition = story.min_position;
        }

        // Scrolls to the top again after a 300 ms delay, once the redrawn list has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mStoryRecyclerView.scrollToPosition(0);
            }
        }, 300);
    }

    @Override
    public void loadMoreComplete(Story story) {
        // Appends the new page to mStory, re-sorts everything and copies the full list into mNotes
        // again, so the adapter redraws every item.
        mStory.addAll(story);
        mStory.sortBehaviors();
        mNotes.clear();
        mNotes.addAll(mStory.behaviors);
        mStoryAdapter.setSource(mStory);
        notifyView();
        // When more pages remain, only the cursor moves forward; load-more is not re-enabled here.
        if (!mStory.has_more_results) {
            mStoryAdapter.setEnableLoadMore(false);
        } else {
            mMaxPosition = story.min_position;
        }
    }

    @Override
    public void showEmptyStory() {
        // Clears the data and styles the placeholder, then picks its text: with no students in the
        // school cache it asks the user to add students, otherwise it says there are no stories.
        mStory.clear();
        mStoryAdapter.setSource(mStory);
        mNotes.clear();
        notifyView();
        mEmptyLayout.setTextSize(17);
        mEmptyLayout.setTextMarginTop(SizeUtils.dp2px(getActivity(), 28));
        mEmptyLayout.setTextColor(Color.parseColor("#53a833"));
        mEmptyLayout.setBackgroundColor(Color.WHITE);
        List<User> students = OrgCache.THIS.getSchoolStudents();
        if (students == null || students.isEmpty()) {
            mEmptyLayout.showEmpty(getString(R.string.hint_empty_student_for_choose), R.mipmap.bg_empty_student);
        } else {
            mEmptyLayout.showEmpty(MainApplication.getInstance().getString(R.string.hint_empty_student_story), R.mipmap.bg_empty_student_story);
        }
        mEmptySchoolView.hide();
    }

    @Override
    public void hideEmptyStory() {
        mStoryRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.hide();
        mEmptySchoolView.hide();
    }

    @Override
    public void showEmptySchool() {
        mStory.clear();
        mStoryAdapter.setSource(mStory);
        mNotes.clear();
        notifyView();
        mStoryRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.show();
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
        mStory.clear();
        mStoryAdapter.setSource(mStory);
        mNotes.clear();
        notifyView();
        mStoryRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.showWithApprovalHint();
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> response) {
        // Null or non-positive counts are ignored; otherwise the app role switches to the first
        // listed school and the activity finishes, for example with count 2 the school at results
        // index 0 is used.
        if (response == null || response.count <= 0) {
            return;
        }

        School school = response.results.get(0);
        LetuUtils.switchAppRole(getActivity(), LetuUtils.getCurrentBuildRole(), school.id);
        getActivity().finish();
    }

    @Override
    public void hideEmptySchool() {
        mStoryRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.hide();
        mEmptySchoolView.hide();
    }

    @Override
    public void showEmptyChildren() {
    }

    @Override
    public void stopLoad() {
        mSwipeRefreshLayout.setRefreshing(false);
        mStoryAdapter.loadMoreComplete();
        dismissDialog();
    }

    @Override
    public void notifyComment(int noteId, int notePosition, Comment comment) {
        // Adds the comment locally, raising the count and creating the results list when it is
        // null.
        Note note = mStory.behaviors.get(notePosition);
        note.comments.count++;
        if (note.comments.results == null) {
            note.comments.results = new ArrayList<>();
        }
        note.comments.results.add(comment);

        mStory.behaviors.set(notePosition, note);
        notifyItemUpdate(notePosition);
    }

    @Override
    public void notifyView() {
        mStoryAdapter.notifyDataAll();
    }

    @Override
    public void notifyItemUpdate(int notePosition) {
        mStoryAdapter.notifyItemChange(notePosition);
    }

    @Override
    public void notifyItemDeleted(int notePosition) {
        mStoryAdapter.notifyItemRemove(notePosition);
    }

    @Override
    public void notifyDeleteNote(int position) {
        mStory.behaviors.remove(position);
        mStory.sortBehaviors();
        mStoryAdapter.setSource(mStory);
        notifyItemDeleted(position);
        if (mStory.behaviors.size() == 0) {
            showEmptyStory();
        }
    }

    @Override
    public void notifyDeleteComment(int notePosition, int commentPosition) {
        Note note = mStory.behaviors.get(notePosition);
        note.comments.count--;
        note.comments.results.remove(commentPosition);

        mStory.behaviors.set(notePosition, note);
        notifyItemUpdate(notePosition);
    }

    @Override
    public void notifyTextTranslate(String newText, int positon) {
        Note note = mStory.behaviors.get(positon);
        if (note != null) {
            note.translate_text = newText;
            note.isTranslateTextVisible = true;
        }
        notifyItemUpdate(positon);
    }

    @Override
    public void notifyRating(int noteId, int position, Rating rating, boolean isRating) {

    }

    @Override
    public void showCommentAction(final Note note, final int notePosition, final Comment comment, int position) {
        User me = OrgCache.THIS.getMyProfile();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        if (comment.created_by == me.id) {
            builder.items(new CharSequence[]{getString(R.string.delete),});
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    // Here position is the method's comment index; in the reply branch the
                    // callback's own position parameter hides it.
                    mStoryPresenter.deleteComment(notePosition, position, comment.id);
                }
            });
            builder.show();
        } else {
            builder.items(new CharSequence[]{getString(R.string.reply),});
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("note_id", note.id);
                    intent.putExtra("note_position", notePosition);
                    intent.putExtra("reply_comment_id", comment.id);
                    // The written text comes back through onActivityResult under the same request
                    // code.
                    startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onRating(Note note, int position, boolean isRating) {
        mStoryPresenter.ratingSubmit(isRating, note, position);
    }

    @Override
    public void onComment(Note note, int position) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("note_id", note.id);
        intent.putExtra("note_position", position);
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
    }

    @Override
    public void onActions(Note note, int position) {
        NoteActionDialog.NoteActionBuilder builder = new NoteActionDialog.NoteActionBuilder(getActivity());
        builder.setNote(note);
        builder.setPosition(position);
        builder.setStoryPresenter(mStoryPresenter);
        builder.setGeo(mStory.geos.get(note.geo_id));
        ArrayList<Tag> tags = new ArrayList<>();
        for (Integer tagId : note.tags) {
            tags.add(mStory.tags.get(tagId));
        }
        builder.setTags(tags);
        builder.build().show();
    }

    @Override
    public void onCommentActions(final Note note, final int notePosition, final Comment comment, final int commentPosition) {
        showCommentAction(note, notePosition, comment, commentPosition);
    }

    @Override
    public void onTranslate(Note note, int notePosition) {
        // A cached translation is shown directly; otherwise the presenter is asked to translate
        // the note's text for that position.
        if (StringUtils.isNotEmpty(note.translate_text)) {
            notifyTextTranslate(note.translate_text, notePosition);
        } else {
            mStoryPresenter.translateText(note.text, notePosition);
        }
    }

    @Override
    public void onViewOriginal(Note note, int notePosition) {
        // Only hides the translation; translate_text is kept, so the next translate is shown from
        // the cache.
        note.isTranslateTextVisible = false;
        notifyItemUpdate(notePosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case C.RequestCode.COMMENT_TEXT:
                // Missing int extras default to 0; the values are passed straight to the presenter
                // to submit the comment.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int noteId = data.getIntExtra("note_id", 0);
                    int notePosition = data.getIntExtra("note_position", 0);
                    String content = data.getStringExtra("text");
                    int reply_to_comment_id = data.getIntExtra("reply_comment_id", 0);
                    mStoryPresenter.commentSubmit(noteId, notePosition, content, reply_to_comment_id);
                }
                break;
        }
    }

    // 绑定 WebSocketService 后建立 WebSocket 连接
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each new bind casts the binder and asks it to connect.
            WebSocketBinder binder = (WebSocketBinder) service;
            binder.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onEmptySchoolRefresh() {
        mStoryPresenter.emptySchoolRefresh();
    }
}
