/*
 * Shows one timeline entry in detail: either a record or a daily read log, chosen by the
 * "target_label" extra. For a record, the entry either comes ready-made in the intent or is
 * fetched by TimelinePresenter from a notification or a search id. Either way it lands in
 * refreshComplete, which fills the adapter and marks the entry read on the server. Likes,
 * comments, deletes, pins and translations go from adapter callbacks to presenters and come back
 * as notify* calls that edit the adapter item in place. EventBus upload events maintain a set of
 * still-uploading record ids that the action dialog consults. A daily read log instead loads
 * through BookReadLogPresenter into a three-column grid.
 */
package com.altavio.modules.view.common.timeline.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.TimelineReadSubmitResponse
import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineLike
import com.altavio.modules.service.TimelineService
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent
import com.altavio.modules.view.common.slientupload.uploadhandler.AddRecordScheduleHandler
import com.altavio.modules.view.common.timeline.adapter.TimelineAdapter
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.presenter.TimelineParentPresenter
import com.altavio.modules.view.common.timeline.presenter.TimelinePresenter
import com.altavio.modules.view.common.timeline.presenter.TimelineTeacherPresenter
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.modules.view.common.timeline.view.ITimelineParentView
import com.altavio.modules.view.common.timeline.view.ITimelineTeacherView
import com.altavio.modules.view.common.timeline.view.TimelineActionDialog
import com.altavio.modules.view.parent.book.adapter.BookReadLogAdapter
import com.altavio.modules.view.parent.book.presenter.BookReadLogPresenter
import com.altavio.modules.view.parent.book.ui.IBookTimelineDetailView
import com.altavio.modules.view.parent.search.activity.ParentSearchByTagActivity
import com.altavio.modules.view.teacher.search.activity.TeacherSearchByTagActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import java.io.Serializable
import java.util.Collections

/**
 * Implements the teacher, parent and book view interfaces so every presenter created in
 * onCreateView reports back to this one screen; callbacks that do not apply to a detail view are
 * left empty.
 */
class TimelineDetailActivity : BaseHeadActivity(), ITimelineTeacherView, ITimelineParentView, IBookTimelineDetailView, TimelineActionListener {
    /**
     * Assigned only in the "dailyreadlog" branch of onCreateView, so touching it in record mode
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bookReadLogPresenter: BookReadLogPresenter


    /**
     * Values of the "from" extra; onCreateView reads "from" only when no "timeline_ui" extra is
     * present.
     */
    companion object {
        const val FROM_TIMELINE = "timeline"
        const val FROM_NOTIFICATION = "notification"
        const val FROM_SEARCH = "search"

        /**
         * Carries the whole TimelineUI, so onCreateView can render it without a network call; the
         * cast throws ClassCastException if TimelineUI is not Serializable.
         */
        fun getIntent(context: Context, timeline: TimelineUI) =
                Intent(context, TimelineDetailActivity::class.java)
                        .putExtra("from", FROM_TIMELINE)
                        .putExtra("target_label", "record")
                        .putExtra("timeline_ui", timeline as Serializable)

        /**
         * Sets no "from" extra; the "dailyreadlog" label alone selects the grid read-log mode.
         */
        fun getIntent(context: Context, dailyReadLogId: String) =
                Intent(context, TimelineDetailActivity::class.java)
                        .putExtra("daily_readlog_id", dailyReadLogId)
                        .putExtra("target_label", "dailyreadlog")

        /**
         * All four ids and labels are forwarded unchanged to getRecordByNotification; missing ones
         * become empty strings there.
         */
        fun getIntent(context: Context, targetId: String, targetLabel: String, sourceId: String, sourceLabel: String) = Intent(context, TimelineDetailActivity::class.java)
                .putExtra("from", FROM_NOTIFICATION)
                .putExtra("target_id", targetId)
                .putExtra("target_label", targetLabel)
                .putExtra("source_id", sourceId)
                .putExtra("source_label", sourceLabel)

        /**
         * The record id travels as an Int and is read back with a default of 0.
         */
        fun getIntent(context: Context, recordId: Int) = Intent(context, TimelineDetailActivity::class.java)
                .putExtra("from", FROM_SEARCH)
                .putExtra("target_label", "record")
                .putExtra("record_id", recordId)
    }

    /**
     * EventBus matches subscribers by the erased class UploadScheduleEvent, so all four handlers
     * receive every upload event; each one therefore filters on the action string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordUploadStart(eventMessage: UploadScheduleEvent<NewRecord>) {
        if ("record.upload.start" == eventMessage.action) {
            //新建
            val record = eventMessage.data
            // Marks a newly started record as uploading, so onActions can tell the action dialog.
            addUploadingRecordId(record.id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordUploadSuccess(eventMessage: UploadScheduleEvent<NewRecord>) {
        if ("record.upload.success" == eventMessage.action) {
            // A finished upload leaves the set, so the action dialog treats the record as normal
            // again.
            removeUploadingRecordId(eventMessage.data.id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordUploadFailed(eventMessage: UploadScheduleEvent<Any>) {
        if ("record.upload.failed" == eventMessage.action) {
            // A failure event carries no record, so the record id is looked up from the schedule
            // id and put back into the set.
            val record = AddRecordScheduleHandler().getRecordIdByScheduleId(eventMessage.scheduleId)
            if (record != null) {
                addUploadingRecordId(record)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordUploadGiveup(eventMessage: UploadScheduleEvent<Any>) {
        if ("record.upload.giveup" == eventMessage.action) {
            // On give-up the whole set is rebuilt from the stored non-successful schedules instead
            // of removing a single id.
            initUploadingRecordIds()
        }
    }

    /**
     * After the guard in onCreateView this is always "record" or "dailyreadlog".
     */
    private lateinit var targetLabel: String

    override fun getLayout(): Int {
        return R.layout.timeline_detail_layout
    }


    private lateinit var timelineTeacherPresenter: TimelineTeacherPresenter
    private lateinit var timelineParentPresenter: TimelineParentPresenter
    private lateinit var timelinePresenter: TimelinePresenter
    private lateinit var timelineAdapter: TimelineAdapter

    override fun onCreateView(savedInstanceState: Bundle?, mToolBar: Toolbar?) {
        // A missing label becomes "", which fails the check below.
        targetLabel = intent.getStringExtra("target_label") ?: ""
        if ("dailyreadlog" != targetLabel && "record" != targetLabel) {
            // Returning early leaves the presenters and adapter uninitialised; the toast's
            // runnable finishes the activity.
            showToastDelay("页面类型错误", Runnable { finish() })
            return
        }
        // Both presenters are created whatever the label; onActions hands both to the action
        // dialog.
        timelineParentPresenter = TimelineParentPresenter(this)
        timelineTeacherPresenter = TimelineTeacherPresenter(this)

        val rv = findViewById<RecyclerView>(R.id.timelineDetailRvList)
        initUIShow(rv)

        when (targetLabel) {
            "record" -> {
                // Seeds the uploading set before any action dialog can be opened for this record.
                initUploadingRecordIds()
                findViewById<RecyclerView>(R.id.timelineDetailRvList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                timelinePresenter = TimelinePresenter(this)
                timelineAdapter = TimelineAdapter(this, ArrayList())
                timelineAdapter.isDetailMode(true)
                timelineAdapter.actionListener = this
                // Attaches the adapter to the list; later setData and notify calls act on this
                // binding.
                timelineAdapter.bindToRecyclerView(findViewById(R.id.timelineDetailRvList))
                if (intent.hasExtra("timeline_ui")) {
                    // A passed-in entry goes through refreshComplete with a count of 1 and an
                    // empty minPosition, the same path a fetched result takes, so it is also
                    // marked read.
                    val timeline = intent.getSerializableExtra("timeline_ui") as TimelineUI
                    refreshComplete(arrayListOf(timeline), 1, false, "")
                } else {
                    // Any other "from" value, including null, loads nothing and leaves the list
                    // empty.
                    when (intent.getStringExtra("from")) {
                        FROM_NOTIFICATION -> {
                            val targetId = intent.getStringExtra("target_id") ?: ""
                            val sourceId = intent.getStringExtra("source_id") ?: ""
                            val sourceLabel = intent.getStringExtra("source_label") ?: ""
                            timelinePresenter.getRecordByNotification(targetId, sourceId, sourceLabel)
                        }
                        FROM_SEARCH -> {
                            // A missing id is read as 0 and still sent to getRecordBySearch.
                            val recordId = intent.getIntExtra("record_id", 0)
                            timelinePresenter.getRecordBySearch(recordId)
                        }
                    }
                }
            }
            "dailyreadlog" -> {
                val dailyReadLogId = intent.getStringExtra("daily_readlog_id") ?: ""
                //初始化presenter并且加载数据
                bookReadLogPresenter = BookReadLogPresenter(this)

                // Read-log entries are laid out three per row.
                val manager = GridLayoutManager(this, 3)
                findViewById<RecyclerView>(R.id.timelineDetailRvList).layoutManager = manager
                bookReadLogPresenter.loadBookReadLog(dailyReadLogId)
            }
        }
    }

    /**
     * Written on an io thread by initUploadingRecordIds and on the main thread by the EventBus
     * handlers, and read in onActions, hence the synchronized set. It holds record ids that
     * onActions compares with a timeline's objectId.
     */
    var mUploadingRecordIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Runs on the io scheduler and collects the ids of all non-successful upload schedules,
     * skipping empty ids. It then replaces the set contents under the set's own lock, so clear and
     * addAll happen as one step for other synchronized calls. For example, schedules with ids
     * "12", "" and "15" leave the set as {"12", "15"}.
     */
    private fun initUploadingRecordIds() {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    val ids = mutableSetOf<String>()
                    val result = AddRecordScheduleHandler().getNonSuccessSchedule()
                    if (result != null) {
                        for (record in result) {
                            if (StringUtils.isNotEmpty(record.id)) {
                                ids.add(record.id)
                            }
                        }
                    }
                    val uploadingIds = mUploadingRecordIds
                    synchronized(uploadingIds) {
                        uploadingIds.clear()
                        uploadingIds.addAll(ids)
                    }
                }
    }

    private fun addUploadingRecordId(recordId: String) {
        mUploadingRecordIds.add(recordId)
    }

    private fun removeUploadingRecordId(recordId: String) {
        mUploadingRecordIds.remove(recordId)
    }

    private fun setTimelineRead(timelineId: String) {
        // An empty id skips the request; a non-numeric id makes toInt throw NumberFormatException.
        if (StringUtils.isEmpty(timelineId)) return
        val ids = arrayListOf(timelineId.toInt())
        // The request is bound to the activity lifecycle, and both callbacks ignore the outcome,
        // so read-marking never affects what is shown.
        TimelineService.THIS.setTimelineRead(ids)
                .compose(this.bindToLifecycle())
                .subscribe(object : DataCallback<ArrayList<TimelineReadSubmitResponse>>() {
                    override fun failed(message: String?, call: Call<ArrayList<TimelineReadSubmitResponse>>?) {
                    }

                    override fun successful(data: ArrayList<TimelineReadSubmitResponse>?, response: Response<*>?) {
                    }

                })
    }


    override fun getHeadTitle(): Int {
        return R.string.story_detail
    }

    /**
     * The next few view callbacks have no effect on a single-entry detail screen.
     */
    override fun showEmptyChildren() {
    }

    override fun stopLoad() {
    }

    override fun showEmptyTimeline() {
    }

    override fun hideEmptyTimeline() {
    }

    override fun onReadLogRefresh(entities: List<SectionEntity<Any>>?) {
        // Each refresh builds and binds a fresh adapter, replacing whatever was bound before.
        val bookReadAdapter = BookReadLogAdapter(entities)
        bookReadAdapter.bindToRecyclerView(findViewById(R.id.timelineDetailRvList))
    }

    override fun refreshComplete(timelineUIList: List<TimelineUI>, timelineCount: Int, hasMoreResult: Boolean, minPosition: String) {
        // Only the first entry is marked read, and an empty list makes the index below throw
        // IndexOutOfBoundsException; the count, paging flag and minPosition are unused.
        timelineAdapter.setNewData(timelineUIList)
        val timelineUI = timelineUIList[0]
        setTimelineRead(timelineUI.id)
    }

    /**
     * No paging here; the detail view only ever holds the entry from refreshComplete.
     */
    override fun loadMoreComplete(timelineUIList: List<TimelineUI>, timelineCount: Int, hasMoreResult: Boolean, minPosition: String) {

    }

    /**
     * On unlike, the count drops by one and the first like whose creator id matches the cached
     * profile is removed. On like, the count rises and the returned like is appended. For example,
     * 5 likes including mine become 4 with my entry gone. A null item at the position throws at
     * the first !!.
     */
    override fun notifyLike(timelinePosition: Int, like: TimelineLike, isLiked: Boolean) {
        val timelineUI = timelineAdapter.getItem(timelinePosition)
        if (!isLiked) {
            val myProfile = OrgCache.THIS.getMyProfile()
            timelineUI!!.likesCount = timelineUI!!.likesCount - 1
            val it = timelineUI!!.likes.iterator()
            while (it.hasNext()) {
                val user = it.next().created_user
                if (user != null) {
                    if (user.id == myProfile.id) {
                        it.remove()
                        break
                    }
                }
            }
        } else {
            timelineUI!!.likesCount = timelineUI!!.likesCount + 1
            timelineUI!!.likes.add(like)
        }
        // Rebinds just this position so the counts and avatars update.
        timelineAdapter.setData(timelinePosition, timelineUI!!)
    }

    override fun notifyComment(timelinePosition: Int, comment: TimelineComment) {
        val mTimeline = timelineAdapter.getItem(timelinePosition)
        // The new comment is appended at the end of the entry's comment list.
        mTimeline!!.comments.add(comment)
        timelineAdapter.setData(timelinePosition, mTimeline)
    }

    /**
     * The next three callbacks redraw the whole list whatever position they receive.
     */
    override fun notifyView() {
        timelineAdapter.notifyDataSetChanged()
    }

    override fun notifyItemUpdate(position: Int) {
        timelineAdapter.notifyDataSetChanged()
    }

    override fun notifyItemDeleted(position: Int) {
        timelineAdapter.notifyDataSetChanged()
    }

    override fun notifyDeleteTimeline(position: Int) {
        // Deleting the only entry on screen closes the screen.
        finish()
    }

    /**
     * Removes the comment by index, so an out-of-range commentPosition throws. A null item skips
     * the removal but then throws at the !! below.
     */
    override fun notifyDeleteComment(timelinePosition: Int, commentPosition: Int) {
        val timelineUI = timelineAdapter.getItem(timelinePosition)
        if (timelineUI?.comments != null) {
            timelineUI.comments.removeAt(commentPosition)
        }
        timelineAdapter.setData(timelinePosition, timelineUI!!)
    }

    /**
     * Shows the translated text in a scrollable dialog with a close button; the position is
     * unused.
     */
    override fun notifyTextTranslate(newText: String, position: Int) {
        val builder = EtuDialog.Builder(this@TimelineDetailActivity)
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

    override fun notifyApps(apps: ArrayList<TeacherApp>) {
    }

    /**
     * Offers a single menu item: "delete" when the comment's creator id matches the cached
     * profile, otherwise "reply". A reply opens TimelineCommentActivity with reply_comment_id set.
     * The typed text comes back through onActivityResult.
     */
    override fun showCommentAction(timeline: TimelineUI, timelinePosition: Int, comment: TimelineComment, commentPosition: Int) {
        val myProfile = OrgCache.THIS.getMyProfile()
        val builder = MaterialDialog.Builder(this)
        val createdUser = comment.created_user
        if (createdUser != null && createdUser.id == myProfile.id) {
            builder.items(getString(R.string.delete))
            builder.itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?) {
                    // The timeline's objectId and objectLabel tell the presenter which object owns
                    // the comment; success comes back as notifyDeleteComment.
                    timelinePresenter!!.deleteComment(timelinePosition, comment.id, commentPosition, timeline.objectId, timeline.objectLabel)
                }
            })
            builder.show()
        } else {
            builder.items(getString(R.string.reply))
            builder.itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?) {
                    val intent = Intent(this@TimelineDetailActivity, TimelineCommentActivity::class.java)
                    intent.putExtra("timeline_position", timelinePosition)
                    intent.putExtra("timeline_id", timeline.id)
                    intent.putExtra("reply_comment_id", comment.id)
                    intent.putExtra("obj_id", timeline.objectId)
                    intent.putExtra("obj_label", timeline.objectLabel)
                    this@TimelineDetailActivity.startActivityForResult(intent, C.RequestCode.COMMENT_TEXT)
                }
            })
            builder.show()
        }
    }

    override fun notifyLessons(lessons: List<LessonPagerItem>, currentPosition: Int) {
    }

    override fun onLike(timeline: TimelineUI, timelinePosition: Int, isLiked: Boolean) {
        // The presenter sends the like or unlike, and the result returns through notifyLike with
        // the same position.
        timelinePresenter!!.likeSubmit(isLiked, timeline.objectId, timeline.objectLabel, timelinePosition)
    }

    /**
     * Sends no reply_comment_id, so onActivityResult reads its default of 0 for a plain comment.
     */
    override fun onComment(timeline: TimelineUI?, timelinePosition: Int) {
        val intent = Intent(this, TimelineCommentActivity::class.java)
        intent.putExtra("timeline_position", timelinePosition)
        intent.putExtra("timeline_id", timeline?.id)
        intent.putExtra("obj_id", timeline?.objectId)
        intent.putExtra("obj_label", timeline?.objectLabel)
        this@TimelineDetailActivity.startActivityForResult(intent, C.RequestCode.COMMENT_TEXT)
    }

    override fun onActions(timeline: TimelineUI?, timelinePosition: Int) {
        val builder = TimelineActionDialog.TimelineActionBuilder(this)
        builder.setContext(this)
        builder.setPosition(timelinePosition)
        builder.setTimelineUI(timeline)
        builder.setParentPresenter(timelineParentPresenter)
        builder.setTeacherPresenter(timelineTeacherPresenter)
        // The record counts as uploading when its objectId is in the upload set; a null timeline
        // looks up null, which the set never holds.
        builder.setIsUploading(mUploadingRecordIds.contains(timeline?.objectId))
        builder.build().show()
    }

    override fun onCommentItemActions(timeline: TimelineUI, timelinePosition: Int, comment: TimelineComment, commentPosition: Int) {
        showCommentAction(timeline, timelinePosition, comment, commentPosition)
    }

    /**
     * Picks the tag-search screen by build role; a build that is neither role does nothing.
     */
    override fun onTagSearch(tagName: String, tagId: Int) {
        if (LetuUtils.isCurrentBuildRoleParent()) {
            ParentSearchByTagActivity.openParentSearchByTagActivity(this, tagName, tagId)
        } else if (LetuUtils.isCurrentBuildRoleTeacher()) {
            TeacherSearchByTagActivity.openTeacherSearchByTagActivity(this, tagName, tagId)
        }
    }

    override fun onUserDetail(user: User?) {
    }

    override fun onTextTranslate(text: String, timelinePosition: Int) {
        timelinePresenter!!.translateText(text, timelinePosition)
    }

    override fun onTextViewOriginal(test: String, timelinePosition: Int) {

    }

    override fun notifyTop(timelineObjId: String, timelinePosition: Int, isTop: Boolean, topId: Int?, toppedBy: Int?) {
        // The cast throws if no item exists at the position.
        val mTimeline = timelineAdapter.getItem(timelinePosition) as TimelineUI
        // When option is null all four updates are skipped, but the item is still rebound.
        mTimeline.option?.isTop = isTop
        mTimeline.option?.toppedBy = toppedBy
        mTimeline.option?.topId = topId
        mTimeline.option?.resetData()
        timelineAdapter.setData(timelinePosition, mTimeline)
    }


    /**
     * Only handles a successful comment request that returned data. It reads back the position,
     * text, reply id and owning object from the result extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (C.RequestCode.COMMENT_TEXT == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            val timelinePosition = data.getIntExtra("timeline_position", 0)
            val comment = data.getStringExtra("text")
            // 0 when the comment is not a reply.
            val atUserCommentId = data.getIntExtra("reply_comment_id", 0)
            val objectId = data.getStringExtra("obj_id")
            val objectLabel = data.getStringExtra("obj_label")
            timelinePresenter!!.commentSubmit(timelinePosition, comment, atUserCommentId, objectId, objectLabel)
        }
    }

    override fun onDestroy() {
        // Unregisters from EventBus before the base teardown, so no upload event reaches a
        // destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
