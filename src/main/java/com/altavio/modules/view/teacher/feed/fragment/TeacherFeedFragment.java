/*
 * Shows a teacher's activity feed as a swipe-to-refresh, pageable list and keeps it in step with
 * server results, upload progress and socket pushes. FeedPresenter does the loading and calls back
 * through the IFeedView methods here: refreshComplete replaces the feed, loadMoreComplete appends
 * to it, and the notify methods patch single records. mFeed is the data model: its records plus
 * lookup maps for geos, tags, tag nodes, types and lessons. mFeedRecords is the list given to
 * FeedAdapter and is refilled from mFeed.records after each change. onCreateView registers for
 * EventBus, runs initData and then initFeedRecyclerView, which creates mFeed and the adapter, then
 * starts a refresh and binds WebSocketService. onDestroy unregisters and unbinds.
 */
package com.altavio.modules.view.teacher.feed.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.activity.CommentActivity;
import com.altavio.modules.view.common.lesson.adapter.LessonSimpleItemPagerAdapter;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddFeedScheduleHandler;
import com.altavio.modules.view.teacher.feed.adapter.FeedAdapter;
import com.altavio.modules.view.teacher.feed.listener.OnFeedActionListener;
import com.altavio.modules.view.teacher.feed.presenter.FeedPresenter;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.feed.ui.FeedRecordActionDialog;
import com.altavio.modules.view.teacher.feed.ui.IFeedView;
import com.altavio.modules.view.teacher.user.activity.TeacherDetailActivity;
import com.altavio.service.websocket.WebSocketBinder;
import com.altavio.service.websocket.WebSocketService;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.EndOffsetItemDecoration;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraScaleTransformer;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教师端 - 动态信息流页面
 */

public class TeacherFeedFragment extends BaseSupportFragment
        implements IFeedView, OnFeedActionListener, EmptySchoolView.OnEmptySchoolRefreshListener {

    @BindView(R.id.feed_lv_list)
    RecyclerView mFeedRecycleView;
    @BindView(R.id.common_empty_view)
    CommonEmptyView mEmptyLayout;

    @BindView(R.id.empty_school)
    EmptySchoolView mEmptySchoolView;

    @BindView(R.id.feed_srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Read once in initData. letter_module chooses which presenter refresh call autoRefresh makes,
     * and record_tagnode_module chooses whether the action dialog gets tag nodes or tags.
     */
    School.SchoolConfig mSchoolConfig;

    FeedAdapter mFeedAdapter;

    /**
     * Author filter passed to every refresh and load-more call. It is null when no creator was
     * given, because initData turns the missing-argument default of 0 into null.
     */
    Integer mCreatedBy;

    FeedPresenter mFeedPresenter;

    /**
     * Adapter-facing copy of mFeed.records in the same order. Every update clears and refills this
     * one instance instead of assigning a new list, so the adapter keeps the list it was built
     * with.
     */
    List<FeedRecord> mFeedRecords = new ArrayList<>();

    /**
     * Created in initFeedRecyclerView and set as the adapter's source. Handlers that call
     * mFeed.getFeedRecordPosition depend on it existing.
     */
    Feed mFeed;

    /**
     * Paging cursor for loadMoreFeeds. It is set from the latest response's min_position only when
     * that response reports has_more_results.
     */
    String maxPosition;
    boolean mWithLessons = false;

    /**
     * Dereferences the bound SwipeRefreshLayout, so it works only after the view has been created.
     */
    public void setRefreshEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }



    /**
     * EventBus delivers every posted EventMessage to each EventMessage subscriber, so each handler
     * here filters on its own action string and ignores the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action)) {
            // Rebinds every row so that names and other details from the refreshed cache are
            // shown.
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void classCacheRefresh(EventMessage eventMessage) {
        if ("cache.class.refresh".equals(eventMessage.action)) {
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void schoolMemberRefresh(EventMessage eventMessage) {
        if ("school.members.refresh".equals(eventMessage.action)) {
            notifyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void feedRecordUpdate(EventMessage<FeedRecord> eventMessage) {
        // A socket push replaces a record only if its id is already in the loaded feed. Pushes for
        // records that are not loaded are dropped, not inserted.
        if ("websocket.feedrecord.update".equals(eventMessage.action)) {
            FeedRecord feedRecord = eventMessage.data;
            int position = mFeed.getFeedRecordPosition(feedRecord.id);
            if (position != -1) {
                mFeed.records.set(position, feedRecord);
                // The replaced record may sort differently, so mFeed is re-sorted before
                // mFeedRecords is rebuilt to match its new order.
                mFeed.sortRecords();
                mFeedRecords.clear();
                mFeedRecords.addAll(mFeed.records);
                hideEmptyFeed();
                notifyView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void emptySchool(EventMessage eventMessage) {
        if ("school.switch.empty".equals(eventMessage.action)) {
            showEmptySchool();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStart(UploadScheduleEvent<FeedRecord> eventMessage) {
        if ("feed.upload.start".equals(eventMessage.action)) {
            FeedRecord feedRecord = eventMessage.data;
            // Nothing is removed while the list is still empty, for example before the first
            // refresh has returned.
            if (feedRecord == null || mFeedRecords == null || mFeedRecords.isEmpty()) {
                return;
            }
            // The position is found in mFeed and removed from both lists, which relies on both
            // lists sharing one order.
            int position = mFeed.getFeedRecordPosition(feedRecord.id);
            if (position != -1) {
                mFeedRecords.remove(position);
                mFeed.records.remove(position);
                notifyItemDeleted(position);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSuccess(UploadScheduleEvent<FeedRecordWrapper> eventMessage) {
        // Handles both a finished upload and the ability-update action. It does nothing while the
        // view is unbound, or while a pull refresh is running, because refreshComplete then
        // replaces mFeed's contents anyway.
        if ("feed.upload.success".equals(eventMessage.action) ||
                "ability.update.feed".equals(eventMessage.action)) {
            if (mSwipeRefreshLayout != null) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                onCreateFeedSuccess(eventMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void indexDrawerOpened(EventMessage eventMessage) {
        if ("index.drawer.on.opened".equals(eventMessage.action)) {
            if (mFeedAdapter != null) {
                // Closes any open text-copy selection popup when the side drawer opens.
                mFeedAdapter.dismissCopySelectView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedDeleted(EventMessage<Integer> eventMessage) {
        if ("feed.deleted".equals(eventMessage.action)) {
            int feedRecordId = eventMessage.data;
            int removePosition = -1;
            // The position is looked up separately in each list: first in mFeedRecords by a linear
            // scan, then in mFeed through getFeedRecordPosition. If the id is not in mFeedRecords,
            // neither list changes.
            for (int i=0;i<mFeedRecords.size();i++) {
                FeedRecord feedRecord = mFeedRecords.get(i);
                if (feedRecord.id == feedRecordId) {
                    removePosition = i;
                    break;
                }
            }

            if (removePosition != -1) {
                mFeedRecords.remove(removePosition);
                int feedPosition = mFeed.getFeedRecordPosition(feedRecordId);
                if (feedPosition != -1) {
                    mFeed.records.remove(feedPosition);
                }
                mFeedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When createdBy is null the "created_by" key is left out. initData then reads the default 0
     * and maps it back to null, so passing 0 gives the same result as passing null.
     */
    public static TeacherFeedFragment getInstance(Integer createdBy, boolean withLessons) {
        TeacherFeedFragment fragment = new TeacherFeedFragment();
        Bundle bundle = new Bundle();
        if (createdBy != null) {
            bundle.putInt("created_by", createdBy);
        }

        bundle.putBoolean("with_lessons", withLessons);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run before the first autoRefresh, which reads mSchoolConfig, mCreatedBy and
     * mWithLessons.
     */
    private void initData() {
        mSchoolConfig = LetuUtils.getSchoolConfig();
        mFeedPresenter = new FeedPresenter(this, null);
        mCreatedBy = getArguments().getInt("created_by", 0);
        mWithLessons = getArguments().getBoolean("with_lessons", false);
        if (mCreatedBy == 0) {
            mCreatedBy = null;
        }
    }

    private void initFeedRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        mFeedRecycleView.setLayoutManager(layoutManager);
        // Adds an 8 dp transparent divider between items, converted to pixels for the current
        // screen density.
        mFeedRecycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.TRANSPARENT).size(DensityUtil.dip2px(getActivity(), 8)).build());
        mFeedRecycleView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                autoRefresh();
            }
        });
        ((SimpleItemAnimator) mFeedRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        mFeed = new Feed();
        mFeedAdapter = new FeedAdapter(getActivity(), mFeedRecords);
        mFeedAdapter.setSource(mFeed);
        mFeedAdapter.setDetailModel(false);
        mFeedAdapter.setOnActionListener(this);
        // Asks for the page after the current maxPosition cursor, filtered by the same author as
        // the refresh.
        mFeedAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mFeedPresenter.loadMoreFeeds(mCreatedBy, maxPosition);
            }
        });
        // Paging stays off until a refresh response reports has_more_results.
        mFeedAdapter.setEnableLoadMore(false);
        mFeedRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (mFeedAdapter != null) {
                    // Any change of scroll state closes an open copy-selection popup, so it does
                    // not float over rows that have moved.
                    mFeedAdapter.dismissCopySelectView();
                }
            }
        });
        mFeedRecycleView.setAdapter(mFeedAdapter);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.baseColor));
    }

    private View getLessonHeaderPager(List<LessonPagerItem> lessons, int position) {
        // The view is inflated with the RecyclerView's parent so it gets that parent's layout
        // params, but it is not attached there. The adapter attaches it as a header in
        // notifyLessons.
        FrameLayout headerView = (FrameLayout)LayoutInflater.from(getActivity()).inflate(R.layout.lesson_simple_pager_layout, (ViewGroup)mFeedRecycleView.getParent(), false);
        UltraViewPager viewPager = (UltraViewPager) headerView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new LessonSimpleItemPagerAdapter(lessons));
        // Each page fills 78% of the width so that neighbouring lessons show at the edges, and the
        // scale transformer shrinks the pages that are off centre.
        viewPager.setMultiScreen(0.78f);
        viewPager.setItemRatio(0.85f);
        viewPager.setPageTransformer(false, new UltraScaleTransformer());
        viewPager.setCurrentItem(position);
        return headerView;
    }

    /**
     * Jumps to the top and shows the spinner before asking for data. The spinner is turned off by
     * stopLoad, which refreshComplete calls.
     */
    private synchronized void autoRefresh() {
        mFeedRecycleView.scrollToPosition(0);
        mSwipeRefreshLayout.setRefreshing(true);
        // When the letter module is on, the letter badge is refreshed along with the feed.
        if (mSchoolConfig.letter_module) {
            mFeedPresenter.refreshFeedAndLetterRedPoint(mCreatedBy, mWithLessons);
        } else {
            mFeedPresenter.refreshFeed(mCreatedBy, mWithLessons);
        }
    }

    /**
     * Merges one uploaded record into the loaded feed. A record already present is replaced at the
     * same index. A new one goes to index 0 and increases count by one. Example: if count is 5 and
     * id 42 is not loaded, count becomes 6 and 42 is inserted at the front before the re-sort.
     */
    private void onCreateFeedSuccess(EventMessage<FeedRecordWrapper> eventMessage) {
        FeedRecord feedRecord = eventMessage.data.record;

        int existPosition = mFeed.getFeedRecordPosition(feedRecord.id);
        if (existPosition != -1) {
            mFeed.records.remove(existPosition);
            mFeed.records.add(existPosition, feedRecord);
        } else {
            mFeed.count = mFeed.count + 1;
            mFeed.records.add(0, feedRecord);
        }

        // The wrapper's geo and its tag, tag-node and type maps are merged into mFeed so the
        // adapter can resolve the new record's ids.
        if (eventMessage.data.geo != null) {
            mFeed.geos.put(eventMessage.data.geo.id, eventMessage.data.geo);
        }

        mFeed.tags.putAll(eventMessage.data.tags);
        mFeed.tag_nodes.putAll(eventMessage.data.tag_nodes);
        mFeed.types.putAll(eventMessage.data.types);
        mFeed.sortRecords();
        mFeedAdapter.setSource(mFeed);
        mFeedRecords.clear();
        mFeedRecords.addAll(mFeed.records);
        hideEmptyFeed();
        notifyView();
        mFeedRecycleView.setVisibility(View.VISIBLE);
        // The position is looked up again after sortRecords because the sort may move the record
        // away from index 0.
        mFeedRecycleView.scrollToPosition(mFeed.getFeedRecordPosition(feedRecord.id));
    }

    @Override
    public int getLayout() {
        return R.layout.story_teacher_feed_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice. Unregistering first lets this
        // run again when the view is recreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        mEmptySchoolView.setListener(this);
        initData();
        initFeedRecyclerView();
        autoRefresh();

        // init ws socket connection
        Intent intent = new Intent(getActivity(), WebSocketService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The socket is opened in
        // mServiceConnection's onServiceConnected.
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreateView. unbindService needs the fragment to
        // still be attached to its activity.
        EventBus.getDefault().unregister(this);
        // unbind websocket connection
        getActivity().unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public void refreshComplete(Feed feed) {
        // Broadcasts the response under "feed.refresh.count" before it is filtered or copied into
        // mFeed.
        EventBus.getDefault().post(new EventMessage<>("feed.refresh.count", feed));
        // Records still uploading are removed from the response so a half-finished post is not
        // listed from server data.
        filterUploadingFeed(feed);
        stopLoad();
        // A refresh replaces mFeed's contents, whereas loadMoreComplete adds to them.
        mFeed.clear();
        mFeed.addAll(feed);
        // An empty response clears both lists and shows the empty view. The load-more setting and
        // maxPosition are left unchanged here.
        if (mFeed.records == null || mFeed.records.size() == 0) {
            showEmptyFeed();
        } else {
            hideEmptyFeed();
            mFeedRecords.clear();
            mFeedRecords.addAll(mFeed.records);
            mFeedAdapter.setSource(mFeed);

            // Clears the adapter's stored copy-selection index, which may point at a record that
            // no longer exists.
            mFeedAdapter.resetCopySelectPosition();

            notifyView();

            if (!mFeed.has_more_results) {
                mFeedAdapter.setEnableLoadMore(false);
            } else {
                mFeedAdapter.setEnableLoadMore(true);
                // The next page is requested relative to this page's min_position.
                maxPosition = feed.min_position;
            }

            // The scroll to top runs 300 ms later on this thread's looper, after the rows have
            // been re-notified, rather than straight away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFeedRecycleView.scrollToPosition(0);
                }
            }, 300);
        }
    }

    @Override
    public void loadMoreComplete(Feed feed) {
        // A page can also contain records whose upload is not finished, so it is filtered the same
        // way as a refresh.
        filterUploadingFeed(feed);
        mFeed.addAll(feed);
        // The new page is appended and then the whole record list is sorted, so page boundaries do
        // not decide the order.
        mFeed.sortRecords();
        mFeedRecords.clear();
        mFeedRecords.addAll(mFeed.records);
        mFeedAdapter.setSource(mFeed);
        notifyView();
        if (!mFeed.has_more_results) {
            mFeedAdapter.setEnableLoadMore(false);
        } else {
            mFeedAdapter.setEnableLoadMore(true);
            maxPosition = feed.min_position;
        }
    }

    /**
     * 去除正在上传的动态，然后显示远端实时动态
     */
    private void filterUploadingFeed(Feed feed) {
        if (feed == null || feed.records == null || feed.records.isEmpty()) {
            return;
        }

        // Ids of upload schedules that have not succeeded are collected into a set. Any response
        // record with one of those ids is then removed. Example: pending ids {12}, records 10, 12,
        // 15 → 10, 15.
        AddFeedScheduleHandler addFeedScheduleHandler = new AddFeedScheduleHandler();
        List<FeedRecord> feedRecords = addFeedScheduleHandler.getNonSuccessSchedule();
        if (feedRecords == null || feedRecords.isEmpty()) {
            return;
        }

        Set<Integer> ids = new HashSet<>();
        for (FeedRecord feedRecord:feedRecords) {
            ids.add(feedRecord.id);
        }
        Iterator<FeedRecord> iterator = feed.records.iterator();
        while (iterator.hasNext()) {
            FeedRecord feedRecord = iterator.next();
            if (ids.contains(feedRecord.id)) {
                // Records are removed through the iterator because removing from feed.records
                // during a for-each loop would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    @Override
    public void showEmptyFeed() {
        // Both the adapter list and the model are emptied before the empty view appears, so no old
        // rows stay behind it.
        mFeedRecords.clear();
        mFeed.clear();
        mFeedAdapter.setSource(mFeed);
        notifyView();
        mEmptySchoolView.hide();

        // Styling and showing the empty view need resources, so this part is skipped when the
        // fragment is detached.
        if (getActivity() != null) {
            mEmptyLayout.setTextSize(17);
            mEmptyLayout.setTextMarginTop(SizeUtils.dp2px(getActivity(), 28));
            mEmptyLayout.setTextColor(Color.parseColor("#53a833"));
            mEmptyLayout.setBackgroundColor(0xffffffff);
            mEmptyLayout.showEmpty(getResources().getString(R.string.hint_none_feed), R.mipmap.bg_empty_feed);
        }
    }

    @Override
    public void hideEmptyFeed() {
        mFeedRecycleView.setVisibility(View.VISIBLE);
        mEmptyLayout.hide();
        mEmptySchoolView.hide();
    }

    @Override
    public void showEmptySchool() {
        // Unlike showEmptyFeed, this hides the RecyclerView as well, because the school
        // placeholder takes its place. mFeedRecords is not cleared here.
        mFeed.clear();
        mFeedAdapter.setSource(mFeed);
        notifyView();
        mFeedRecycleView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.show();
    }

    @Override
    public void hideEmptySchool() {
        mFeedRecycleView.setVisibility(View.VISIBLE);
        mEmptyLayout.hide();
        mEmptySchoolView.hide();
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
        // Same as showEmptySchool, but the placeholder shows the pending-approval hint.
        mFeed.clear();
        mFeedAdapter.setSource(mFeed);
        notifyView();
        mFeedRecycleView.setVisibility(View.GONE);
        mEmptyLayout.hide();
        mEmptySchoolView.showWithApprovalHint();
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {
        // A null response or a count of zero or less leaves the placeholder on screen.
        if (schoolPagingResponse == null || schoolPagingResponse.count <= 0) {
            return;
        }

        // The first school returned becomes the current one: the app role is switched to it and
        // this activity is closed.
        School school = schoolPagingResponse.results.get(0);
        LetuUtils.switchAppRole(getActivity(), LetuUtils.getCurrentBuildRole(), school.id);
        getActivity().finish();
    }

    @Override
    public void stopLoad() {
        // Ends both the load-more footer and the pull-to-refresh spinner, whichever one started
        // the request.
        mFeedAdapter.loadMoreComplete();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void notifyRating(int storyId, int storyPosition, Rating rating, boolean isRating) {
        // The position here indexes mFeedRecords. notifyComment and notifyDeleteComment index
        // mFeed.records instead.
        FeedRecord feedRecord = mFeedRecords.get(storyPosition);

        if (!isRating) {
            User user = OrgCache.THIS.getMyProfile();
            // Un-rating lowers the count and removes the first rating made by the current user.
            // Example: a count of 3 that includes my rating becomes 2 and my entry is removed.
            feedRecord.ratings.count--;
            Iterator<Rating> ratingIterator = feedRecord.ratings.results.iterator();
            while (ratingIterator.hasNext()) {
                Rating existingRating = ratingIterator.next();

                if (existingRating.created_by == user.id) {
                    ratingIterator.remove();
                    break;
                }
            }
        } else {
            feedRecord.ratings.count++;
            // The results list may be null when a record has no ratings yet, so it is created
            // before the new rating is added.
            if (feedRecord.ratings.results == null) {
                feedRecord.ratings.results = new ArrayList<>();
            }
            feedRecord.ratings.results.add(rating);
        }
        // Writes the same object back and rebinds only that row.
        mFeedRecords.set(storyPosition, feedRecord);
        notifyItemUpdate(storyPosition);
    }

    @Override
    public void notifyComment(int feedRecordId, int feedRecordPosition, Comment comment) {
        FeedRecord feedRecord = mFeed.records.get(feedRecordPosition);
        // Adds the posted comment to the record's count and list, creating the list if needed,
        // then rebinds every row.
        feedRecord.comments.count = feedRecord.comments.count + 1;
        if (feedRecord.comments.results == null) {
            feedRecord.comments.results = new ArrayList<>();
        }
        feedRecord.comments.results.add(comment);
        mFeed.records.set(feedRecordPosition, feedRecord);
        mFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyView() {
        mFeedAdapter.notifyDataAll();
    }

    @Override
    public void notifyItemUpdate(int position) {
        mFeedAdapter.notifyItemChange(position);
    }

    @Override
    public void notifyItemDeleted(int position) {
        // Rebinds all rows instead of animating the removal at position.
        mFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDeleteFeed(int position) {
        // Removes the same index from both lists, then shows the empty state once the last record
        // is gone.
        mFeedRecords.remove(position);
        mFeed.records.remove(position);
        mFeedAdapter.setSource(mFeed);
        notifyItemDeleted(position);

        if (mFeed.records.size() == 0) {
            showEmptyFeed();
        }
    }

    @Override
    public void notifyDeleteComment(int feedRecordPosition, int commentPosition) {
        FeedRecord feedRecord = mFeed.records.get(feedRecordPosition);
        // Lowers the count by one and removes the comment at commentPosition from the record's
        // result list. Only that row is rebound.
        feedRecord.comments.count = feedRecord.comments.count - 1;
        feedRecord.comments.results.remove(commentPosition);
        mFeed.records.set(feedRecordPosition, feedRecord);
        notifyItemUpdate(feedRecordPosition);
    }

    @Override
    public void notifyTextTranslate(String newText, int feedRecordPosition) {
        FeedRecord oldFeedRecord = mFeed.records.get(feedRecordPosition);
        if (oldFeedRecord != null) {
            // Stores the translation on the record and marks it visible. onViewOriginal clears the
            // flag but keeps the text so it can be reused.
            oldFeedRecord.data.translate_text = newText;
            oldFeedRecord.data.isTranslateTextVisible = true;
        }
        notifyItemUpdate(feedRecordPosition);
    }

    @Override
    public void showCommentAction(final FeedRecord feedRecord, final int feedRecordPosition, final Comment comment, final int commentPosition) {
        User me = OrgCache.THIS.getMyProfile();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // For your own comment the dialog offers only delete. For anyone else's it offers only
        // reply.
        if (comment.created_by == me.id) {
            builder.items(getString(R.string.delete));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    mFeedPresenter.deleteComment(feedRecordPosition, commentPosition, comment.id);
                }
            });
            builder.show();
        } else {
            builder.items(getString(R.string.reply));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    // 打开评论窗口，并且指定评论回复的评论
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    // Opens the comment editor with the reply target. The result comes back
                    // through onActivityResult, which submits the comment.
                    intent.putExtra("feed_record_position", feedRecordPosition);
                    intent.putExtra("feed_record_id", feedRecord.id);
                    intent.putExtra("reply_comment_id", comment.id);
                    startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
                }
            });
            builder.show();
        }
    }

    /**
     * 根据是否有课程单元栏目，展示相关的栏目内容
     */
    @Override
    public void notifyLessons(List<LessonPagerItem> lessons, int currentPosition) {
        View headView = getLessonHeaderPager(lessons, currentPosition);
        mFeedAdapter.setHeaderView(headView);
    }

    /**
     * 显示动态记录操作
     */
    @Override
    public void onActions(FeedRecord feedRecord, int position) {
        // Builds the record's action dialog from the record, its position, the presenter and
        // values looked up in mFeed's maps.
        FeedRecordActionDialog.FeedRecordActionBuilder builder = new FeedRecordActionDialog.FeedRecordActionBuilder(getActivity());
        builder.setFeedRecord(feedRecord);
        builder.setPosition(position);
        builder.setFeedPresenter(mFeedPresenter);

        // The geo is looked up by the record's geo_id in mFeed.geos, which refreshes, pages and
        // uploads fill.
        builder.setGeo(mFeed.geos.get(feedRecord.data.geo_id));
        if (feedRecord.lesson_id != 0) {
            builder.setLesson(mFeed.lessons.get(feedRecord.data.lesson_id));
        }

        // Tag ids are resolved to tag nodes or plain tags according to record_tagnode_module. Each
        // id is looked up in the matching mFeed map in the record's order.
        if (mSchoolConfig.record_tagnode_module) {
            ArrayList<TagNode> tagNodes = new ArrayList<>();

            for (Integer tagId:feedRecord.tag_nodes) {
                TagNode tagNode = mFeed.tag_nodes.get(tagId);
                tagNodes.add(tagNode);
            }
            builder.setTagNodes(tagNodes);
        } else {
            ArrayList<Tag> tags = new ArrayList<Tag>();

            for (Integer tagId:feedRecord.tags) {
                Tag tag = mFeed.tags.get(tagId);
                tags.add(tag);
            }
            builder.setTags(tags);
        }

        builder.build().show();
    }

    @Override
    public void onCommentActions(FeedRecord feedRecord, int feedRecordPosition, Comment comment, int commentPosotion) {
        showCommentAction(feedRecord, feedRecordPosition, comment, commentPosotion);
    }

    @Override
    public void onTeacherDetail(User user) {
        TeacherDetailActivity.openTeacherDetailActivity(getActivity(), user.id);
    }

    @Override
    public void onTranslate(FeedRecord feed, int feedRecordPosition) {
        // A translation already stored on the record is shown again without calling the presenter.
        if (StringUtils.isNotEmpty(feed.data.translate_text)) {
            notifyTextTranslate(feed.data.translate_text, feedRecordPosition);
        } else {
            mFeedPresenter.translateText(feed.data.text, feedRecordPosition);
        }
    }

    @Override
    public void onViewOriginal(FeedRecord feed, int feedRecordPosition) {
        // Switches back to the original text. The stored translation is kept for the next
        // onTranslate.
        feed.data.isTranslateTextVisible = false;
        notifyItemUpdate(feedRecordPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case C.RequestCode.COMMENT_TEXT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }

                    // Reads back the extras that onComment and showCommentAction put on the
                    // intent. A replyCommentId of 0 means the comment is not a reply.
                    int feedRecordId = data.getIntExtra("feed_record_id", 0);
                    int feedRecordPosition = data.getIntExtra("feed_record_position", 0);
                    String commentText = data.getStringExtra("text");
                    int replyCommentId = data.getIntExtra("reply_comment_id", 0);
                    mFeedPresenter.commentSubmit(feedRecordId, feedRecordPosition, commentText, replyCommentId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRating(FeedRecord note, int feedRecordPosition, boolean isRating) {
        // Both rating and un-rating go through the presenter, which calls back to notifyRating
        // with the updated state.
        mFeedPresenter.ratingSubmit(isRating, note, feedRecordPosition);
    }

    @Override
    public void onComment(FeedRecord feed, int feedRecordPosition) {
        // 打开评论窗口
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("feed_record_position", feedRecordPosition);
        intent.putExtra("feed_record_id", feed.id);
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
    }

    @Override
    public void onEmptySchoolRefresh() {
        mFeedPresenter.emptySchoolRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the binding completes the socket is asked to connect. Record updates then arrive as
     * "websocket.feedrecord.update" events in feedRecordUpdate.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WebSocketBinder webSocketBinder = (WebSocketBinder)service;
            webSocketBinder.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
