/*
 * Binds timeline entries to two row layouts, type 1 for new records and type 2 for read logs, in a
 * multi-type quick adapter. On the first bind, convert creates one TimelineAdapterHolder that
 * every row then shares. convertView passes the item body to a per-type view holder, and
 * handleCommentLike sets up the like, comment, like-count, comment-list and read-count views.
 * Clicks go to actionListener and are also reported as statistic events, whose source depends on
 * the host activity and its current fragment.
 */
package com.altavio.modules.view.common.timeline.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.view.common.index.activity.ParentMainActivity
import com.altavio.modules.view.common.index.activity.TeacherMainActivity
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI
import com.altavio.modules.view.common.timeline.ui.ReadLogItemUI
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.modules.view.parent.record.fragment.ParentStoryFragment
import com.altavio.modules.view.teacher.index.fragment.TeacherIndexFragment
import com.altavio.modules.view.teacher.index.fragment.TeacherRecordListFragment
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity
import com.altavio.utils.AttachmentHelper
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.SelectableTextHelper
import com.altavio.utils.statistic.setStatisticEventId
import com.altavio.views.GridDividerItemDecoration
import com.altavio.views.ScrollerListView

class TimelineAdapter(
        val context: Context,
    timeLineList: MutableList<TimelineUI>
        ) : BaseMultiItemQuickAdapter<TimelineUI, BaseViewHolder>(timeLineList) {
    var actionListener: TimelineActionListener? = null
    /**
     * Stored here so that a holder created on a later first bind starts in the mode set before it
     * existed.
     */
    private var isDetailModel: Boolean = false
    /**
     * Maps each view type to its row layout and is registered with the base adapter in init.
     */
    private var itemViewIdMap: HashMap<Int, Int> = HashMap()
    private var adapterHolder: TimelineAdapterHolder? = null

    init {
        itemViewIdMap.put(1, R.layout.timeline_item_newrecord_layout)
        itemViewIdMap.put(2, R.layout.timeline_item_readlog_layout)

        itemViewIdMap.entries.forEach { addItemType(it.key, it.value) }
    }

    /**
     * The value is pushed to the holder when one exists; before the first bind it is only stored
     * in isDetailModel.
     */
    fun isDetailMode(detailModel: Boolean) {
        isDetailModel = detailModel
        adapterHolder?.isDetailMode = detailModel
    }

    /**
     * Both steps do nothing before the first bind, since adapterHolder is still null; -1 means no
     * row shows the copy-selection view.
     */
    fun dismissCopySelectView() {
        adapterHolder?.lastSelectableTextHelper?.destroy()
        adapterHolder?.run { currentShownCopyPosition = -1 }
    }

    fun resetCopySelectPosition() {
        adapterHolder?.run { currentShownCopyPosition = -1 }
    }

    /**
     * A type that is not registered gives 0.
     */
    fun getItemLayoutId(type: Int): Int = itemViewIdMap[type] ?: 0

    /**
     * Refills the holder's relationIds from OrgCache; this has no effect until a row has been
     * bound and the holder exists.
     */
    fun initCache() {
        adapterHolder?.run {
            relationIds.clear()
            relationIds.addAll(OrgCache.THIS.userRelationIds)
        }
    }

    /**
     * The holder is built from context, which it casts to Activity.
     */
    override fun convert(holder: BaseViewHolder, t: TimelineUI?) {
        if (adapterHolder == null) {
            adapterHolder = TimelineAdapterHolder(context, isDetailModel)
        }
        // The header count is subtracted so the position indexes the data list; with one header,
        // layoutPosition 3 becomes position 2.
        convertView(holder, t, holder.layoutPosition-headerLayoutCount, holder.itemViewType)
    }

    fun convertView(holder: BaseViewHolder, timeline: TimelineUI?, position: Int, viewType: Int) {
        when (viewType) {
            // The cast requires timeline.data to be a NewRecordItemUI; a null or different value
            // throws. Any view type other than 1 or 2 binds nothing.
            1 -> {
                TimelineNewRecordViewHolder(context, holder)
                    .handleItem(adapterHolder, timeline, timeline?.data as NewRecordItemUI, position, actionListener)
                handleCommentLike(timeline, position, holder)
            }
            2 -> {
                TimelineReadLogViewHolder(context, holder)
                    .handleItem(adapterHolder, timeline, timeline?.data as ReadLogItemUI, position, actionListener)
                handleCommentLike(timeline, position, holder)
            }
        }
    }

    private fun handleCommentLike(timeline: TimelineUI?, itemPosition: Int, holder: BaseViewHolder) {
        val likeBtn = holder.getView<ImageView>(R.id.timelineLikeBtn)
        val commentBtn = holder.getView<ImageView>(R.id.timelineCommentBtn)
        val likedUserNameText = holder.getView<TextView>(R.id.timelineLikedUserNameText)
        val commentHistoryList = holder.getView<ScrollerListView>(R.id.timelineCommentHistoryList)
        val readTv = holder.getView<TextView>(R.id.timelineReadTv)

        //赞
        if (timeline != null && timeline.allowLike == true) {
            likeBtn.visibility = View.VISIBLE
            // 当前用户是否有赞过
            val myProfile = OrgCache.THIS.myProfile
            // isMeRating is captured at bind time, so a click sends the opposite state (true when
            // not yet liked); the icon changes only when the row is bound again.
            val isMeRating = timeline.likes.any { it.created_user?.id == myProfile.id }
            likeBtn.setImageResource(if (isMeRating) R.mipmap.icon_timeline_like_liked else R.mipmap.icon_timeline_like_default)
            likeBtn.setOnClickListener {
                // Rapid repeated taps are dropped before any statistic or listener call.
                if (LetuUtils.isFastClick()) return@setOnClickListener
                if (isMeRating) statistic(timeline, "storyCancelLike_click") else statistic(timeline, "storyLike_click")
                actionListener?.onLike(timeline, itemPosition, !isMeRating)
            }
        } else {
            likeBtn.visibility = View.GONE
        }

        if (timeline != null && timeline.allowComment == true) {
            commentBtn.visibility = View.VISIBLE
            commentBtn.setImageResource(R.mipmap.icon_timeline_comment)
            commentBtn.setOnClickListener {
                if (LetuUtils.isFastClick()) return@setOnClickListener
                statistic(timeline, "storyComment_click")
                actionListener?.onComment(timeline, itemPosition)
            }
        } else {
            commentBtn.visibility = View.GONE
        }

        // The text shows likesCount formatted into the hint string, not the size of the likes
        // list, which is only checked for being empty.
        if (timeline == null || timeline.likes == null) likedUserNameText.visibility = View.GONE
        else if (timeline.likes.isEmpty()) likedUserNameText.visibility = View.GONE
        else {
            likedUserNameText.visibility = View.VISIBLE
            var likeCountText = context.getString(R.string.timeline_item_like_count_hint)
            likeCountText = String.format(likeCountText, timeline.likesCount)
            likedUserNameText.text = likeCountText
        }

        if (timeline == null || timeline.comments.isNullOrEmpty()) {
            commentHistoryList.visibility = View.GONE
        } else {
            commentHistoryList.visibility = View.VISIBLE
            // A new comment adapter is created on every bind over the timeline's own comments
            // list.
            val adapter = TimelineCommentAdapter(context, timeline.comments)
            commentHistoryList.adapter = adapter
            commentHistoryList.setOnItemClickListener { parent, view, position, id ->
                if (timeline.allowComment != true) return@setOnItemClickListener
                statistic(timeline, "storyReplyComment_click")
                actionListener?.onCommentItemActions(timeline, itemPosition, timeline.comments[position], position)
            }
        }
        // Hidden by default; only a non-null readCount is passed on to targetView(readTv) and
        // setTextAndGone.
        readTv.visibility = View.GONE
        timeline?.readCount?.targetView(readTv)?.setTextAndGone()
    }

    /**
     * Picks the source label from the host context. For example, TeacherMainActivity with
     * TeacherIndexFragment current sends "homepage". Any other context or fragment, or a null
     * isMyChild, sends nothing.
     */
    private fun statistic(timeline: TimelineUI, eventId: String) {
        when (context) {
            is TeacherMainActivity -> {
                val viewPagerAdapter = context.viewPagerAdapter
                val currentFragment = viewPagerAdapter.currentFragment
                if (currentFragment is TeacherIndexFragment) {
                    statisticSend(eventId, "homepage", timeline.objectLabel)
                } else if (currentFragment is TeacherRecordListFragment) {
                    statisticSend(eventId, "familyStoryPage", timeline.objectLabel)
                }
            }
            is ParentMainActivity -> {
                val viewPagerAdapter = context.viewPagerAdapter
                val currentFragment = viewPagerAdapter.currentFragment
                when (currentFragment) {
                    is ParentStoryFragment -> { // 家庭故事
                        val isMyChild = currentFragment.isMyChild()
                        if (isMyChild == true) {
                            statisticSend(eventId, "myKid", timeline.objectLabel)
                        } else if (isMyChild == false) {
                            statisticSend(eventId, "followed", timeline.objectLabel)
                        }
                    }
                }
            }
            is TeacherStudentDetailActivity -> {
                statisticSend(eventId, "studentHomepage", timeline.objectLabel)
            }
        }
    }

    /**
     * Sends one count event with "source" and "Type" keys, using the base adapter's mContext.
     */
    private fun statisticSend(eventId: String, sourceValue: String, typeValue: String) {
        this.setStatisticEventId(eventId).put("source", sourceValue).put("Type", typeValue).sendCountEvent(mContext)
    }

    /**
     * Created once in convert and shared by all rows; it holds the state that must outlive a
     * single bind.
     */
    class TimelineAdapterHolder (context: Context, detailMode: Boolean) {
        var recycleViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
        val gridDividerItemDecoration = GridDividerItemDecoration(DensityUtil.dip2px(context, 2f), ContextCompat.getColor(context, R.color.white))
        /**
         * The constructor context must be an Activity or this cast throws.
         */
        val attachmentHelper: AttachmentHelper = AttachmentHelper(context as Activity)
        /**
         * Assigned from OrgCache when the holder is created and refilled by initCache.
         */
        val relationIds: MutableList<Int> = OrgCache.THIS.userRelationIds
        var isDetailMode: Boolean = detailMode
        var lastSelectableTextHelper: SelectableTextHelper? = null
        /**
         * Adapter position of the row showing the copy-selection view, or -1 for none.
         */
        var currentShownCopyPosition = -1

        /**
         * A null attachment is ignored; otherwise its type, id, name and size are passed to
         * openFile.
         */
        fun onAttachmentClick(attachmentFile: AttachmentFile?) {
            if (attachmentFile != null)
                attachmentHelper.openFile(attachmentFile.type, attachmentFile.id, attachmentFile.file_name, attachmentFile.size)
        }
    }
}
