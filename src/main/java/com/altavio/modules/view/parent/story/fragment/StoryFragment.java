/*
 * Shows a paged timeline of notes (a Story) for one set of children, inside a pull-to-refresh
 * RecyclerView with a filter popup. The set is chosen either by a scope string ("guarded" or
 * "followed") or by an explicit list of child ids. StoryPresenter delivers pages to
 * refreshComplete and loadMoreComplete. These fill mStory and copy its behaviors into mNotes, the
 * list StoryAdapter renders, so adapter positions index both lists and the two must stay in the
 * same order. EventBus subscribers patch mStory in place or call autoRefresh when notes are
 * uploaded, updated, deleted or when cached users and children change. Item actions arrive through
 * OnStoryActionListener and go to the presenter, whose callbacks patch one note and redraw its
 * row. Arguments must come from getInstance, because onCreateView reads them before building the
 * views.
 */
package com.altavio.modules.view.parent.story.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UnReadCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.activity.CommentActivity;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddStoryScheduleHandler;
import com.altavio.modules.view.parent.mine.activity.MineChildAddActivity;
import com.altavio.modules.view.parent.story.adapter.StoryAdapter;
import com.altavio.modules.view.parent.story.adapter.StoryFilterAdapter;
import com.altavio.modules.view.parent.story.listener.OnStoryActionListener;
import com.altavio.modules.view.parent.story.presenter.StoryPresenter;
import com.altavio.modules.view.parent.story.ui.IStoryView;
import com.altavio.modules.view.parent.story.ui.NoteActionDialog;
import com.altavio.modules.view.parent.story.ui.StoryEmptyView;
import com.altavio.service.websocket.WebSocketBinder;
import com.altavio.service.websocket.WebSocketService;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.views.EndOffsetItemDecoration;
import com.altavio.views.StartOffsetItemDecoration;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view (IStoryView), the item action listener (OnStoryActionListener)
 * and the pull and load-more listener. EventBus delivers every posted EventMessage to every
 * subscriber method that takes one, so each subscriber below first filters on its own action
 * string.
 */
public class StoryFragment extends BaseLoadDataSupportFragment implements IStoryView, OnStoryActionListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    @BindView(R.id.story_srl_refresh) SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.story_lv_list)
    RecyclerView mStoryRecyclerView;

    @BindView(R.id.story_rl_empty)
    StoryEmptyView mEmptyLayout;

    @BindView(R.id.story_filter_container) RelativeLayout mStoryFilterContainer;

    @BindView(R.id.ll_story_filter) LinearLayout mStoryFilterBtn;

    @BindView(R.id.story_count) TextView mStoryCount;

    @BindView(R.id.iv_filter) ImageView mStoryFilterArrow;

    /**
     * Replaced in initData from the "children_ids" argument. It is null for scope instances,
     * because getInstance(String) never puts that key and Bundle returns null for a missing key.
     * It holds one id for getInstance(int).
     */
    ArrayList<Integer> mChildrenIds = new ArrayList<>();

    /**
     * Either "guarded" or "followed" when set, and null for id-based instances. Every branch tests
     * this field first with StringUtils.isNotEmpty and falls back to mChildrenIds only when it is
     * empty.
     */
    String mChildrenScope;

    /**
     * Created in initStoryRecyclerView and reused afterwards: refreshes clear and refill it rather
     * than replace it. Subscribers dereference it without null checks, so they rely on
     * onCreateView having run.
     */
    Story mStory;

    /**
     * The same instance is handed to StoryAdapter's constructor, so every reload clears and
     * refills it in place instead of assigning a new list.
     */
    List<Note> mNotes = new ArrayList<>();

    LinearLayoutManager mLayoutManager;

    StoryAdapter mStoryAdapter;

    StoryPresenter mStoryPresenter;

    /**
     * Cursor passed to loadMoreParentStories. It is set from the latest page's min_position
     * whenever has_more_results is true, and stays null until such a page arrives.
     */
    String mMaxPosition;

    PopupWindow mStoryFilterPopWindow;

    StoryFilterAdapter mStoryFilterAdapter;

    /**
     * Key into the C.StoryFilterType maps. It starts at "all", is replaced by the KEY_ARRAY entry
     * of the tapped popup row, and is sent with every refresh and load-more.
     */
    String mCurrentFilterType = "all";

    /**
     * Set through the fluent setter and carried across recreation by onSaveInstanceState and
     * onViewStateRestored.
     */
    boolean isDisplayOnParentMain = false;

    /**
     * Bound in onCreateView and unbound in onDestroy. On connection it casts the binder to
     * WebSocketBinder and starts the socket at once; disconnection does nothing here.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            WebSocketBinder binder = (WebSocketBinder) iBinder;
            binder.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * 侧边抽屉被打开时的响应
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void indexDrawerOpened(EventMessage eventMessage) {
        if ("index.drawer.on.opened".equals(eventMessage.action)){
            if (mStoryAdapter != null) {
                // Closes any text copy-selection view the adapter currently has open.
                mStoryAdapter.dismissCopySelectView();
            }
        }
    }

    /**
     * 监听底部“我的孩子”页面被重复点击的事件，触发滚动到列表顶部
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyChildTabReReselect(EventMessage eventMessage) {
        if ("story_index_page_scroll_to_top_my_child".equals(eventMessage.action)) {
            // Both the guarded and the followed instances receive this event, so only the
            // "guarded" one scrolls; onFollowedChildTabReReselect mirrors this for "followed".
            if ("guarded".equals(mChildrenScope)) {
                if (mStoryRecyclerView != null) {
                    mStoryRecyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * 监听底部“关注的孩子”页面被重复点击的事件，触发滚动到列表顶部
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowedChildTabReReselect(EventMessage eventMessage) {
        if ("story_index_page_scroll_to_top_followed_child".equals(eventMessage.action)) {
            if ("followed".equals(mChildrenScope)) {
                if (mStoryRecyclerView != null) {
                    mStoryRecyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * Returns true when any id in userIds belongs to a child this instance shows. Scope instances
     * compare against the cached guardian or followed children, and id instances against
     * mChildrenIds. A null or empty child list gives false, and so does a non-empty scope other
     * than the two known values. Example: scope "followed", followed children with ids 4 and 9,
     * userIds [9] gives true.
     */
    private boolean isUploadingNoteContainsChild(List<Integer> userIds) {
        if (StringUtils.isNotEmpty(mChildrenScope)) {
            if ("guarded".equals(mChildrenScope)) {
                List<User> myKids = UserRelationsCache.THIS.getMyGuardianChildren();
                if (myKids == null || myKids.isEmpty()) {
                    return false;
                }

                for (User u : myKids) {
                    if (userIds.contains(u.id)) {
                        return true;
                    }
                }
            } else if ("followed".equals(mChildrenScope)) {
                List<User> followKids = UserRelationsCache.THIS.getMyFollowedChildren();
                if (followKids == null || followKids.isEmpty()) {
                    return false;
                }

                for (User u : followKids) {
                    if (userIds.contains(u.id)) {
                        return true;
                    }
                }
            }
        } else {
            if (mChildrenIds == null || mChildrenIds.isEmpty()) {
                return false;
            }

            // Iterates userIds against mChildrenIds, the reverse of the scope branches; either
            // direction finds the same overlap.
            for (Integer id : userIds) {
                if (mChildrenIds.contains(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 监听动态开始上传事件，从列表中移除该条上传失败记录
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoryUploadStart(UploadScheduleEvent<Note> eventMessage) {
        if ("story.upload.start".equals(eventMessage.action)) {
            Note note = eventMessage.data;
            if (note == null || mNotes == null || mNotes.isEmpty()) {
                return;
            }

            // Linear search by note id. If the note is not in the list, nothing changes.
            int position = -1;
            for (int i = 0; i < mNotes.size(); i ++) {
                if (note.id == mNotes.get(i).id) {
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                return;
            }

            // The note is removed from both the adapter's list and mStory.behaviors, which stay in
            // the same order.
            mNotes.remove(position);
            mStory.behaviors.remove(position);

            // Both lists are already trimmed before this check, so the data stays consistent even
            // when no adapter exists yet.
            if (mStoryAdapter == null) {
                return;
            }

            mStoryAdapter.notifyItemRemove(position);
        }
    }

    /**
     * 监听动态上传成功事件，将该条动态插入列表
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoryUploadSuccess(UploadScheduleEvent<NoteWrapper> eventMessage) {
        if ("story.upload.success".equals(eventMessage.action)) {
            // The insert is skipped while the swipe spinner shows a refresh in progress, and also
            // when the note tags none of this instance's children.
            if (mSwipeRefreshLayout != null &&! mSwipeRefreshLayout.isRefreshing()) {
                if (isUploadingNoteContainsChild(eventMessage.data.behavior.users)) {
                    onCreateStorySuccess(eventMessage);
                }
            }
        }
    }

    /**
     * 监听添加阅读记录的状态，自动刷新
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadRecordAdd(EventMessage eventMessage) {
        if ("book.readrecord.add.success".equals(eventMessage.action)) {
            // Unchecked cast of the event payload. The user ids of all the notes are merged into
            // one set, so each child needs only a single lookup.
            List<Note> notes = (List<Note>) eventMessage.data;

            if (notes == null) {
                return;
            }

            Set<Integer> readRecordUserIds = new HashSet<>();
            for (Note note : notes) {
                readRecordUserIds.addAll(note.users);
            }

            if (StringUtils.isNotEmpty(mChildrenScope)) {
                List<User> kids = null;

                if ("guarded".equals(mChildrenScope)) {
                    kids = UserRelationsCache.THIS.getMyGuardianChildren();
                } else if ("followed".equals(mChildrenScope)) {
                    kids = UserRelationsCache.THIS.getMyFollowedChildren();
                }

                if (kids == null || kids.isEmpty()) {
                    return;
                }

                // The return after autoRefresh limits each event to at most one refresh, however
                // many shown children appear in the notes.
                for (User u : kids) {
                    if (readRecordUserIds.contains(u.id)) {
                        autoRefresh();
                        return;
                    }
                }
            } else {
                // Unlike isUploadingNoteContainsChild, an empty list is not rejected here; it
                // simply matches nothing.
                if (mChildrenIds == null) {
                    return;
                }

                for (Integer id : readRecordUserIds) {
                    if (mChildrenIds.contains(id)) {
                        autoRefresh();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 监听删除Story
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoryDelete(EventMessage<Integer> eventMessage) {
        if ("story.delete.story".equals(eventMessage.action)) {
            // The payload is unboxed to int. getNotePositionById gives -1 when the note is not in
            // mStory, and the event is then ignored.
            int noteId = eventMessage.data;
            int position = mStory.getNotePositionById(noteId);

            if (position == -1) {
                return;
            }

            notifyDeleteNote(position);
        }
    }

    /**
     * Story创建成功后的事件处理
     *
     * @param eventMessage
     */
    private void onCreateStorySuccess(EventMessage<NoteWrapper> eventMessage) {
        // Merges a created note into mStory. A note already present by id is replaced at its index
        // and the count stays the same; a new note goes to the front and the count rises. Example:
        // count 5 and an unknown id 12 gives count 6 and the note at index 0, which sortBehaviors
        // may then move. A geo with id 0 and empty tag maps are skipped. mNotes is rebuilt from
        // behaviors after sorting, and the final scroll looks up the note's position after the
        // sort.
        Note note = eventMessage.data.behavior;
        if (note.users == null) {
            // A null users list is replaced with an empty one before the note is stored.
            note.users = new ArrayList<>();
        }

        // 如果是已经存在的，替换原有的
        int position = mStory.getNotePositionById(note.id);

        if (position != -1) {
            mStory.behaviors.remove(position);
            mStory.behaviors.add(position, note);
        } else {
            mStory.count ++;
            mStory.behaviors.add(0, note);
        }

        if (eventMessage.data.geo != null && eventMessage.data.geo.id != 0) {
            mStory.geos.put(eventMessage.data.geo.id, eventMessage.data.geo);
        }

        if (eventMessage.data.tags != null && (!eventMessage.data.tags.isEmpty())) {
            mStory.tags.putAll(eventMessage.data.tags);
        }

        mStory.sortBehaviors();
        mStoryAdapter.setSource(mStory);

        mNotes.clear();
        mNotes.addAll(mStory.behaviors);

        hideEmptyStory();
        notifyView();

        mStoryRecyclerView.setVisibility(View.VISIBLE);
        mStoryRecyclerView.scrollToPosition(mStory.getNotePositionById(note.id));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action)) {
            mStory.sortBehaviors();
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noteCreated(EventMessage<NoteWrapper> eventMessage) {
        // Local submissions are merged without the refresh-state and child checks that
        // onStoryUploadSuccess applies.
        if ("story.submit".equals(eventMessage.action)) {
            onCreateStorySuccess(eventMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noteUpdate(EventMessage<Note> eventMessage) {
        // Only a note already shown is replaced. It is set at the same index in both lists before
        // sorting, and only that one row is redrawn.
        if ("websocket.note.update".equals(eventMessage.action)) {
            Note note = eventMessage.data;
            int position = mStory.getNotePositionById(note.id);
            if (position == -1) {
                return;
            }
            mStory.behaviors.set(position, note);
            mNotes.set(position, note);
            mStory.sortBehaviors();
            hideEmptyStory();
            notifyItemUpdate(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void classCacheRefresh(EventMessage eventMessage) {
        if ("cache.class.refresh".equals(eventMessage.action)) {
            // No data changes here; the whole list is redrawn.
            notifyView();
        }
    }

    /**
     * 监听孩子移除事件，按范围展示时直接自动刷新；否则如果当前列表展示的孩子正好是被移除的孩子，执行自动刷新
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildrenRemove(EventMessage eventMessage) {
        if ("cache.child.remove".equals(eventMessage.action)) {
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                autoRefresh();
            } else {
                if (mChildrenIds == null){
                    return;
                }

                // Unchecked cast of the payload to the removed child ids. A null or empty payload
                // causes no refresh.
                List<Integer> userIds = (List<Integer>) eventMessage.data;

                if (userIds == null || userIds.isEmpty()) {
                    return;
                }

                for (Integer id : userIds) {
                    if (mChildrenIds.contains(id)) {
                        autoRefresh();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 监听孩子添加事件，按范围展示时执行自动刷新
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildrenAdd(EventMessage eventMessage) {
        if ("cache.child.add".equals(eventMessage.action)) {
            // Id-based instances ignore additions, because their id list is fixed by the
            // arguments.
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                autoRefresh();
            }
        }
    }

    /**
     * 获取对象实例
     *
     * @param childrenScope
     * @return
     */
    public static StoryFragment getInstance(String childrenScope) {
        // Stores only the scope. Since "children_ids" is absent, mChildrenIds becomes null and
        // onCreateView does not load, leaving the first load to loadData.
        StoryFragment fragment = new StoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("children_scope", childrenScope);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取对象实例
     *
     * @param userId
     * @return
     */
    public static StoryFragment getInstance(int userId) {
        // Wraps the single id in a list and stores no scope, so all checks use mChildrenIds and
        // onCreateView loads at once.
        StoryFragment fragment = new StoryFragment();
        Bundle bundle = new Bundle();
        ArrayList<Integer> collectors = new ArrayList<>();
        collectors.add(userId);
        bundle.putIntegerArrayList("children_ids", collectors);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public StoryFragment isDisplayOnParentMain(boolean isDisplayOnParentMain) {
        this.isDisplayOnParentMain = isDisplayOnParentMain;
        return this;
    }

    /**
     * Must run before autoRefresh, because it replaces mChildrenIds and mChildrenScope from the
     * arguments. It assumes getArguments is non-null, which holds for instances built by
     * getInstance.
     */
    private void initData() {
        mStoryPresenter = new StoryPresenter(this, null);
        mChildrenIds = getArguments().getIntegerArrayList("children_ids");
        mChildrenScope = getArguments().getString("children_scope");
    }

    /**
     * Shows the filter bar, writes the label and re-attaches the click listener on every call.
     * isFastClick drops rapid repeat taps so the popup is not toggled twice.
     */
    private void initStoryFilterView(int storyCount) {
        mStoryFilterContainer.setVisibility(View.VISIBLE);
        setStoryCount(storyCount);
        mStoryFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LetuUtils.isFastClick()) {
                    showStoryFilterView(mStoryFilterBtn);
                }
            }
        });
    }

    private void setStoryCount(int storyCount) {
        // The label is the current filter's text resource followed by the count in parentheses; a
        // count of 12 appends "(12)".
        mStoryCount.setText(getString(C.StoryFilterType.TEXT_ARRAY.get(mCurrentFilterType)) + "(" + storyCount + ")");
    }

    /**
     * Toggles the popup: if it is showing, the popup is dismissed; otherwise a new one is built
     * each time. Rows come from FILTER_TEXT_ARRAY values in iteration order, and the tapped
     * position indexes KEY_ARRAY, so the two must list the filters in the same order. Showing
     * posts "story_index_page_filter_show" and rotates the arrow to 180; dismissal posts the
     * matching dismiss event and rotates it back.
     */
    private void showStoryFilterView(View targetView) {
        if (targetView == null) {
            return;
        }

        if (mStoryFilterPopWindow != null && mStoryFilterPopWindow.isShowing()) {
            mStoryFilterPopWindow.dismiss();
        } else {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_story_filter_layout, null);
            ListView childList = (ListView) popupView.findViewById(R.id.story_filter_list);

            List<String> filterTexts = new ArrayList<>();
            for (Integer resId : C.StoryFilterType.FILTER_TEXT_ARRAY.values()) {
                filterTexts.add(getString(resId));
            }
            mStoryFilterAdapter = new StoryFilterAdapter(getActivity(), filterTexts);
            mStoryFilterAdapter.setCurrentFilterType(mCurrentFilterType);
            childList.setAdapter(mStoryFilterAdapter);
            childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions 0 to 3 send an analytics point; any other row still changes
                    // the filter below.
                    switch (position) {
                        case 0:
                            UmengUtils.umengPoint(getActivity(), "parent_main_filter_all_story");
                            break;
                        case 1:
                            UmengUtils.umengPoint(getActivity(), "parent_main_filter_teacher_story");
                            break;
                        case 2:
                            UmengUtils.umengPoint(getActivity(), "parent_main_filter_parent_story");
                            break;
                        case 3:
                            UmengUtils.umengPoint(getActivity(), "parent_main_filter_reading_story");
                            break;
                        default:
                    }
                    mCurrentFilterType = C.StoryFilterType.KEY_ARRAY.get(position);
                    mStoryFilterPopWindow.dismiss();
                    // The label shows a count of 0 until the refresh returns. autoRefresh then
                    // reloads from the top with the new filter.
                    initStoryFilterView(0);
                    autoRefresh();
                }
            });

            double popWindowWidthPercent;

            // 中文环境下弹窗宽度为屏幕宽度的0.4
            if (Locale.getDefault().getLanguage().contains("zh")) {
                popWindowWidthPercent = 0.4;
            } else {
                popWindowWidthPercent = 0.7;
            }

            // Example: on a 1080 px wide screen the popup is 432 px wide in Chinese (0.4) and 756
            // px otherwise (0.7).
            int width = (int) (DensityUtil.getScreenMetrics(getActivity()).widthPixels * popWindowWidthPercent);

            mStoryFilterPopWindow = new PopupWindow();
            mStoryFilterPopWindow.setWidth(width);
            mStoryFilterPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            mStoryFilterPopWindow.setContentView(popupView);
            mStoryFilterPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mStoryFilterPopWindow.setOutsideTouchable(true);
            mStoryFilterPopWindow.setClippingEnabled(true);
            mStoryFilterPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_corner_bg_12dp));
            mStoryFilterPopWindow.setFocusable(true);
            mStoryFilterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    EventBus.getDefault().post(new EventMessage<>("story_index_page_filter_dismiss"));
                    if (mStoryFilterArrow != null) {
                        mStoryFilterArrow.animate().rotation(0).setDuration(500).start();
                    }

                }
            });

            EventBus.getDefault().post(new EventMessage<>("story_index_page_filter_show"));

            // 7.0以下在按钮下方弹出，7.0及以上按屏幕坐标定位
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mStoryFilterPopWindow.showAsDropDown(targetView, DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 8));
            } else {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                int locationX = location[0];
                int locationY = location[1];
                // The x position right-aligns the popup 20 px from the screen edge, for example
                // 1080 - 432 - 20 = 628. The y position is 15 px below the bottom of the target
                // view.
                mStoryFilterPopWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, DensityUtil.getScreenMetrics(getActivity()).widthPixels - width - 20, targetView.getHeight() + locationY + 15);
            }
            if (mStoryFilterArrow != null) {
                mStoryFilterArrow.animate().rotation(180).setDuration(500).start();
            }
        }
    }

    /**
     * Builds the list: 8 dp transparent gaps between rows and a 56 dp end offset. It creates
     * mStory and the adapter over mNotes. Load-more stays disabled until refreshComplete sees
     * has_more_results. Any scroll state change closes the copy-selection view, and a swipe runs
     * autoRefresh.
     */
    private void initStoryRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setRecycleChildrenOnDetach(true);
        mStoryRecyclerView.setLayoutManager(mLayoutManager);
        mStoryRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.TRANSPARENT).size(DensityUtil.dip2px(getActivity(), 8)).build());
        mStoryRecyclerView.addItemDecoration(new StartOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 0)));
        mStoryRecyclerView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));
        ((SimpleItemAnimator) mStoryRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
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
        mStoryAdapter.setEnableLoadMore(false);
        mStoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mStoryAdapter != null) {
                    mStoryAdapter.dismissCopySelectView();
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
     * Starts a reload from the first page. A scope instance with zero cached children shows the
     * add or follow prompt and sends no request. An id instance with a non-empty scope-less but
     * empty id list returns silently, while a null list with no scope still requests. Otherwise it
     * scrolls to the top, shows the spinner and asks the presenter with the current filter.
     */
    private synchronized void autoRefresh() {
        if (StringUtils.isNotEmpty(mChildrenScope)) {
            if ("guarded".equals(mChildrenScope)) {
                int myKids = UserRelationsCache.THIS.getMyGuardianChildrenCount();
                if (myKids <= 0) {
                    showEmptyChildren();
                    return;
                }
            } else if ("followed".equals(mChildrenScope)) {
                int followKids = UserRelationsCache.THIS.getMyFollowedChildrenCount();
                if (followKids <= 0) {
                    showEmptyChildren();
                    return;
                }
            }
        } else if (mChildrenIds != null && mChildrenIds.isEmpty()) {
            return;
        }

        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        if (mStoryPresenter != null) {
            mStoryPresenter.refreshParentStories(getActivity(), mChildrenIds, mChildrenScope, mCurrentFilterType);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.story_timeline_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // EventBus throws if an object registers twice, so any earlier registration is removed
        // before registering again when the view is rebuilt.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        // initData must come first: autoRefresh below needs the presenter and the ids it sets.
        initData();
        initStoryFilterView(0);
        initStoryRecyclerView();

        // 启动WebSocket服务并启动连接
        Intent intent = new Intent(getActivity(), WebSocketService.class);
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Only id-based instances load here; scope instances load through loadData.
        if (mChildrenIds != null) {
            autoRefresh();
        }
    }

    /**
     * 保存状态数据
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back in onViewStateRestored so the flag survives recreation.
            outState.putBoolean("isDisplayOnParentMain", isDisplayOnParentMain);
        }
    }

    /**
     * 数据恢复
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isDisplayOnParentMain = savedInstanceState.getBoolean("isDisplayOnParentMain");
        }
    }

    @Override
    public void onDestroy() {
        // Undoes onCreateView's registration and service binding.
        EventBus.getDefault().unregister(this);
        getActivity().unbindService(mServiceConnection);
        super.onDestroy();
    }

    public void setRefreshEnable(boolean enable) {
        // Requires the bound views, so it must not be called before onCreateView.
        mSwipeRefreshLayout.setEnabled(enable);
    }

    /**
     * 过滤正在上传的数据
     *
     * @param story
     */
    private void filterUploadingNote(Story story) {
        // Removes in place from the incoming page every note whose id matches a scheduled upload
        // that has not succeeded. It works on the raw page before the page is merged into mStory.
        // Ids are collected in a HashSet so each note is checked with one lookup.
        if (story == null || story.behaviors == null || story.behaviors.isEmpty()) {
            return;
        }

        List<Note> uploadFailedSchedule = new AddStoryScheduleHandler().getNonSuccessSchedule();
        if (uploadFailedSchedule != null && (!uploadFailedSchedule.isEmpty())) {
            Set<Integer> ids = new HashSet<>();

            for (Note note : uploadFailedSchedule) {
                ids.add(note.id);
            }

            Iterator<Note> iterator = story.behaviors.iterator();
            while (iterator.hasNext()) {
                Note note = iterator.next();
                if (ids.contains(note.id)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void refreshComplete(Story story) {
        // Filtering runs first so the merged mStory and its count label never include such notes.
        filterUploadingNote(story);

        stopLoad();
        mStory.clear();
        mStory.addAll(story);
        // The label shows mStory.count after the merge.
        initStoryFilterView(mStory.count);

        if (mStory.behaviors == null || mStory.behaviors.size() == 0) {
            // An empty page switches to the empty view, which also clears both lists.
            showEmptyStory();
        } else {
            hideEmptyStory();

            mNotes.clear();
            mNotes.addAll(mStory.behaviors);
            mStoryAdapter.setSource(mStory);
            mStoryAdapter.resetCopySelectPosition();
            // Footers from earlier pages are removed before the end footer may be added again
            // below.
            mStoryAdapter.removeAllFooterView();
            notifyView();

            // 服务端分页结果
            if (!mStory.has_more_results) {
                // When no pages remain, load-more is turned off and an end footer is added.
                // Otherwise min_position becomes the next load-more cursor.
                mStoryAdapter.setEnableLoadMore(false);
                if (mStory.behaviors.size() > 0) {
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.story_adapter_footer, null);
                    mStoryAdapter.addFooterView(footerView);
                }
            } else {
                mStoryAdapter.setEnableLoadMore(true);
                mMaxPosition = story.min_position;
            }

            // Scrolls to the top 300 ms later through a Handler on the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mStoryRecyclerView.scrollToPosition(0);
                }
            }, 300);

            // 更新对应未读计数
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                UnReadCache.INSTANCE.updateUnReadCountByBusinessTypeAndId("child.new.story", mChildrenScope, story.max_position);
                EventBus.getDefault().post(new EventMessage<>("story_index_page_refresh_completely", mChildrenScope));
            }
        }
    }

    @Override
    public void loadMoreComplete(Story story) {
        filterUploadingNote(story);

        mStory.addAll(story);
        mStory.sortBehaviors();
        mNotes.clear();
        mNotes.addAll(mStory.behaviors);
        mStoryAdapter.setSource(mStory);
        notifyView();

        if (!mStory.has_more_results) {
            // LoadMore Complete Footer
            mStoryAdapter.setEnableLoadMore(false);
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.story_adapter_footer, null);
            mStoryAdapter.addFooterView(footerView);
        } else {
            mStoryAdapter.setEnableLoadMore(true);
            mMaxPosition = story.min_position;
        }
    }

    @Override
    public void showEmptyStory() {
        mNotes.clear();
        mStory.clear();
        mStoryAdapter.setSource(mStory);
        mStoryAdapter.removeAllFooterView();
        notifyView();

        if (getActivity() == null) {
            return;
        }

        if (StringUtils.isNotEmpty(mChildrenScope)) {
            mEmptyLayout.showEmpty(getString(R.string.hint_empty_record_no_data1), getString(R.string.hint_empty_record_no_data2), R.mipmap.bg_empty_record);
            mEmptyLayout.showAddKidBtn(false);
            initStoryFilterView(0);
            mStoryFilterContainer.setVisibility(View.VISIBLE);
        } else if (mChildrenIds != null) {
            mEmptyLayout.showEmpty(getString(R.string.hint_empty_record_no_data1), R.mipmap.bg_empty_record);
            mEmptyLayout.showAddKidBtn(false);
            initStoryFilterView(0);
            mStoryFilterContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyStory() {
        // Restores the list and the filter bar that showEmptyChildren or the empty layout may have
        // hidden.
        mStoryRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.hide();
        mStoryFilterContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptySchool() {

    }

    @Override
    public void showEmptySchoolWithApprovalHint() {

    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {

    }

    @Override
    public void hideEmptySchool() {

    }

    @Override
    public void showEmptyChildren() {
        mStoryRecyclerView.setVisibility(View.GONE);
        mStoryFilterContainer.setVisibility(View.GONE);

        if (getActivity() == null) {
            return;
        }

        if (StringUtils.isNotEmpty(mChildrenScope)) {
            if ("guarded".equals(mChildrenScope)) {
                mEmptyLayout.showEmpty(getString(R.string.hint_empty_record_add_kid1), getString(R.string.hint_empty_record_add_kid2), R.mipmap.bg_empty_record);
                mEmptyLayout.showAddKidBtn(true);

                mEmptyLayout.setOnAddKidListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LetuUtils.isFastClick()) {
                            UmengUtils.umengPoint(getActivity(), "parent_main_add_child");
                            Intent intent = new Intent(getActivity(), MineChildAddActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if ("followed".equals(mChildrenScope)) {
                mEmptyLayout.showEmpty(getString(R.string.hint_empty_record_follow_kid1), getString(R.string.hint_empty_record_follow_kid2), R.mipmap.bg_empty_record);
                mEmptyLayout.showAddKidBtn(false);
            }
        }
    }

    @Override
    public void stopLoad() {
        // Ends both the swipe spinner and the adapter's load-more state; refreshComplete calls it
        // before it merges data.
        mSwipeRefreshLayout.setRefreshing(false);
        mStoryAdapter.loadMoreComplete();
    }

    @Override
    public void notifyRating(int noteId, int notePosition, Rating rating, boolean isRating) {
        // notePosition indexes mStory.behaviors. Unrating decrements the count and removes the
        // first rating whose created_by matches the current profile. Rating increments the count
        // and appends the new rating, creating the list if needed. Example: a count of 3 and an
        // unrating gives 2. Only that row is redrawn.
        Note note = mStory.behaviors.get(notePosition);

        if (!isRating) {
            User user = OrgCache.THIS.getMyProfile();
            note.ratings.count--;
            Iterator<Rating> it = note.ratings.results.iterator();
            while (it.hasNext()) {
                Rating r = it.next();
                if (r.created_by == user.id) {
                    it.remove();
                    break;
                }
            }
        } else {
            note.ratings.count++;
            if (note.ratings.results == null) {
                note.ratings.results = new ArrayList<>();
            }
            note.ratings.results.add(rating);
        }

        mStory.behaviors.set(notePosition, note);
        notifyItemUpdate(notePosition);
    }

    @Override
    public void notifyComment(int noteId, int notePosition, Comment comment) {
        // Increments the comment count, appends the comment (creating the result list if null) and
        // redraws only that row.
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
        // Full redraw through the adapter's notifyDataAll.
        mStoryAdapter.notifyDataAll();
    }

    @Override
    public void notifyItemUpdate(int position) {
        mStoryAdapter.notifyItemChange(position);
    }

    @Override
    public void notifyItemDeleted(int position) {
        // The position is ignored; the whole list is redrawn.
        mStoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDeleteNote(int position) {
        // The index is removed from both lists before sorting, because the sort may move notes and
        // break the match. The empty view takes over once the last note is gone.
        mStory.behaviors.remove(position);
        mNotes.remove(position);
        mStory.sortBehaviors();
        mStoryAdapter.setSource(mStory);

        notifyItemDeleted(position);

        if (mStory.behaviors.size() == 0) {
            showEmptyStory();
        }
    }

    @Override
    public void notifyDeleteComment(int notePosition, int commentPosition) {
        // Decrements the count and removes the comment by its index in the results list.
        Note note = mStory.behaviors.get(notePosition);
        note.comments.count--;
        note.comments.results.remove(commentPosition);
        mStory.behaviors.set(notePosition, note);
        notifyItemUpdate(notePosition);
    }

    @Override
    public void notifyTextTranslate(String newText, int positon) {
        // Stores the translation and marks it visible. The row is redrawn even when no note is
        // found.
        Note note = mStory.behaviors.get(positon);
        if (note != null) {
            note.translate_text = newText;
            note.isTranslateTextVisible = true;
        }
        notifyItemUpdate(positon);
    }

    @Override
    public void showCommentAction(final Note note, final int notePosition, final Comment comment, int commentPosition) {
        // Compares the comment's created_by with the current profile id. Your own comment offers a
        // single delete item that calls deleteComment. Any other comment offers a reply that opens
        // CommentActivity with reply_comment_id.
        final User me = OrgCache.THIS.getMyProfile();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        if (comment.created_by == me.id) {
            builder.items(getString(R.string.delete));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    mStoryPresenter.deleteComment(notePosition, commentPosition, comment.id);
                }
            });
            builder.show();
        } else {
            builder.items(getString(R.string.reply));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int i, CharSequence text) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("note_id", note.id);
                    intent.putExtra("note_position", notePosition);
                    intent.putExtra("reply_comment_id", comment.id);
                    // COMMENT_TEXT is shared with onComment. onActivityResult reads note_id,
                    // note_position and reply_comment_id back from the result.
                    startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onRating(Note note, int notePosition, boolean isRating) {
        // The outcome comes back through notifyRating.
        mStoryPresenter.ratingSubmit(isRating, note, notePosition);
    }

    @Override
    public void onComment(Note note, int notePosition) {
        // No reply_comment_id is sent, so onActivityResult reads its default of 0 for a plain
        // comment.
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("note_id", note.id);
        intent.putExtra("note_position", notePosition);
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
    }

    @Override
    public void onActions(Note note, int position) {
        // The dialog gets the note's geo, looked up in mStory.geos by geo_id, and its tags,
        // resolved from mStory.tags by id. A tag id missing from the map adds null to the list.
        NoteActionDialog.NoteActionBuilder builder = new NoteActionDialog.NoteActionBuilder(getActivity());
        builder.setNote(note);
        builder.setPosition(position);
        builder.setStoryPresenter(mStoryPresenter);
        builder.setGeo(mStory.geos.get(note.geo_id));
        builder.setStory(mStory);
        ArrayList<Tag> tags = new ArrayList<>();
        for (Integer id: note.tags) {
            tags.add(mStory.tags.get(id));
        }
        builder.setTags(tags);
        builder.build().show();
    }

    @Override
    public void onCommentActions(Note note, int notePosition, Comment comment, int commentPosition) {
        showCommentAction(note, notePosition, comment, commentPosition);
    }

    @Override
    public void onTranslate(Note note, int notePosition) {
        // A cached translation is shown without a new request. Otherwise the presenter translates
        // and answers through notifyTextTranslate.
        if (StringUtils.isNotEmpty(note.translate_text)) {
            notifyTextTranslate(note.translate_text, notePosition);
        } else {
            mStoryPresenter.translateText(note.text, notePosition);
        }
    }

    @Override
    public void onViewOriginal(Note note, int notePosition) {
        // translate_text is kept, so a later onTranslate reuses it.
        note.isTranslateTextVisible = false;
        notifyItemUpdate(notePosition);
    }

    @Override
    public void onRefresh() {
        autoRefresh();
    }

    @Override
    public void onLoadMore() {
        // Sends mMaxPosition as the cursor; the page returns through loadMoreComplete.
        mStoryPresenter.loadMoreParentStories(getActivity(), mMaxPosition, mChildrenIds, mChildrenScope, mCurrentFilterType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only COMMENT_TEXT with RESULT_OK and non-null data. Missing extras default to 0,
        // and a reply id of 0 marks a plain comment. The presenter posts the comment and then
        // calls notifyComment.
        switch (requestCode) {
            case C.RequestCode.COMMENT_TEXT:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int noteId = data.getIntExtra("note_id", 0);
                    int notePosition = data.getIntExtra("note_position", 0);
                    String text = data.getStringExtra("text");
                    int replyCommentId = data.getIntExtra("reply_comment_id", 0);
                    mStoryPresenter.commentSubmit(noteId, notePosition, text, replyCommentId);
                }
                break;
            default:
        }
    }

    @Override
    public void loadData() {
        // Entry point from the base class. It is the only automatic first load for scope
        // instances, since onCreateView loads only when mChildrenIds is non-null.
        autoRefresh();
    }

}
