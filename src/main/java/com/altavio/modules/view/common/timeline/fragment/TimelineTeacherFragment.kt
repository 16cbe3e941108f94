/*
 * Shows a teacher's timeline feed in a pull-to-refresh list, with optional lesson and app headers,
 * and keeps it in step with uploads, edits, deletes, pins and knowledge changes that arrive as
 * EventBus events. A refresh goes through the presenter, which calls back into refreshComplete or
 * loadMoreComplete; those methods replace or extend timelineUIList, the same list the adapter
 * renders, so every change to it is followed by an adapter notification. The fields maxPosition
 * and mMaxVisibleItemPosition carry paging and read-tracking state between calls, and both are
 * reset by a refresh. The presenter must exist and the filter must be read from the arguments
 * before initView or loadData use them.
 */
package com.altavio.modules.view.common.timeline.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.utils.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.TimelineCache
import com.altavio.modules.event.timeline.TimeLineRedPointEvent
import com.altavio.modules.event.timeline.TimelineDeleteEvent
import com.altavio.modules.event.timeline.TimelineKnowledgeUpdateEvent
import com.altavio.modules.event.timeline.TimelineTopUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.network.response.TimelineReadSubmitResponse
import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.timeline.Timeline
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineLike
import com.altavio.modules.service.TimelineService
import com.altavio.modules.view.common.lesson.adapter.LessonSimpleItemPagerAdapter
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent
import com.altavio.modules.view.common.slientupload.uploadhandler.AddRecordScheduleHandler
import com.altavio.modules.view.common.timeline.activity.TimelineCommentActivity
import com.altavio.modules.view.common.timeline.adapter.TimelineAdapter
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.presenter.TimelineTeacherPresenter
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.modules.view.common.timeline.view.ITimelineTeacherView
import com.altavio.modules.view.common.timeline.view.TimelineActionDialog
import com.altavio.modules.view.teacher.app.adapter.TeacherAppsPagerAdapter
import com.altavio.modules.view.teacher.search.activity.TeacherSearchByTagActivity
import com.altavio.modules.view.teacher.user.activity.TeacherInfoActivity
import com.altavio.service.websocket.WebSocketBinder
import com.altavio.service.websocket.WebSocketService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.setStatisticEventId
import com.altavio.views.CommonEmptyView
import com.altavio.views.EndOffsetItemDecoration
import com.altavio.views.IBackToContentTopView
import com.tmall.ultraviewpager.UltraViewPager
import com.tmall.ultraviewpager.transformer.UltraScaleTransformer
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class TimelineTeacherFragment : BaseLoadDataSupportFragment(), ITimelineTeacherView, TimelineActionListener, IBackToContentTopView {
    /**
     * Header container for the lesson pager; it is created and added to the adapter once, then its
     * content is swapped on each update.
     */
    private var lessonHeaderLayout: FrameLayout? = null

    private lateinit var timelineAdapter: TimelineAdapter
    /**
     * Backing list shared with timelineAdapter; mutate it only on the main thread and notify the
     * adapter afterwards.
     */
    private var timelineUIList: MutableList<TimelineUI> = ArrayList()
    private lateinit var timelinePresenter: TimelineTeacherPresenter
    private lateinit var mFilterTeacher: TimelineModel.TimelineTeacherQueryFilter
    /**
     * Paging cursor taken from the last page's minPosition and passed to the presenter's load-more
     * calls.
     */
    private var maxPosition = ""
    private var showOnMainPage = false
    private var isTopRatedTimeline = false
    /**
     * Becomes true after the first successful read report, which stops the global layout listener
     * from reporting again.
     */
    private var mInitialed = false
    /**
     * Lowest list index the next read report starts from; it moves up only after the server
     * accepts a report and is reset to 0 by refreshComplete.
     */
    private var mMaxVisibleItemPosition = 0
    /**
     * Shared with TeacherAppsPagerAdapter, which is why updates refill this list in place instead
     * of assigning a new one.
     */
    private val teacherAppList = ArrayList<TeacherApp>()
    private var teacherAppViewPager: ViewPager? = null

    /**
     * Tells the bound WebSocketService's binder to connect as soon as the bind completes; the
     * binding itself is made in onCreateView and released in onDestroy.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder = iBinder as WebSocketBinder
            binder.connect()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
        }
    }

    /**
     * requireView throws if the fragment has no view yet, so call this only between view creation
     * and destruction.
     */
    fun setRefreshEnable(enable: Boolean) {
        requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.isEnabled = enable
        }
    }

    /**
     * Marks a record as uploading when its upload starts, so the action dialog opened by onActions
     * knows about it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadStart(eventMessage: UploadScheduleEvent<NewRecord>) {
        when (eventMessage.action) {
            "record.upload.start" -> {
                addUploadingRecordId(eventMessage.data.id)
            }
        }
    }

    /**
     * On the main page a pin change triggers a full reload; elsewhere only the matching item is
     * patched in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopEvent(event: TimelineTopUpdateEvent) {
        if (showOnMainPage) {
            autoRefresh()
        } else {
            val position = getPositionByObjLabelAndId(event.objLabel, event.objId)
            if (position != -1) {
                val ui = timelineUIList[position]
                // Only fields the event actually carries overwrite the item's options, so a
                // partial event keeps the remaining values.
                if (event.isTop != null) {
                    ui.option?.isTop = event.isTop ?: false
                }
                if (event.topId != null) {
                    ui.option?.topId = event.topId
                }
                if (event.toppedBy != null) {
                    ui.option?.toppedBy = event.toppedBy
                }
                // Rebuilds the option's derived data from the new pin fields before the adapter
                // redraws the item.
                ui.option?.resetData()
                timelineAdapter.setData(position, ui)
            }
        }
    }

    /**
     * Ids of records whose upload has not finished; onActions checks a tapped item's objectId
     * against this set.
     */
    var mUploadingRecordIds = mutableSetOf<String>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadSuccess(eventMessage: UploadScheduleEvent<NewRecord>) {
        when (eventMessage.action) {
            "record.upload.success" -> {
                // Closes the timing statistic for the story upload before the new record is merged
                // into the list.
                setStatisticEventId("storyUpload_time").put("name", "storyUpload_time").sendTimeEndEvent(this)
                onRecordUpdate(eventMessage.data)
                removeUploadingRecordId(eventMessage.data.id)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFailed(eventMessage: UploadScheduleEvent<Any>) {
        when (eventMessage.action) {
            "record.upload.failed" -> {
                // Maps the failed schedule back to its record id; if none is found, the set is
                // left unchanged.
                AddRecordScheduleHandler().getRecordIdByScheduleId(eventMessage.scheduleId)?.let {
                    addUploadingRecordId(it)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadGiveup(eventMessage: UploadScheduleEvent<Any>) {
        when (eventMessage.action) {
            "record.upload.giveup" -> {
                // A given-up upload reloads the whole uploading set from the schedule store
                // instead of removing one id.
                initUploadingRecordIds()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditSuccess(eventMessage: EventMessage<NewRecord>) {
        when (eventMessage.action) {
            "timeline.edit.success" -> {
                onRecordUpdate(eventMessage.data)
                removeUploadingRecordId(eventMessage.data.id)
            }
        }
    }

    /**
     * Merges a saved record into the visible list without a network reload, provided the list is
     * idle and the record fits the filter.
     */
    private fun onRecordUpdate(record: NewRecord) {
        val refreshLayout = view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Skipped while a refresh runs, because refreshComplete would replace the list and drop
        // the merge anyway.
        if (refreshLayout == null || refreshLayout.isRefreshing) {
            return
        }
        if (!canDynamicAddTimeline(record)) {
            return
        }

        // Wraps the record in a Timeline with label "record" and an empty top block so it converts
        // to the same UI model as server items.
        Observable.create(ObservableOnSubscribe<Timeline> {
            val timeline = Timeline()
            timeline.data = record
            timeline.object_id = record.id
            timeline.object_label = "record"
            timeline.top = Timeline.TimelineTop()
            it.onNext(timeline)
        }).flatMap {
            // Matches by label plus object id: an existing entry is replaced (edit), otherwise the
            // record is appended (new upload) and the list is re-sorted.
            val index = TimelineUI.getTimelineUIPositionByObjLabelId(it.object_label, it.object_id, timelineUIList)
            val ui = it.toTimelineUI(OrgCache.THIS.getSchoolMemberIds(), TimelineCache.getTopedTimelineIds())
            if (index != -1) {
                timelineUIList[index] = ui
            } else {
                timelineUIList.add(ui)
            }
            TimelineUI.sortTimelineUIList(timelineUIList)
            // Emits the index found before sorting, or -1 for a new item, which is the position
            // scrolled to below.
            Observable.just(index)
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    hideEmptyTimeline()
                    notifyView()
                    if (it != -1) {
                        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.scrollToPosition(it)
                    }
                }
    }

    // Whether a newly saved record matches the current filter and can be inserted without reloading
    private fun canDynamicAddTimeline(newRecord: NewRecord): Boolean {
        // Each filter field that is set narrows the result and unset fields are skipped, so an
        // empty filter accepts every record. Example: class_id 5 with record classes [3, 5] keeps
        // true, but an added created_by_role "parent" against client_role "teacher" makes it
        // false.
        val createFilter = mFilterTeacher
        var result = true
        if (StringUtils.isNotEmpty(createFilter.record_categorys)) {
            result = result && newRecord.category in createFilter.record_categorys
        }
        createFilter.class_id?.let {
            val classIds = newRecord.classes.map { orgClass ->
                orgClass.id
            }
            result = result && createFilter.class_id in classIds
        }
        createFilter.teacher_id?.let {
            // Only users with role "teacher" count here, so a student with the same id does not
            // match.
            val teacherIds = newRecord.users.filter {
                it.role == "teacher"
            }.map {
                it.id
            }
            result = result && createFilter.teacher_id in teacherIds
        }
        createFilter.student_id?.let {
            val studentIds = newRecord.users.filter {
                it.role == "student"
            }.map {
                it.id
            }
            result = result && createFilter.student_id in studentIds
        }
        createFilter.created_by?.let {
            result = result && createFilter.created_by == newRecord.created_user?.id
        }
        createFilter.tag_id?.let {
            val tagIds = newRecord.tags.map { tag ->
                tag.id
            }
            result = result && createFilter.tag_id in tagIds
        }
        createFilter.template_id?.let {
            result = result && newRecord.template?.id == createFilter.template_id
        }
        if (StringUtils.isNotEmpty(createFilter.created_by_role)) {
            result = result && newRecord.client_role == createFilter.created_by_role
        }
        // Date bounds are inclusive; if either date fails to parse, that bound is ignored rather
        // than rejecting the record.
        if (StringUtils.isNotEmpty(createFilter.created_at_start)) {
            val startDate = DateTimeUtils.getDateFromUtc(createFilter.created_at_start)
            val createAt = DateTimeUtils.getDateFromUtc(newRecord.created_at)
            if (startDate != null && createAt != null) {
                result = result && createAt >= startDate
            }
        }
        if (StringUtils.isNotEmpty(createFilter.created_at_end)) {
            val endDate = DateTimeUtils.getDateFromUtc(createFilter.created_at_end)
            val createAt = DateTimeUtils.getDateFromUtc(newRecord.created_at)
            if (endDate != null && createAt != null) {
                result = result && endDate >= createAt
            }
        }
        return result
    }

    /**
     * Removes the deleted item if it is in the list and switches to the empty view when the last
     * one goes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimelineDeleted(eventMessage: TimelineDeleteEvent) {
        val deletedPosition = getPositionByObjLabelAndId(eventMessage.objLabel, eventMessage.objId)
        if (deletedPosition != -1) {
            timelineUIList.removeAt(deletedPosition)
            notifyItemDeleted(deletedPosition)
            if (timelineUIList.size == 0) {
                showEmptyTimeline()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKnowledgeEdit(eventMessage: TimelineKnowledgeUpdateEvent) {
        // A null flag means the event carries no change and is ignored; only a false flag hides
        // the knowledge link.
        val showKnowledge = eventMessage.showKnowledge ?: return
        if (!showKnowledge) {
            val position = getPositionByObjLabelAndId("record", eventMessage.recordId)
            if (position != -1) {
                val ui = timelineUIList[position]
                // The cast assumes a "record" item carries NewRecordItemUI data; a different data
                // type would throw here.
                val uiData = ui.data as NewRecordItemUI
                uiData.knowledgeLinkText?.visible(false)
                timelineAdapter.setData(position, ui)
            }
        }
    }

    /**
     * Linear scan returning the first index whose label and id both match, or -1 when none does.
     */
    private fun getPositionByObjLabelAndId(objLabel: String?, objId: String?): Int {
        timelineUIList.forEachIndexed { index, ui ->
            if (ui.objectLabel == objLabel && ui.objectId == objId) {
                return index
            }
        }
        return -1
    }

    /**
     * EventBus throws on a second register of the same subscriber, so any earlier registration is
     * removed first.
     */
    override fun onCreateView(view: View, savedInstanceState: Bundle?) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)

        val intent = Intent(activity, WebSocketService::class.java)
        activity?.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)

        // Reads display mode and filter from the arguments; a missing filter, as with
        // getTopRatedInstance, falls back to an empty filter that matches everything.
        showOnMainPage = arguments?.getBoolean("show_on_main_page", false) ?: false
        isTopRatedTimeline = arguments?.getBoolean("timeline_top_rated") ?: false
        timelinePresenter = TimelineTeacherPresenter(this)
        mFilterTeacher = if (arguments != null && arguments!!.containsKey("filter")) {
            arguments?.getSerializable("filter") as TimelineModel.TimelineTeacherQueryFilter
        } else {
            TimelineModel.TimelineTeacherQueryFilter()
        }
    }

    /**
     * Each data load is a full refresh that starts again from the top of the feed.
     */
    override fun loadData() {
        autoRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUploadingRecordIds()
        initView()
    }

    /**
     * Reads unfinished upload schedules on an io thread and swaps the id set on the main thread,
     * so the set is only touched on the main thread. Entries with empty ids are skipped.
     */
    private fun initUploadingRecordIds() {
        Observable.just(true).subscribeOn(Schedulers.io())
                .map {
                    val ids = ArrayList<String>()
                    val records = AddRecordScheduleHandler().nonSuccessSchedule
                    records?.forEach {
                        if (StringUtils.isNotEmpty(it.id)) {
                            ids.add(it.id)
                        }
                    }
                    ids
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mUploadingRecordIds.clear()
                    mUploadingRecordIds.addAll(it)
                }
    }

    private fun addUploadingRecordId(id: String) {
        mUploadingRecordIds.add(id)
    }

    private fun removeUploadingRecordId(id: String) {
        mUploadingRecordIds.remove(id)
    }

    /**
     * Undoes both registrations made in onCreateView: the EventBus subscriber and the service
     * binding.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        activity?.unbindService(mServiceConnection)
        super.onDestroy()
    }

    override fun getLayout(): Int = R.layout.timeline_teacher_fragment_layout

    private fun initView() {
        val layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false)
        // Lets the layout manager recycle its child views when the RecyclerView is detached.
        layoutManager.recycleChildrenOnDetach = true
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.let {
            it.layoutManager = layoutManager
        }
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity)
                .color(Color.parseColor("#F1F1F1"))
                .size(DensityUtil.dip2px(activity, 12f))
                .build())

        // Adds 56dp after the last item so it can scroll clear of anything overlapping the bottom
        // of the list.
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.addItemDecoration(EndOffsetItemDecoration(DensityUtil.dip2px(activity, 56f)))

        view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            autoRefresh()
        }
        // Turning off change animations makes setData rebinds redraw the item in place without the
        // default cross-fade.
        val itemAnimator = view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
        timelineAdapter = TimelineAdapter(requireActivity(), timelineUIList)
        timelineAdapter.actionListener = this
        // Load more chooses the top-rated or filtered query by mode and passes maxPosition as the
        // cursor from the previous page.
        timelineAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (isTopRatedTimeline) {
                timelinePresenter.loadMoreTopRatedTimelineTeacher(maxPosition)
            } else {
                timelinePresenter.loadMoreTimelineTeacher(mFilterTeacher, maxPosition)
            }
        })
        // Stays off until refreshComplete reports that more results exist.
        timelineAdapter.setEnableLoadMore(false)
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.adapter = timelineAdapter
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val lm = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                val lastPosition = lm.findLastVisibleItemPosition()
                // Read state is reported only once scrolling stops, while the copy-selection popup
                // is dismissed on every state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setTimelineRead(lastPosition)
                }
                timelineAdapter.dismissCopySelectView()
            }
        })
        // Until one report succeeds, each layout pass reports the visible items as read; load-more
        // footer rows are subtracted so the index stays inside timelineUIList.
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val recyclerView = view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)
                if (!mInitialed && recyclerView != null && recyclerView.layoutManager != null) {
                    val lm = view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                    val lastPosition = lm.findLastVisibleItemPosition()
                    setTimelineRead(lastPosition - timelineAdapter.loadMoreViewCount)
                }
            }
        })

        view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.baseColor))
        if (showOnMainPage) {
            view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setProgressViewOffset(true, 0, DensityUtil.dip2px(activity, 24f))
        }
    }

    // Reports the items between the last reported position and lastPosition as read
    private fun setTimelineRead(lastPosition: Int) {
        // Example: with mMaxVisibleItemPosition 0 and lastPosition 4, ids of items 0 to 4 are
        // sent; after success the start becomes 4, so a later call with 7 sends 4 to 7,
        // re-including item 4.
        if (lastPosition < mMaxVisibleItemPosition) {
            return
        }
        val timelineUnReadIds = ArrayList<String>()
        // Positions outside the list, such as -1 from an empty layout, send nothing.
        if (lastPosition < 0 || lastPosition >= timelineUIList.size) {
            return
        }
        for (index in mMaxVisibleItemPosition..lastPosition) {
            val timelineUI = timelineUIList[index]
            // Empty ids are skipped and duplicates are sent once.
            timelineUI.id.let {
                if (StringUtils.isNotEmpty(it) && !timelineUnReadIds.contains(it)) {
                    timelineUnReadIds.add(it)
                }
            }
        }
        if (!timelineUnReadIds.isEmpty()) {
            val lastVisibleItemPosition = lastPosition
            // The ids are parsed as integers for the request, so a non-numeric id throws here.
            TimelineService.THIS.setTimelineRead(timelineUnReadIds.mapTo(ArrayList()) {
                Integer.parseInt(it)
            }).compose(bindToLifecycle())
                    .subscribe(object : DataCallback<ArrayList<TimelineReadSubmitResponse>>() {
                        override fun successful(t: ArrayList<TimelineReadSubmitResponse>,
                                                response: Response<*>) {
                            // Progress moves only on success; after a failure the same range is
                            // sent again on the next report.
                            mInitialed = true
                            mMaxVisibleItemPosition = lastVisibleItemPosition
                        }

                        override fun failed(message: String,
                                            originalCall: Call<ArrayList<TimelineReadSubmitResponse>>?) {
                        }

                    })
        }
    }


    /**
     * Each call builds a new UltraViewPager showing the items at the given index, 147dp high, and
     * replaces the container's previous content with it.
     */
    private fun getLessonHeaderPager(lessonItems: List<LessonPagerItem>, index: Int): View? {
        if (lessonHeaderLayout == null) {
            lessonHeaderLayout = LayoutInflater.from(activity).inflate(R.layout.lesson_simple_pager_layout, null, false) as FrameLayout
            lessonHeaderLayout?.let {
                timelineAdapter.addHeaderView(it)
            }
        }

        val ultraViewPager = UltraViewPager(activity)
        ultraViewPager.adapter = LessonSimpleItemPagerAdapter(lessonItems)
        ultraViewPager.setMultiScreen(0.78f)
        ultraViewPager.setItemRatio(0.85)
        ultraViewPager.setPageTransformer(false, UltraScaleTransformer())
        ultraViewPager.currentItem = index
        lessonHeaderLayout?.removeAllViews()
        lessonHeaderLayout?.addView(ultraViewPager, FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 147f))
        return lessonHeaderLayout
    }

    /**
     * Copies the apps into the shared teacherAppList and builds a vertical block of a banner image
     * above the app pager.
     */
    private fun getAppsHeaderPager(apps: ArrayList<TeacherApp>): View? {
        teacherAppList.clear()
        teacherAppList.addAll(apps)

        val topLayout = LinearLayout(activity)
        topLayout.setBackgroundColor(Color.TRANSPARENT)
        topLayout.orientation = LinearLayout.VERTICAL
        val topImg = ImageView(activity)
        topImg.setImageResource(R.mipmap.bg_main_top_bottom)
        topImg.scaleType = ImageView.ScaleType.FIT_XY
        topLayout.addView(topImg)
        teacherAppViewPager = ViewPager(requireContext())
        teacherAppViewPager?.id = R.id.viewpager
        // Two rows of height are used for more than four apps: 5 apps give 150dp, 4 or fewer give
        // 75dp.
        val lm = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, if (apps.size > 4) 150f else 75f))
        lm.topMargin = DensityUtil.dip2px(activity, 24f)
        lm.gravity = Gravity.CENTER_VERTICAL
        topLayout.addView(teacherAppViewPager, lm)
        teacherAppViewPager?.adapter = TeacherAppsPagerAdapter(childFragmentManager, teacherAppList)
        return topLayout
    }

    /**
     * Scrolls to the top, shows the spinner and asks the presenter to reload; the results arrive
     * in refreshComplete.
     */
    private fun autoRefresh() {
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.scrollToPosition(0)
        view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            // Setting isRefreshing is posted so it runs after the layout has been attached and
            // measured.
            it.post({
                view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
            })
        }
        // Posts a TimeLineRedPointEvent on EventBus each time a reload starts.
        EventBus.getDefault().post(TimeLineRedPointEvent())
        timelinePresenter.refreshTimelineTeacher(showOnMainPage, isTopRatedTimeline, mFilterTeacher)
    }

    /**
     * Replaces the whole list with the first page and restarts read tracking from index 0.
     */
    override fun refreshComplete(timelineUIList: List<TimelineUI>,
                                 timelineCount: Int, hasMoreResult: Boolean, minPosition: String) {
        mMaxVisibleItemPosition = 0
        filterUploadingTimeline(timelineUIList)
        timelineAdapter.removeAllFooterView()
        timelineAdapter.resetCopySelectPosition()
        this.timelineUIList.clear()
        this.timelineUIList.addAll(timelineUIList)
        if (this.timelineUIList.size == 0) {
            showEmptyTimeline()
        } else {
            hideEmptyTimeline()
            notifyView()
            // When more pages exist, minPosition becomes the next load-more cursor; otherwise an
            // end-of-list footer is shown instead.
            if (hasMoreResult) {
                timelineAdapter.setEnableLoadMore(true)
                maxPosition = minPosition
            } else {
                timelineAdapter.setEnableLoadMore(false)
                if (!timelineUIList.isEmpty()) {
                    val view = LayoutInflater.from(context).inflate(R.layout.story_adapter_footer, null)
                    timelineAdapter.addFooterView(view)
                }
            }

            // Scrolls back to the top after a 300ms delay, and only if the fragment is still
            // attached to an activity.
            Handler().postDelayed({
                activity?.let {
                    view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.scrollToPosition(0)
                }
            }, 300)
        }

    }

    private fun filterUploadingTimeline(timelineUIList: List<TimelineUI>) {
    }

    /**
     * Appends the next page after the current items; the read-tracking position is left as is.
     */
    override fun loadMoreComplete(timelineUIList: List<TimelineUI>,
                                  timelineCount: Int, hasMoreResult: Boolean, minPosition: String) {
        filterUploadingTimeline(timelineUIList)
        this.timelineUIList.addAll(timelineUIList)
        notifyView()
        if (hasMoreResult) {
            timelineAdapter.setEnableLoadMore(true)
            maxPosition = minPosition
        } else {
            timelineAdapter.setEnableLoadMore(false)
            val view = LayoutInflater.from(context).inflate(R.layout.story_adapter_footer, null)
            timelineAdapter.addFooterView(view)
        }
    }

    /**
     * Clears the list and footers; on the main page the empty view is skipped for the top-rated
     * feed or when a header is shown, so the headers stay visible.
     */
    override fun showEmptyTimeline() {
        this.timelineUIList.clear()
        timelineAdapter.removeAllFooterView()
        notifyView()
        if (showOnMainPage) {
            if (isTopRatedTimeline) {
                return
            }
            if (timelineAdapter.headerLayoutCount > 0) {
                return
            }
        }
        if (activity != null) {
            view?.findViewById<CommonEmptyView>(R.id.emptyView)?.setTextSize(17f)
            view?.findViewById<CommonEmptyView>(R.id.emptyView)?.setTextMarginTop(SizeUtils.dp2px(activity, 28f))
            view?.findViewById<CommonEmptyView>(R.id.emptyView)?.setTextColor(Color.parseColor("#53a833"))
            view?.findViewById<CommonEmptyView>(R.id.emptyView)?.setBackgroundColor(Color.WHITE)
            // A filter limited to parent-created items gets its own empty-state message.
            if ("parent" == mFilterTeacher.created_by_role) {
                view?.findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(this.resources.getString(R.string.hint_none_timeline_created_role_parent),
                        R.mipmap.icon_empty_timeline)
            } else {
                view?.findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(this.resources.getString(R.string.hint_none_timeline),
                        R.mipmap.icon_empty_timeline)
            }
            view?.findViewById<CommonEmptyView>(R.id.emptyView)?.setTextColor(Color.parseColor("#757575"))
        }
    }

    /**
     * Shows the list again and hides the empty view, doing nothing once the fragment is detached.
     */
    override fun hideEmptyTimeline() {
        if (activity != null) {
            view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.visibility = View.VISIBLE
            view?.findViewById<CommonEmptyView>(R.id.emptyView)?.hide()
        }
    }

    /**
     * Ends both the load-more state and the pull-to-refresh spinner, whichever started the
     * request.
     */
    override fun stopLoad() {
        timelineAdapter.loadMoreComplete()
        view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
    }

    /**
     * Applies a like result locally: unliking lowers the count and removes the first like made by
     * the current user, and liking raises the count and appends the new like.
     */
    override fun notifyLike(timelinePosition: Int,
                            like: TimelineLike, isLiked: Boolean) {
        val ui = timelineUIList[timelinePosition]
        if (!isLiked) {
            val me = OrgCache.THIS.myProfile
            ui.likesCount -= 1
            for (item in ui.likes) {
                if (item.created_user != null) {
                    // A missing id on either side is compared as -1.
                    if (item.created_user.id ?: -1 == me.id ?: -1) {
                        ui.likes.remove(item)
                        break
                    }
                }
            }
        } else {
            ui.likesCount += 1
            ui.likes.add(like)
        }
        timelineAdapter.setData(timelinePosition, ui)
    }

    override fun notifyComment(timelinePosition: Int,
                               comment: TimelineComment) {
        val ui = timelineUIList[timelinePosition]
        ui.comments.add(comment)
        timelineAdapter.setData(timelinePosition, ui)
    }

    /**
     * Copies the new pin state into the item's options and rebuilds their derived data before
     * redrawing.
     */
    override fun notifyTop(timelineObjId: String, timelinePosition: Int, isTop: Boolean, topId: Int?, toppedBy: Int?) {
        val ui = timelineUIList[timelinePosition]
        ui.option?.isTop = isTop
        ui.option?.toppedBy = toppedBy
        ui.option?.topId = topId
        ui.option?.resetData()
        timelineAdapter.setData(timelinePosition, ui)
    }

    override fun notifyView() {
        timelineAdapter.notifyDataSetChanged()
    }

    override fun notifyItemUpdate(position: Int) {
        timelineAdapter.notifyItemChanged(position)
    }

    /**
     * Redraws the whole list rather than one row, so the positions of the items after the deleted
     * one are refreshed too.
     */
    override fun notifyItemDeleted(position: Int) {
        timelineAdapter.notifyDataSetChanged()
    }

    /**
     * Removes the item at the position the presenter reports and shows the empty view when none
     * are left.
     */
    override fun notifyDeleteTimeline(position: Int) {
        timelineUIList.removeAt(position)
        notifyItemDeleted(position)
        if (timelineUIList.size == 0) {
            showEmptyTimeline()
        }
    }

    override fun notifyDeleteComment(timelinePosition: Int, commentPosition: Int) {
        val ui = timelineUIList[timelinePosition]
        ui.comments.removeAt(commentPosition)
        timelineUIList[timelinePosition] = ui
        timelineAdapter.setData(timelinePosition, ui)
    }

    /**
     * Shows translated text in a scrollable dialog that has only a close button; nothing is shown
     * once the fragment is detached.
     */
    override fun notifyTextTranslate(newText: String, position: Int) {
        activity?.let {
            val builder = EtuDialog.Builder(it)
            builder
                    .unLimitedTitle(getString(R.string.timeline_translate_result))
                    .positiveText(R.string.close)
                    .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                            dialog.dismiss()
                        }
                    })
            builder.scrollContent(newText)
            builder.show()
        }
    }

    override fun notifyLessons(lessons: List<LessonPagerItem>, currentPosition: Int) {
        getLessonHeaderPager(lessons, currentPosition)
    }

    /**
     * The first non-empty app list builds and adds the apps header; later lists refill the shared
     * list and notify the existing pager. An empty first list adds nothing, so a later call can
     * still build it.
     */
    override fun notifyApps(apps: ArrayList<TeacherApp>) {
        if (teacherAppViewPager == null) {
            if (!apps.isEmpty()) {
                val appsView = getAppsHeaderPager(apps)
                timelineAdapter.addHeaderView(appsView)
            }
        } else {
            teacherAppList.clear()
            teacherAppList.addAll(apps)
            teacherAppViewPager?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onTextViewOriginal(text: String, timelinePosition: Int) {
    }

    override fun onLike(timeline: TimelineUI, timelinePosition: Int,
                        isLiked: Boolean) {
        timelinePresenter.likeSubmit(isLiked, timeline.objectId, timeline.objectLabel, timelinePosition)
    }

    override fun onComment(timeline: TimelineUI?, timelinePosition: Int) {
        val intent = Intent(activity, TimelineCommentActivity::class.java)
        intent.putExtra("timeline_position", timelinePosition)
        intent.putExtra("timeline_id", timeline?.id)
        intent.putExtra("obj_id", timeline?.objectId)
        intent.putExtra("obj_label", timeline?.objectLabel)
        this.startActivityForResult(intent, C.RequestCode.COMMENT_TEXT)
    }

    /**
     * Opens the action sheet for an item and tells it whether that item's record is still
     * uploading.
     */
    override fun onActions(timeline: TimelineUI?, timelinePosition: Int) {
        val builder = TimelineActionDialog.TimelineActionBuilder(activity)
        builder.setContext(activity)
        builder.setPosition(timelinePosition)
        builder.setTimelineUI(timeline)
        builder.setTeacherPresenter(timelinePresenter)
        builder.setIsUploading(timeline?.objectId in mUploadingRecordIds)
        builder.build().show()
    }

    override fun onCommentItemActions(timeline: TimelineUI,
                                      timelinePosition: Int,
                                      comment: TimelineComment,
                                      commentPosition: Int) {
        this.showCommentAction(timeline, timelinePosition, comment, commentPosition)
    }

    /**
     * A missing user opens the info screen with id 0.
     */
    override fun onUserDetail(user: User?) {
        activity?.let {
            startActivity(TeacherInfoActivity.getIntent(it, user?.id ?: 0))
        }
    }

    override fun onTextTranslate(text: String, timelinePosition: Int) {
        timelinePresenter.translateText(text, timelinePosition)
    }

    override fun onBackToContentTop() {
        if (activity != null) {
            view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.timelineRecyclerView)?.smoothScrollToPosition(0)
        }
    }

    override fun onTagSearch(tagName: String, tagId: Int) {
        TeacherSearchByTagActivity.openTeacherSearchByTagActivity(context, tagName, tagId)
    }

    /**
     * The author of a comment can only delete it; anyone else gets a reply option that opens the
     * comment screen with the comment id to reply to.
     */
    override fun showCommentAction(timeline: TimelineUI,
                                   timelinePosition: Int,
                                   comment: TimelineComment,
                                   commentPosition: Int) {
        if (activity != null) {
            val me = OrgCache.THIS.myProfile
            val builder = MaterialDialog.Builder(activity!!)
            if (comment.created_user?.id == me.id) {
                val items = arrayOf(getString(R.string.delete))
                builder.items(*items)
                builder.itemsCallback { dialog, itemView, which, text -> timelinePresenter.deleteComment(timelinePosition, comment.id, commentPosition, timeline.objectId, timeline.objectLabel) }
                builder.show()
            } else {
                val items = arrayOf(getString(R.string.reply))
                builder.items(*items)
                builder.itemsCallback { dialog, itemView, which, text ->
                    val intent = Intent(activity, TimelineCommentActivity::class.java)
                    intent.putExtra("timeline_position", timelinePosition)
                    intent.putExtra("timeline_id", timeline.id)
                    intent.putExtra("reply_comment_id", comment.id)
                    intent.putExtra("obj_id", timeline.objectId)
                    intent.putExtra("obj_label", timeline.objectLabel)
                    this.startActivityForResult(intent, C.RequestCode.COMMENT_TEXT)
                }
                builder.show()
            }
        }
    }

    /**
     * Sends back the comment typed in TimelineCommentActivity together with the item position and
     * object key that were passed to it; missing numeric extras default to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == C.RequestCode.COMMENT_TEXT && resultCode == Activity.RESULT_OK && data != null) {
            val timelinePosition = data.getIntExtra("timeline_position", 0)
            val comment = data.getStringExtra("text")
            val replyCommentId = data.getIntExtra("reply_comment_id", 0)
            val objId = data.getStringExtra("obj_id")
            val objLabel = data.getStringExtra("obj_label")
            timelinePresenter.commentSubmit(timelinePosition, comment, replyCommentId, objId, objLabel)
        }
    }

    companion object {

        /**
         * Creates a filtered feed; the top-rated flag is stored as false.
         */
        fun getInstance(showOnMainPage: Boolean,
                        filterTeacher: TimelineModel.TimelineTeacherQueryFilter): TimelineTeacherFragment {
            val timelineTeacherFragment = TimelineTeacherFragment()
            val bundle = Bundle()
            bundle.putBoolean("timeline_top_rated", false)
            bundle.putBoolean("show_on_main_page", showOnMainPage)
            bundle.putSerializable("filter", filterTeacher)
            timelineTeacherFragment.arguments = bundle
            return timelineTeacherFragment
        }


        /**
         * Creates the top-rated feed without a filter, so onCreateView falls back to an empty
         * filter.
         */
        fun getTopRatedInstance(showOnMainPage: Boolean): TimelineTeacherFragment {
            val timelineTeacherFragment = TimelineTeacherFragment()
            val bundle = Bundle()
            bundle.putBoolean("timeline_top_rated", true)
            bundle.putBoolean("show_on_main_page", showOnMainPage)
            timelineTeacherFragment.arguments = bundle
            return timelineTeacherFragment
        }
    }
}
