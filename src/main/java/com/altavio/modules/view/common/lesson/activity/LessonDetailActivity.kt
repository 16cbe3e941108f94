/*
 * Shows one lesson as a list of feed items under a header of lesson facts. onCreateView takes the
 * Lesson from the "lessons" extra, builds the presenter and the list, then calls autoRefresh. The
 * presenter answers through the ILessonDetailView callbacks: notifyLessonDetail, onRefreshData,
 * onLoadMoreData, setLoadMoreEnable, setRefreshing and loadMoreComplete. EventBus handlers on the
 * main thread change single rows when a feed is uploaded, deleted or evaluated. The lesson field
 * is read by refresh, load more and the add-story menu, and notifyLessonDetail replaces it.
 */
package com.altavio.modules.view.common.lesson.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.network.response.FeedRecordWrapper
import com.altavio.modules.pojo.feed.Feed
import com.altavio.modules.pojo.feed.FeedSimpleItem
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.lesson.ui.LessonDetail
import com.altavio.modules.view.common.lesson.presenter.LessonDetailPresenter
import com.altavio.modules.view.common.lesson.ui.ILessonDetailView
import com.altavio.modules.view.teacher.feed.activity.IndividualStoryAddActivity
import com.altavio.modules.view.teacher.feed.activity.TeacherLessonStoryAddActivity
import com.altavio.modules.view.teacher.feed.adapter.FeedSimpleAdapter
import com.altavio.utils.DensityUtil
import com.altavio.utils.StringUtils
import com.altavio.utils.UmengUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.io.Serializable

import kotlinx.android.synthetic.main.lesson_detail_layout.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LessonDetailActivity : BaseHeadActivity(), ILessonDetailView,
        FeedSimpleAdapter.OnTranslateListener {

    /**
     * Inflated at most once, by initLessonHeader; setLessonDetail reads its child views, so it
     * must be set before any setLessonDetail call.
     */
    private var headerView: View? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateFeedSuccess(eventMessage: EventMessage<FeedRecordWrapper>) {
        // Only uploads for the lesson shown here are handled; other actions on the same event type
        // are ignored.
        if ("feed.upload.success" == eventMessage.action) {
            val feedRecord = eventMessage.data!!.record
            if (feedRecord.lesson_id.equals(lesson.id)) {
                // Rows are matched by record id: a match means an edited record, and -1 means a
                // new one.
                val position = adapter.data.indexOfFirst { it ->
                    it?.metaData?.id == feedRecord.id
                }

                // 用于从消息传递构造Adapter用的
                val feed = Feed()
                // The wrapper's lesson is put in a Feed keyed by the record's lesson_id, and
                // convert is called before the item reaches the adapter.
                feed.lessons.put(feedRecord.data.lesson_id, eventMessage.data!!.lesson)
                val feedSimpleItem = FeedSimpleItem(feedRecord, feed)
                feedSimpleItem.convert()

                // An edited record keeps its row, by removing it and inserting the new item at the
                // same index; a new record goes to index 0, at the top.
                if (position != -1) {
                    adapter.remove(position)
                    adapter.addData(position, feedSimpleItem)
                    lessonDetailRvList.scrollToPosition(position)
                } else {
                    adapter.addData(0, feedSimpleItem)
                    lessonDetailRvList.scrollToPosition(0)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedDeleted(eventMessage: EventMessage<Int>) {
        if ("feed.deleted" == eventMessage.action) {
            // The event data is the deleted feed's id; if no row matches, nothing changes.
            val position = adapter.data.indexOfFirst { it ->
                it?.metaData?.id == eventMessage.data
            }
            if (position != -1) {
                adapter.remove(position)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAbilitySuccess(eventMessage: EventMessage<FeedRecordWrapper>) {
        if ("ability.update.feed" == eventMessage.action) {
            val feedRecord = eventMessage.data!!.record
            // The event's behavior_id is matched against item ids, not against metaData ids as in
            // the other handlers.
            val indexedValue = adapter.data.withIndex().first { it ->
                it.value.id == feedRecord.behavior_id
            }
            // The flag is set on both the item and its metaData record so the two agree, and then
            // the whole list is redrawn.
            adapter.data[indexedValue.index].knowledgeEvaluated = true
            adapter.data[indexedValue.index].metaData!!.data.knowledge_evaluated = true
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Set in onCreateView before initList, which builds the load-more listener that uses it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LessonDetailPresenter

    private lateinit var adapter: FeedSimpleAdapter

    private fun initList() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        lessonDetailRvList.layoutManager = layoutManager
        lessonDetailRvList.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .margin(DensityUtil.dip2px(this, 16f))
                        .color(0x33818381)
                        .size(DensityUtil.dip2px(this, 1f))
                        .build()
        )
        adapter = FeedSimpleAdapter(mutableListOf())
        // Load more starts off; the presenter turns it on through setLoadMoreEnable when more
        // pages exist.
        adapter.setEnableLoadMore(false)
        adapter.onTranslateListener = this

        adapter.bindToRecyclerView(lessonDetailRvList)
        adapter.setOnLoadMoreListener({
            // Uses the lesson as it is at that moment, which may be the server copy set by
            // notifyLessonDetail.
            presenter.loadMoreDetailData(lesson)
        }, lessonDetailRvList)

        adapter.setOnItemClickListener { _, _, position ->
            adapter.startFeedDetail(this, adapter.data[position])
        }

        // A swipe reloads the list through the same path as the first load.
        lessonSwipeRefreshLayout.setOnRefreshListener {
            autoRefresh()
        }
        lessonSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColor))
    }

    @SuppressLint("InflateParams")
    private fun initLessonHeader(lessonDetail: LessonDetail) {
        // The header is built only when the adapter has none, so later refreshes leave the values
        // shown first in place.
        if (adapter.headerLayoutCount <= 0) {
            // Inflated with no parent, which is why the lint warning is suppressed.
            headerView = LayoutInflater.from(this).inflate(R.layout.lesson_detail_info_layout, null)
            setLessonDetail(R.id.lessonDetailTvName, lessonDetail.title)
            setLessonDetail(R.id.lessonDetailTvTime, lessonDetail.timeRange)
            setLessonDetail(R.id.lessonDetailTvStudents, lessonDetail.students)
            setLessonDetail(R.id.lessonDetailTvTeachers, lessonDetail.teachers)
            setLessonDetail(R.id.lessonDetailTvAssistant, lessonDetail.assistants)
            setLessonDetail(R.id.lessonDetailTvPlace, lessonDetail.place)
            setLessonDetail(R.id.lessonDetailTvComment, lessonDetail.comments)
            adapter.addHeaderView(headerView!!)
        }
    }

    private fun setLessonDetail(resourceId: Int, text: String?) {
        val textView = headerView!!.findViewById<View>(resourceId) as TextView
        // Each field's TextView sits in a LinearLayout row, and a null or empty value hides that
        // whole row. A row that was hidden is never shown again, because nothing here sets it back
        // to visible.
        if (StringUtils.isEmpty(text)) {
            (textView.parent as LinearLayout).visibility = View.GONE
        }
        textView.text = text
    }

    override fun getHeadTitle(): Int = R.string.lesson_detail

    /**
     * Starts as a blank Lesson. It is replaced from the intent in onCreateView and again by
     * notifyLessonDetail.
     */
    private var lesson: Lesson = Lesson()

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The key matches the one getIntent writes.
        lesson = intent.getSerializableExtra("lessons") as Lesson
        presenter = LessonDetailPresenter(this)
        initList()
        autoRefresh()
    }

    override fun getLayout(): Int = R.layout.lesson_detail_layout

    override fun notifyLessonDetail(lessonDetail: LessonDetail) {
        // From here on, refresh, load more and the add-story check use the lesson's metaData.
        lesson = lessonDetail.metaData
        initLessonHeader(lessonDetail)
    }

    override fun onRefreshData(feeds: MutableList<FeedSimpleItem>?) {
        // Replaces every row, including rows added by the upload handler since the last load.
        adapter.replaceData(feeds!!)
    }

    override fun onLoadMoreData(feeds: MutableList<FeedSimpleItem>?) {
        adapter.addData(feeds!!)
    }

    override fun setLoadMoreEnable(enable: Boolean) {
        adapter.setEnableLoadMore(enable)
    }

    override fun setRefreshing(refreshing: Boolean) {
        lessonSwipeRefreshLayout.isRefreshing = refreshing
    }

    override fun loadMoreComplete() {
        adapter.loadMoreComplete()
    }

    override fun autoRefresh() {
        // The spinner is shown first, so both a swipe and the first open give the same visible
        // state while the presenter works.
        setRefreshing(true)
        presenter.refreshDetailData(lesson)
    }

    override fun showEmptyFeed() {
    }

    companion object {
        /**
         * Use this to open the screen, so the Lesson is stored under the key onCreateView reads.
         */
        fun getIntent(context: Context, lesson: Lesson): Intent {
            return Intent(context, LessonDetailActivity::class.java).apply {
                putExtra("lessons", lesson as Serializable)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item gets a generated id, and the popup is anchored to the view found by that id.
        menu.add(Menu.NONE, ViewCompat.generateViewId(), Menu.NONE, getString(R.string.hint_add_story)).setOnMenuItemClickListener {
            // shouldCreateRecord returns a flag and a message. When the flag is false the message
            // is shown as a toast and the click reports false, so no popup appears.
            val (shouldCreate, msg) = lesson.shouldCreateRecord()
            if(shouldCreate){
                val popup = PopupMenu(this, findViewById(it.itemId))
                popup.menu.add(getString(R.string.hint_add_individual_story)).setOnMenuItemClickListener {
                    UmengUtils.umengPoint(this, "teacher_lesson_detail_add_individual_story")
                    IndividualStoryAddActivity.openIndividualStoryActivity(this, lesson)
                    true
                }
                popup.menu.add(getString(R.string.hint_add_lesson_story)).setOnMenuItemClickListener {
                    UmengUtils.umengPoint(this, "teacher_lesson_detail_add_lesson_story")
                    TeacherLessonStoryAddActivity.openLessonStoryAddActivity(this, lesson)
                    true
                }
                popup.show()
            } else {
                showToast(msg)
                return@setOnMenuItemClickListener false
            }
            return@setOnMenuItemClickListener true
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onTranslate(feedSimpleItem: FeedSimpleItem) {
        // Starts a translation round trip whose result comes back through notifyTextTranslate.
        presenter.translateText(feedSimpleItem.text, feedSimpleItem)
    }

    override fun notifyTextTranslate(feedSimpleItem: FeedSimpleItem) {
        // Nothing is updated if the item was removed before the translation returned. The match is by
        // id, so a stale instance still updates the current row.
        val indexedValue = adapter.data.withIndex().firstOrNull { it ->
            it.value.id == feedSimpleItem.id
        } ?: return
        // The result is copied onto the adapter's own row, not onto the passed item, and the text
        // is marked visible.
        adapter.data[indexedValue.index].translateText = feedSimpleItem.translateText
        adapter.data[indexedValue.index].isTranslateTextVisible = true
        adapter.notifyDataSetChanged()
    }
}
