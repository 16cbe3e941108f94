/*
 * Shows a paged feed of timeline entries for one set of children, either a scope ("guarded" or
 * "followed", resolved through UserRelationsCache) or an explicit list of child ids, with a filter
 * popup above the list. Loading is delegated to TimelineParentPresenter, which calls back into
 * refreshComplete, loadMoreComplete, stopLoad and the notify methods; all of them mutate
 * timelineUIList, the same list instance the TimelineAdapter renders. EventBus handlers merge
 * uploaded, edited and deleted records into that list, and a synchronized set tracks record ids
 * whose upload has not yet succeeded. As the user scrolls, newly revealed entries are reported
 * read through TimelineService. onCreateView must run before onViewCreated, since the presenter
 * and arguments are set there and every view lookup assumes the fragment view exists.
 */
package com.altavio.modules.view.common.timeline.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UnReadCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.timeline.TimelineDeleteEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.TimelineReadSubmitResponse
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.timeline.Timeline
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineLike
import com.altavio.modules.service.TimelineService
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent
import com.altavio.modules.view.common.slientupload.uploadhandler.AddRecordScheduleHandler
import com.altavio.modules.view.common.timeline.activity.TimelineCommentActivity
import com.altavio.modules.view.common.timeline.adapter.TimelineAdapter
import com.altavio.modules.view.common.timeline.adapter.TimelineParentFilterAdapter
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.presenter.TimelineParentPresenter
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.modules.view.common.timeline.view.ITimelineParentView
import com.altavio.modules.view.common.timeline.view.TimelineActionDialog
import com.altavio.modules.view.common.timeline.view.TimelineParentEmptyView
import com.altavio.modules.view.parent.scan.activity.ScanActivity
import com.altavio.modules.view.parent.search.activity.ParentSearchByTagActivity
import com.altavio.service.websocket.WebSocketBinder
import com.altavio.service.websocket.WebSocketService
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.setStatisticEventId
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.EndOffsetItemDecoration
import com.altavio.views.IBackToContentTopView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.Collections
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the presenter's view, as the row action listener for the adapter and as a target that
 * can scroll back to the top; most methods dereference view!! and throw if called after the view
 * is gone.
 */
class TimelineParentFragment : BaseLoadDataSupportFragment(), ITimelineParentView, TimelineActionListener, IBackToContentTopView {

    /**
     * Created in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var timelinePresenter: TimelineParentPresenter

    /**
     * Both are rebuilt every time the filter popup opens; the popup reference is kept only so a
     * second tap can dismiss the open one.
     */
    var mFilterAdapter: TimelineParentFilterAdapter? = null
    var mFilterPopWindow: PopupWindow? = null
    /**
     * Chooses between the two-line and one-line empty hint in scope mode, and is saved and
     * restored with the instance state.
     */
    var isDisplayOnParentMain = false

    /**
     * First list index to include in the next read report; reset to 0 on refresh and advanced only
     * after the server accepts a report.
     */
    private var mMaxVisibleItemPosition: Int = 0

    /**
     * Built in initRecyclerView over timelineUIList, so every list change must be followed by an
     * adapter notify call.
     */
    private lateinit var timelineAdapter: TimelineAdapter

    /**
     * Used only when the scope string is empty; filled from the "children_ids" argument.
     */
    var mChildrenIds: MutableList<Int> = arrayListOf()
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place instead of
     * being reassigned.
     */
    var timelineUIList: MutableList<TimelineUI> = arrayListOf()

    /**
     * "guarded", "followed", or empty for id-based instances; other values match none of the scope
     * branches.
     */
    var mChildrenScope: String? = null
    /**
     * Paging cursor sent with load-more requests, taken from minPosition of the last page that
     * reported more results, and also written to UnReadCache after a refresh.
     */
    var maxPosition: String = ""
    /**
     * Key of the active filter, replaced from C.StoryFilterType.KEY_ARRAY when the user picks a
     * popup row.
     */
    var mCurrentFilterType: String = "all"


    /**
     * Synchronized because initUploadingRecordIds refills it on an io thread while main-thread
     * event handlers add and remove ids.
     */
    var mUploadingRecordIds: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    override fun getLayout(): Int {
        return R.layout.timeline_parent_fragment_layout
    }


    /**
     * Acts only when the event targets the tab matching this fragment's scope, so the guarded and
     * followed instances scroll independently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMyChildTabReReselect(eventMessage: EventMessage<*>) {
        if ("story_index_page_scroll_to_top_my_child" == eventMessage.action && "guarded" == mChildrenScope) {
            if (view!!.findViewById<View>(R.id.recyclerView) != null) {
                onBackToContentTop()
            }
        }
    }


    /**
     * Same as the guarded handler, for the followed-children tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowedChildTabReReselect(eventMessage: EventMessage<*>) {
        if ("story_index_page_scroll_to_top_followed_child" == eventMessage.action && "followed" == mChildrenScope) {
            if (view!!.findViewById<View>(R.id.recyclerView) != null) {
                onBackToContentTop()
            }
        }
    }

    /**
     * Tells whether any of the given user ids belongs to this fragment's children: in scope mode
     * it checks the cached guardian or followed children, otherwise mChildrenIds. For example,
     * scope "followed" with cached followed children 3 and 7 and record users [7] returns true; an
     * empty cache or unknown scope returns false.
     */
    private fun isUploadingNoteContainsChild(userIds: List<Int>): Boolean {
        if (StringUtils.isNotEmpty(mChildrenScope)) {
            if ("guarded" == mChildrenScope) {
                val myMyGuardianChildren = UserRelationsCache.THIS.myGuardianChildren
                if (myMyGuardianChildren == null || myMyGuardianChildren.isEmpty()) {
                    return false
                }
                for (user in myMyGuardianChildren) {
                    if (userIds.contains(user.id)) {
                        return true
                    }
                }
            } else if ("followed" == mChildrenScope) {
                val myFollowedChildren = UserRelationsCache.THIS.myFollowedChildren
                if (myFollowedChildren == null || myFollowedChildren.isEmpty()) {
                    return false
                }
                for (user in myFollowedChildren) {
                    if (userIds.contains(user.id)) {
                        return true
                    }
                }
            }
        } else if (mChildrenIds.isNotEmpty()) {
            for (userId in userIds) {
                if (mChildrenIds.contains(userId)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Marks the record as uploading so the actions dialog is opened in its uploading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoryUploadStart(eventMessage: UploadScheduleEvent<NewRecord>) {
        if ("record.upload.start" == eventMessage.action) {
            addUploadingRecordId(eventMessage.data.id)
        }
    }

    /**
     * Also handles edit success when it arrives as an upload event; it closes the
     * "storyUpload_time" timing event, merges the record into the feed, then clears its uploading
     * mark.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadSuccess(eventMessage: UploadScheduleEvent<NewRecord>) {
        if ("record.upload.success" == eventMessage.action || "timeline.edit.success" == eventMessage.action) {
            setStatisticEventId("storyUpload_time")
                    .put("name", "storyUpload_time")
                    .sendTimeEndEvent(this)
            onRecordUpdate(eventMessage.data)
            removeUploadingRecordId(eventMessage.data.id)
        }
    }


    /**
     * A failed upload keeps its record marked, with the record id looked up from the schedule id;
     * nothing is added when the lookup returns null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFailed(eventMessage: UploadScheduleEvent<Any?>) {
        if ("record.upload.failed" == eventMessage.action) {
            val recordIdByScheduleId = AddRecordScheduleHandler().getRecordIdByScheduleId(eventMessage.scheduleId)
            if (recordIdByScheduleId != null) {
                addUploadingRecordId(recordIdByScheduleId)
            }
        }
    }

    /**
     * Abandoned uploads are handled by rebuilding the whole set from the stored schedules that
     * have not succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadGiveup(eventMessage: UploadScheduleEvent<Any?>) {
        if ("record.upload.giveup" == eventMessage.action) {
            initUploadingRecordIds()
        }
    }

    /**
     * Edit success delivered as a plain EventMessage takes the same merge path as an upload
     * success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditSuccess(eventMessage: EventMessage<NewRecord>) {
        if ("timeline.edit.success" == eventMessage.action) {
            val timelineUI = eventMessage.data
            onRecordUpdate(timelineUI)
            removeUploadingRecordId(eventMessage.data.id)
        }
    }

    /**
     * Outside a refresh, records whose users are none of this fragment's children are ignored;
     * during a refresh the record is merged unconditionally. The record is wrapped as a "record"
     * Timeline, replaces the entry with the same label and id or is appended, and the list is
     * re-sorted.
     */
    private fun onRecordUpdate(record: NewRecord) {
        val findViewById = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if (findViewById != null && !findViewById.isRefreshing()) {
            val memberIds = record.users.map { it.id }
            if (!isUploadingNoteContainsChild(memberIds)) {
                return
            }
        }

        // A fresh TimelineTop is attached to the wrapper before it is converted with toTimelineUI.
        val timeline: Timeline = Timeline()
        timeline.data = record
        timeline.object_id = record.id
        timeline.object_label = "record"
        timeline.top = Timeline.TimelineTop()

        // -1 means no entry with this label and id is in the list yet.
        var timelinePosition = TimelineUI.getTimelineUIPositionByObjLabelId(timeline.object_label, timeline.object_id, timelineUIList)
        if(timelinePosition != -1) {
            timelineUIList[timelinePosition] = timeline.toTimelineUI()
        } else {
            timelineUIList.add(timeline.toTimelineUI())
        }
        // Sorting after the insert places an appended record among the existing entries by
        // TimelineUI.sortTimelineUIList's order.
        TimelineUI.sortTimelineUIList(timelineUIList)
        hideEmptyTimeline()
        notifyView()
        // The scroll uses the index found before sorting, and only for a replaced entry.
        if(timelinePosition != -1) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(timelinePosition)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadRecordAdd(eventMessage: EventMessage<*>) {
        if ("book.readrecord.add.success" == eventMessage.action) {
        }
    }

    /**
     * Removes the first entry whose label and id match the event and switches to the empty view
     * when none remain; events for entries not in the list change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimelineDeleted(eventMessage: TimelineDeleteEvent) {
        var timelinePosition = -1
        var index = 0
        val iterator = timelineUIList.iterator()
        while (iterator.hasNext()) {
            var timelineUI = iterator.next()
            if (timelineUI.objectLabel == eventMessage.objLabel && timelineUI.objectId == eventMessage.objId) {
                timelinePosition = index
                break
            }
            index++
        }
        if(timelinePosition != -1) {
            timelineUIList.removeAt(timelinePosition)
            notifyItemDeleted(timelinePosition)
            if(timelineUIList.size == 0 ) {
                showEmptyTimeline()
            }
        }
    }


    /**
     * In scope mode any child removal triggers a refresh; in id mode only removals that include
     * one of this fragment's ids do, and only once. For example, ids [5] and removed [2, 5]
     * refresh on 5 and return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenRemove(eventMessage: EventMessage<*>) {
        if ("cache.child.remove" == eventMessage.action) {
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                autoRefresh()
            } else {
                if (mChildrenIds.isNotEmpty()) {
                    // The event payload is cast unchecked to a list of ints.
                    val removedChildrenIds: List<Int> = eventMessage.data as List<Int>
                    if (removedChildrenIds.isNotEmpty()) {
                        for (removedChildrenId in removedChildrenIds) {
                            if (mChildrenIds.contains(removedChildrenId)) {
                                autoRefresh()
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Added children only change scope-based feeds, since an id list is fixed at creation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenAdd(eventMessage: EventMessage<*>) {
        if ("cache.child.add" == eventMessage.action) {
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                autoRefresh()
            }
        }
    }

    /**
     * Returns the same fragment so the flag can be chained after getInstance.
     */
    fun isDisplayOnParentMain(isDisplayOnParentMain: Boolean): TimelineParentFragment {
        this.isDisplayOnParentMain = isDisplayOnParentMain
        return this@TimelineParentFragment
    }


    /**
     * Becomes true after the first accepted read report, which stops the global layout listener
     * from reporting again.
     */
    private var mInitialed = false

    /**
     * Both completion callbacks pass each page here before adding it to the list.
     */
    fun filterUploadingTimeline(timelineUIList: List<TimelineUI>) {

    }

    /**
     * Unregistering first avoids EventBus's exception on a second register for the same
     * subscriber. The web socket service is bound here and unbound in onDestroy; arguments are
     * copied into fields before the presenter is created.
     */
    override fun onCreateView(rootView: View, savedInstanceState: Bundle?) {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        val intent = Intent(activity, WebSocketService::class.java)
        activity?.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)

        // The scope factories store null here, so mChildrenIds stays empty for them.
        val intArrayList: ArrayList<Int>? = arguments?.getIntegerArrayList("children_ids")
        if (intArrayList != null) {
            mChildrenIds.addAll(intArrayList)
        }
        mChildrenScope = arguments?.getString("children_scope")
        timelinePresenter = TimelineParentPresenter(this)
    }

    /**
     * The recycler and adapter must exist before autoRefresh, because the presenter's callbacks
     * use the adapter. Only id-based instances start loading here; scope instances rely on
     * loadData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUploadingRecordIds()
        initTimelineFilterView(0)
        initRecyclerView()
        if (mChildrenIds.isNotEmpty()) {
            autoRefresh()
        }
    }

    /**
     * Shows the filter bar, writes the count label and reattaches the click listener; it is called
     * again after every refresh and filter change, and isFastClick drops rapid repeat taps.
     */
    private fun initTimelineFilterView(timelineCount: Int) {
        val filterContainer = view!!.findViewById<RelativeLayout>(R.id.filterContainer)
        if (filterContainer != null) {
            filterContainer.visibility = View.VISIBLE
        }
        setTimelineCount(timelineCount)
        view!!.findViewById<TextView>(R.id.timelineFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }
                statisticCountEvent(this@TimelineParentFragment, "storyFeed_filter")
                showStoryFilterView(view!!.findViewById(R.id.llTimelineFilter))
            }
        })
    }

    /**
     * Produces "<current filter name>(<count>)", for example a count of 12 gives the filter's text
     * followed by "(12)".
     */
    private fun setTimelineCount(timelineCount: Int) {
        val textView = view!!.findViewById<TextView>(R.id.timelineCount)
        val currentFilterTypeStr = LetuUtils.getStringResource(C.StoryFilterType.TEXT_ARRAY.get(mCurrentFilterType))

        textView.text = "$currentFilterTypeStr(${timelineCount})"
    }

    /**
     * A tap while the popup is showing only dismisses it; otherwise a new popup and adapter are
     * built. Its width is 40% of the screen for Chinese locales and 70% otherwise, so a 1080 px
     * screen gives 432 or 756 px.
     */
    private fun showStoryFilterView(targetView: View?) {
        if (targetView == null) {
            return
        }

        if (mFilterPopWindow != null && mFilterPopWindow!!.isShowing()) {
            mFilterPopWindow?.dismiss()
            return
        }

        val filterView = LayoutInflater.from(activity).inflate(R.layout.popwindow_story_filter_layout, null)
        val listView = filterView.findViewById<View>(R.id.story_filter_list) as ListView
        val filterNameList = C.StoryFilterType.FILTER_TEXT_ARRAY.values.map { LetuUtils.getStringResource(it) }

        mFilterAdapter = TimelineParentFilterAdapter(activity, filterNameList)
        mFilterAdapter?.setCurrentFilterType(mCurrentFilterType)
        listView.setAdapter(mFilterAdapter)

        // The tapped row position indexes KEY_ARRAY, so FILTER_TEXT_ARRAY's values must list the
        // filters in the same order; the count label resets to 0 until the refreshed page arrives.
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mCurrentFilterType = C.StoryFilterType.KEY_ARRAY[position]
                mFilterPopWindow?.dismiss()
                initTimelineFilterView(0)
                autoRefresh()
            }

        })

        val language = Locale.getDefault().language
        val filterWidthRatio = if (language.contains("zh")) {
            0.4
        } else {
            0.7
        }
        val percent = DensityUtil.getScreenMetrics(activity).widthPixels * filterWidthRatio
        val popWindowWidth = percent.toInt()

        mFilterPopWindow = PopupWindow()

        mFilterPopWindow?.setWidth(popWindowWidth)
        mFilterPopWindow?.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

        mFilterPopWindow?.contentView = filterView

        mFilterPopWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

//        设置外部可点击
        mFilterPopWindow?.isOutsideTouchable = true

        mFilterPopWindow?.setClippingEnabled(true)
        // This rounded background replaces the transparent one set a few lines earlier.
        mFilterPopWindow?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.shape_corner_bg_12dp))
        // Being focusable lets the back key and outside touches dismiss the popup, which triggers
        // the dismiss listener below.
        mFilterPopWindow?.isFocusable = true

        // Announces the dismissal on EventBus and rotates the filter arrow back to 0 degrees.
        mFilterPopWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                EventBus.getDefault().post(EventMessage<Any>("story_index_page_filter_dismiss", ""))
                val arrowImage = view!!.findViewById<ImageView>(R.id.filterArrowImage)
                if (arrowImage != null) {
                    arrowImage.animate()?.rotation(0f)?.setDuration(500)?.start()
                }
            }

        })
        EventBus.getDefault().post(EventMessage<String>("story_index_page_filter_show", ""))
        val OFFSET_X = DensityUtil.dip2px(activity, 8f)
        val OFFSET_Y = DensityUtil.dip2px(activity, 8f)
        // Below API 24 the popup drops down 8 dp right and below the anchor. From API 24 it is
        // placed in absolute screen coordinates: x = screen width - popup width - 20 px, y =
        // anchor bottom + 15 px; with a 1080 px screen and 756 px popup, x is 304.
        if (Build.VERSION.SDK_INT < 24) {
            mFilterPopWindow?.showAsDropDown(targetView, OFFSET_X, OFFSET_Y)
        } else {
            val location = IntArray(2)
            targetView.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]

            mFilterPopWindow?.showAtLocation(targetView, Gravity.NO_GRAVITY, DensityUtil.getScreenMetrics(activity).widthPixels - popWindowWidth - 20, top + targetView.height + 15)
        }

        // Points the arrow up while the popup is open; the dismiss listener turns it back.
        if (view!!.findViewById<ImageView>(R.id.filterArrowImage) != null) {
            val img = view!!.findViewById<ImageView>(R.id.filterArrowImage)
            if (img != null) {
                img.animate()?.rotation(180f)?.setDuration(500)?.start()
            }
        }
    }

    /**
     * Only the main-page flag survives recreation; the other fields are rebuilt from arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isDisplayOnParentMain", isDisplayOnParentMain)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            isDisplayOnParentMain = savedInstanceState.getBoolean("isDisplayOnParentMain")
        }
    }

    /**
     * Undoes the EventBus registration and service binding made in onCreateView.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        activity?.unbindService(mServiceConnection)
        super.onDestroy()
    }

    fun setRefreshEnable(enable: Boolean) {
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setEnabled(enable)
    }

    /**
     * Sets a 12 dp divider and a 56 dp offset at the end of the list, routes pull-to-refresh to
     * autoRefresh, and disables change animations so single-item updates redraw in place. Load
     * more starts disabled and is enabled only once a page reports more results.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        layoutManager.setRecycleChildrenOnDetach(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).color(Color.parseColor("#F1F1F1")).size(DensityUtil.dip2px(activity, 12f)).build())
        val offset = DensityUtil.dip2px(activity, 56f)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(EndOffsetItemDecoration(offset))
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                autoRefresh()
            }
        })

        (view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        timelineAdapter = TimelineAdapter(requireContext(), timelineUIList)
        timelineAdapter.actionListener = this
        timelineAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Sends the same filter, scope and date range as a refresh, with maxPosition as
                // the cursor for the next page.
                timelinePresenter.loadMoreTimelineParent(mChildrenIds, mChildrenScope, mCurrentFilterType, arguments?.getString("start_at"), arguments?.getString("end_at"), maxPosition)
            }
        })
        timelineAdapter.setEnableLoadMore(false)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = timelineAdapter

        // When scrolling stops, entries up to the last visible one are reported read; every scroll
        // state change also closes the adapter's copy-select view.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val recyclerViewLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastItemPosition = recyclerViewLayoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setTimelineRead(lastItemPosition)
                }
                timelineAdapter.dismissCopySelectView()
            }
        })

        // Until a report succeeds, each layout reports the visible entries, minus the adapter's
        // load-more row, so the first screen is counted without a scroll; after that the listener
        // does nothing.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if (!mInitialed) {
                    if (view!!.findViewById<RecyclerView>(R.id.recyclerView) != null && view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager != null) {
                        val recyclerViewLayoutManager = view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
                        val lastItemPosition = recyclerViewLayoutManager.findLastVisibleItemPosition()
                        setTimelineRead(lastItemPosition - timelineAdapter.loadMoreViewCount)
                    }
                }
            }
        })

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.baseColor))
    }

    /**
     * Reports entry ids from mMaxVisibleItemPosition through lastItemPosition inclusive, skipping
     * empty and repeated ids. For example, with the cursor at 0 and last visible 3, indexes 0 to 3
     * are sent and the cursor becomes 3 on success, so the next report starts at 3 again.
     * Positions out of range or below the cursor send nothing.
     */
    private fun setTimelineRead(lastItemPosition: Int) {
        if (lastItemPosition < mMaxVisibleItemPosition) {
            return
        }
        val timelineIdList = mutableListOf<String>()
        if (lastItemPosition < 0 || lastItemPosition >= timelineUIList.size) {
            return
        }
        for (i in mMaxVisibleItemPosition..lastItemPosition) {
            val timelineUI = timelineUIList[i]
            val timelineId = timelineUI.id
            if (StringUtils.isNotEmpty(timelineId) && !timelineIdList.contains(timelineId)) {
                timelineIdList.add(timelineId!!)
            }
        }
        if (timelineIdList.isNotEmpty()) {
            // Ids are parsed with toInt, which throws NumberFormatException on a non-numeric id;
            // bindToLifecycle ties the request to the fragment's lifecycle.
            TimelineService.THIS.setTimelineRead(timelineIdList.map { it.toInt() } as ArrayList<Int>)
                    .compose(bindToLifecycle())
                    .subscribe(object : DataCallback<ArrayList<TimelineReadSubmitResponse>>() {
                        override fun successful(timelineReadSubmitResponses: ArrayList<TimelineReadSubmitResponse>, response: Response<*>) {
                            mInitialed = true
                            mMaxVisibleItemPosition = lastItemPosition
                        }

                        // On failure the cursor stays put, so the same range is sent again on the
                        // next report.
                        override fun failed(message: String, call: Call<ArrayList<TimelineReadSubmitResponse>>) {}
                    })
        }
    }

    /**
     * In scope mode with no cached children of that kind, the add or follow prompt is shown and
     * nothing is requested. Otherwise the list jumps to the top, the spinner starts and the
     * presenter loads the first page with an empty cursor.
     */
    private fun autoRefresh() {
        if (StringUtils.isNotEmpty(mChildrenScope)) {
            if ("guarded" == mChildrenScope) {
                if (UserRelationsCache.THIS.myGuardianChildrenCount <= 0) {
                    showEmptyChildren()
                    return
                }
            } else if ("followed" == mChildrenScope) {
                if (UserRelationsCache.THIS.myFollowedChildrenCount <= 0) {
                    showEmptyChildren()
                    return
                }
            }
        } else if (mChildrenIds.isNotEmpty() && mChildrenIds.isEmpty()) {
            return
        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(true)

        timelinePresenter.refreshTimelineParent(mChildrenIds, mChildrenScope, mCurrentFilterType, arguments?.getString("start_at"), arguments?.getString("end_at"), "")

    }

    /**
     * Rebuilds the uploading set from the schedule handler on an io thread; clearing and refilling
     * inside the set's lock keeps main-thread adds and removes from interleaving with the rebuild.
     */
    private fun initUploadingRecordIds() {

        Observable.just(true).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe {
            val nonSuccessSchedule = AddRecordScheduleHandler().nonSuccessSchedule
            synchronized(mUploadingRecordIds) {
                mUploadingRecordIds.clear()
                if (nonSuccessSchedule != null) {
                    for (record in nonSuccessSchedule) {
                        if (StringUtils.isNotEmpty(record.id)) {
                            mUploadingRecordIds.add(record.id)
                        }
                    }
                }
            }
        }
    }

    /**
     * The set is synchronized itself, so no extra lock is taken here.
     */
    private fun addUploadingRecordId(recordId: String) {
        mUploadingRecordIds.add(recordId)
    }

    private fun removeUploadingRecordId(recordId: String) {
        mUploadingRecordIds.remove(recordId)
    }

    /**
     * Replaces the feed with a first page: the read cursor returns to 0, footers and copy
     * selection are cleared, and the list is refilled in place. An empty page shows the empty view
     * and returns before the unread update and broadcast; otherwise paging is enabled with the new
     * cursor or an end footer is added.
     */
    override fun refreshComplete(timelineUIList: List<TimelineUI>, timelineCount: Int, hasMoreResult: Boolean, minPosition: String) {
        this.mMaxVisibleItemPosition = 0

        filterUploadingTimeline(timelineUIList)
        timelineAdapter.removeAllFooterView()
        timelineAdapter.resetCopySelectPosition()
        this.timelineUIList.clear()
        this.timelineUIList.addAll(timelineUIList)

        initTimelineFilterView(timelineCount)

        if (this.timelineUIList.size == 0) {
            showEmptyTimeline()
            return
        } else {
            hideEmptyTimeline()
            notifyView()

            if (hasMoreResult) {
                this.timelineAdapter.setEnableLoadMore(true)
                this.maxPosition = minPosition
            } else {
                timelineAdapter.setEnableLoadMore(false)
                if(timelineUIList.isNotEmpty()) {
                    var footerView = LayoutInflater.from(context).inflate(R.layout.story_adapter_footer, null)
                    timelineAdapter.addFooterView(footerView)
                }
            }
            // The 300 ms delay lets the adapter lay out the new data before jumping to the top;
            // the activity check skips it once the fragment is detached.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (activity != null) {
                        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView?.scrollToPosition(0)
                    }
                }
            }, 300)
        }

        // Scope feeds record the cursor as the unread position for "child.new.story" and announce
        // the finished refresh with their scope.
        if (StringUtils.isNotEmpty(mChildrenScope)) {
            UnReadCache.updateUnReadCountByBusinessTypeAndId("child.new.story", mChildrenScope ?: "", maxPosition)
            EventBus.getDefault().post(EventMessage("story_index_page_refresh_completely", mChildrenScope))
        }

    }

    /**
     * Appends a further page without touching the count label; the end footer is added only when
     * the server reports no more results.
     */
    override fun loadMoreComplete(timelineUIList: List<TimelineUI>, timelineCount: Int, hasMoreResult: Boolean, minPosition: String) {

        filterUploadingTimeline(timelineUIList)

        this.timelineUIList.addAll(timelineUIList)

        notifyView()

        if (hasMoreResult) {
            this.timelineAdapter.setEnableLoadMore(true)
            this.maxPosition = minPosition
        } else {
            timelineAdapter.setEnableLoadMore(false)
            var footerView = LayoutInflater.from(context).inflate(R.layout.story_adapter_footer, null)
            timelineAdapter.addFooterView(footerView)
        }
    }

    /**
     * Clears the list and footers, then in scope mode shows the two-line hint when on the main
     * page or the one-line hint otherwise, and in id mode the one-line hint. The filter bar stays
     * visible with a count of 0 so the user can switch filters.
     */
    override fun showEmptyTimeline() {
        this.timelineUIList.clear()
        notifyView()

        if (activity != null) {
            timelineUIList.clear()
            timelineAdapter.removeAllFooterView()
            notifyView()
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                val emptyView = view!!.findViewById<TimelineParentEmptyView>(R.id.emptyView)
                if (isDisplayOnParentMain) {
                    emptyView.showEmpty(getString(R.string.hint_empty_record_no_data1), getString(R.string.hint_empty_record_no_data2), R.mipmap.bg_empty_record)
                } else {
                    emptyView.showEmpty(getString(R.string.hint_empty_record_no_data1), R.mipmap.bg_empty_record)
                }
                emptyView.showAddKidBtn(false)
                initTimelineFilterView(0)
                view!!.findViewById<RelativeLayout>(R.id.filterContainer).visibility = View.VISIBLE
            } else if (mChildrenIds.isNotEmpty()) {
                val emptyView = view!!.findViewById<TimelineParentEmptyView>(R.id.emptyView)
                emptyView.showEmpty(getString(R.string.hint_empty_record_no_data1), R.mipmap.bg_empty_record)
                emptyView.showAddKidBtn(false)
                initTimelineFilterView(0)
                view!!.findViewById<RelativeLayout>(R.id.filterContainer).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reverses showEmptyTimeline and showEmptyChildren by showing the list and filter bar and
     * hiding the empty view.
     */
    override fun hideEmptyTimeline() {
        if (activity != null) {
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            view!!.findViewById<TimelineParentEmptyView>(R.id.emptyView).hide()
            view!!.findViewById<RelativeLayout>(R.id.filterContainer).visibility = View.VISIBLE
        }
    }

    /**
     * Ends both the load-more state and the pull-to-refresh spinner.
     */
    override fun stopLoad() {
        timelineAdapter.loadMoreComplete()
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(false)
    }

    /**
     * Unliking decrements likesCount and removes the first like created by the current profile;
     * liking increments it and appends the new like. For example a count of 3 becomes 2 on unlike.
     * A null likesCount throws on the !! dereference.
     */
    override fun notifyLike(timelinePosition: Int, like: TimelineLike, isLiked: Boolean) {
        val timeline = timelineUIList!![timelinePosition]
        if (!isLiked) {
            val myProfile: User = OrgCache.THIS.getMyProfile()
            timeline.likesCount = timeline.likesCount!! - 1
            var iterator = timeline.likes.iterator()
            while (iterator.hasNext()) {
                val currentUser = iterator.next().created_user
                if (currentUser != null && currentUser.id == myProfile.id) {
                    iterator.remove()
                    break
                }
            }
        } else {
            timeline.likesCount = timeline.likesCount!! + 1
            timeline.likes.add(like)
        }
        timelineAdapter.setData(timelinePosition, timeline)
    }

    /**
     * Appends the comment and pushes the updated entry back through setData so only that row
     * changes.
     */
    override fun notifyComment(timelinePosition: Int, comment: TimelineComment) {
        val timeline = timelineUIList!![timelinePosition]
        timeline.comments.add(comment)
        timelineAdapter.setData(timelinePosition, timeline)
    }

    override fun notifyView() {
        timelineAdapter.notifyDataSetChanged()
    }

    override fun notifyItemUpdate(position: Int) {
        timelineAdapter.notifyItemChanged(position)
    }

    /**
     * The position is not used; the whole adapter is redrawn.
     */
    override fun notifyItemDeleted(position: Int) {
        timelineAdapter.notifyDataSetChanged()
    }

    /**
     * Removes by index, so the position must still match the current list; an emptied list
     * switches to the empty view.
     */
    override fun notifyDeleteTimeline(position: Int) {
        timelineUIList!!.removeAt(position)
        notifyItemDeleted(position)
        if (timelineUIList!!.size == 0) {
            showEmptyTimeline()
        }
    }

    /**
     * Removes the comment by index within the entry and rebinds only that row.
     */
    override fun notifyDeleteComment(timelinePosition: Int, commentPosition: Int) {
        val timeline = timelineUIList!![timelinePosition]
        timeline.comments.removeAt(commentPosition)
        timelineUIList!![timelinePosition] = timeline
        timelineAdapter.setData(timelinePosition, timeline)
    }

    /**
     * Shows the translated text in a scrollable dialog whose only button closes it.
     */
    override fun notifyTextTranslate(newText: String, position: Int) {
        if (activity != null) {
            val builder = EtuDialog.Builder(requireActivity())
            builder!!.unLimitedTitle(getString(R.string.timeline_translate_result)).positiveText(com.altavio.R.string.close).onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                }
            })
            builder.scrollContent(newText)
            builder.show()
        }
    }

    /**
     * A comment by the current profile offers only Delete, which goes to the presenter; any other
     * comment offers only Reply, which opens the comment screen with the reply id. The reply
     * result comes back through onActivityResult.
     */
    override fun showCommentAction(timeline: TimelineUI, timelinePosition: Int, comment: TimelineComment, commentPosition: Int) {
        if (activity != null) {
            val myProfile = OrgCache.THIS.getMyProfile()
            val builder = MaterialDialog.Builder(requireActivity())
            val createdUser = comment.created_user
            if (createdUser != null && createdUser.id == myProfile.id) {
                builder.items(getString(R.string.delete))
                builder.itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?) {
                        timelinePresenter!!.deleteComment(timelinePosition, comment.id, commentPosition, timeline.objectId, timeline.objectLabel)
                    }
                })
                builder.show()
            } else {
                builder.items(getString(R.string.reply))
                builder.itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?) {
                        val intent = Intent(activity, TimelineCommentActivity::class.java)
                        intent.putExtra("timeline_position", timelinePosition)
                        intent.putExtra("timeline_id", timeline.id)
                        intent.putExtra("reply_comment_id", comment.id)
                        intent.putExtra("obj_id", timeline.objectId)
                        intent.putExtra("obj_label", timeline.objectLabel)
                        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT)
                    }
                })
                builder.show()
            }
        }
    }

    /**
     * Scope-based instances start their first load through this call.
     */
    override fun loadData() {
        autoRefresh()
    }

    /**
     * Like and unlike requests go to the presenter, which answers through notifyLike.
     */
    override fun onLike(timeline: TimelineUI, timelinePosition: Int, isLiked: Boolean) {
        timelinePresenter!!.likeSubmit(isLiked, timeline.objectId, timeline.objectLabel, timelinePosition)
    }

    /**
     * The entry position and object identifiers travel through the intent so the result can be
     * matched back to the row.
     */
    override fun onComment(timeline: TimelineUI?, timelinePosition: Int) {
        val intent = Intent(activity, TimelineCommentActivity::class.java)
        intent.putExtra("timeline_position", timelinePosition)
        intent.putExtra("timeline_id", timeline?.id)
        intent.putExtra("obj_id", timeline?.objectId)
        intent.putExtra("obj_label", timeline?.objectLabel)
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT)
    }

    /**
     * The dialog gets the presenter and whether the entry's object id is still in the uploading
     * set.
     */
    override fun onActions(timeline: TimelineUI?, timelinePosition: Int) {
        val builder = TimelineActionDialog.TimelineActionBuilder(activity)
        builder.setContext(activity)
        builder.setPosition(timelinePosition)
        builder.setTimelineUI(timeline)
        builder.setParentPresenter(timelinePresenter)
        builder.setIsUploading(mUploadingRecordIds.contains(timeline?.objectId))
        builder.build().show()
    }

    override fun onTextViewOriginal(test: String, timelinePosition: Int) {
    }

    override fun onCommentItemActions(timeline: TimelineUI, timelinePosition: Int, comment: TimelineComment, commentPosition: Int) {
        showCommentAction(timeline, timelinePosition, comment, commentPosition)
    }

    override fun onTextTranslate(text: String, timelinePosition: Int) {
        timelinePresenter!!.translateText(text, timelinePosition)
    }

    /**
     * Scrolls smoothly, unlike the instant jumps used after a refresh.
     */
    override fun onBackToContentTop() {
        if (activity != null) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    override fun onTagSearch(tagName: String?, tagId: Int) {
        ParentSearchByTagActivity.openParentSearchByTagActivity(context, tagName, tagId)
    }

    override fun onUserDetail(user: User?) {
    }

    /**
     * Only a successful comment result with data is handled; a missing position or reply id
     * defaults to 0 before going to commentSubmit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == C.RequestCode.COMMENT_TEXT && resultCode == Activity.RESULT_OK && data != null) {
            val timelinePosition = data.getIntExtra("timeline_position", 0)
            val commentText = data.getStringExtra("text")
            val replyId = data.getIntExtra("reply_comment_id", 0)
            val objectId = data.getStringExtra("obj_id")
            val objectLabel = data.getStringExtra("obj_label")
            timelinePresenter!!.commentSubmit(timelinePosition, commentText, replyId, objectId, objectLabel)
        }
    }

    /**
     * Hides the list and filter bar. The guarded scope shows an add-child prompt whose button
     * opens ScanActivity; the followed scope shows a follow prompt without a button.
     */
    override fun showEmptyChildren() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setVisibility(View.GONE)
        val filterContainer = view!!.findViewById<RelativeLayout>(R.id.filterContainer)
        filterContainer.setVisibility(View.GONE)
        if (activity != null) {
            if (StringUtils.isNotEmpty(mChildrenScope)) {
                if ("guarded" == mChildrenScope) {
                    val emptyView = view!!.findViewById<TimelineParentEmptyView>(R.id.emptyView)
                    emptyView.showEmpty(getString(R.string.hint_empty_record_add_kid1), getString(R.string.hint_empty_record_add_kid2), R.mipmap.bg_empty_record)
                    emptyView.showAddKidBtn(true)
                    emptyView.setOnAddKidListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (LetuUtils.isFastClick()) {
                                return
                            }
                            val intent = Intent(activity, ScanActivity::class.java)
                            startActivity(intent)
                        }
                    })
                } else if ("followed" == mChildrenScope) {
                    val emptyView = view!!.findViewById<TimelineParentEmptyView>(R.id.emptyView)
                    emptyView.showEmpty(getString(R.string.hint_empty_record_follow_kid1), getString(R.string.hint_empty_record_follow_kid2), R.mipmap.bg_empty_record)
                    emptyView.showAddKidBtn(false)
                }
            }
        }
    }

    /**
     * Once bound, the binder is cast to WebSocketBinder and asked to connect; a binder of another
     * type throws ClassCastException.
     */
    private var mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            (iBinder as WebSocketBinder).connect()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
        }

    }

    companion object {
        /**
         * Builds a scope-based instance with no id list, so loading starts from loadData.
         */
        fun getInstance(childrenScope: String): TimelineParentFragment {
            val fragment = TimelineParentFragment()
            val bundle = Bundle()
            bundle.putString("children_scope", childrenScope)
            bundle.putIntegerArrayList("children_ids", null)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Adds a date range, read back from the arguments as start_at and end_at on every refresh
         * and load-more request.
         */
        fun getInstance(childrenScope: String, startAt: String, endAt: String): TimelineParentFragment {
            val fragment = TimelineParentFragment()
            val bundle = Bundle()
            bundle.putString("children_scope", childrenScope)
            bundle.putString("start_at", startAt)
            bundle.putString("end_at", endAt)
            bundle.putIntegerArrayList("children_ids", null)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds an id-based instance holding just this user id, with an empty scope string.
         */
        fun getInstance(userId: Int): TimelineParentFragment {
            val fragment = TimelineParentFragment()
            val bundle = Bundle()
            val id = arrayListOf<Int>()
            id.add(userId)
            bundle.putIntegerArrayList("children_ids", id)
            bundle.putString("children_scope", "")
            fragment.arguments = bundle
            return fragment
        }
    }
}
