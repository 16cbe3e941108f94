/*
 * Holds one timeline entry for a multi-type list adapter, with helpers to order and look up such
 * entries. getItemType turns objectLabel into the adapter's view type. The companion sorts entries
 * newest first by createTimeOriginal and finds an entry's index by label and id. The nested
 * OptionUI carries the entry's menu flags: resetData derives the delete, edit, top and cancel-top
 * flags from the current profile and build role, then sets its own visibility, so the raw fields
 * must be filled before it is called.
 */
package com.altavio.modules.view.common.timeline.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.base.ui.BaseUI
import com.altavio.base.ui.StringUI
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.book.Book
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineLike
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import java.io.Serializable

class TimelineUI : Serializable, MultiItemEntity {
    var id: String = ""
    var objectLabel: String = ""
    var objectId: String = ""
    var allowComment: Boolean? = null
    var allowLike: Boolean? = null
    var data: TimelineDataUI? = null
    var comments: MutableList<TimelineComment> = mutableListOf()
    var likesCount: Int = 0
    var likes: MutableList<TimelineLike> = mutableListOf()
    var option: OptionUI? = null
    var readCount: StringUI? = null
    /**
     * UTC time string that sortTimelineUIList parses; an entry whose value yields no date sorts
     * after all dated ones.
     */
    var createTimeOriginal: String = ""

    class OptionUI : BaseUI() {
        var clientRole: String? = null
        var allowTop: Boolean = false
        var showDeleteOption: Boolean? = null
        var showTopOption: Boolean? = null
        var showCancelTopOption: Boolean? = null
        var showEditOption: Boolean? = null
        var showShareOption: Boolean? = null
        var showReportOption: Boolean? = null
        var showTop: Boolean = false
        var createdAt: String? = null
        var shareMedia: Media? = null
        var createdBy: Int? = null
        var shareText: String? = null
        var shareBook: Book? = null
        var shareId: String? = null
        var shareIsReadLog: Boolean? = null
        var shareChildren: MutableList<Int>? = null
        var topId: Int? = null
        var isTop: Boolean = false
        var editObjectLabel: String? = null
        var toppedBy: Int? = null

        /**
         * Share and report start hidden, and resetData never changes them, so only later
         * assignments can turn them on.
         */
        init {
            showShareOption = false
            showReportOption = false
        }

        /**
         * Overwrites the four derived flags on each call. In the visibility check a null flag
         * counts as hidden, so the menu shows only if one of the five flags is true.
         */
        fun resetData() {
            val myUserId = OrgCache.THIS.getMyProfile().id
            val buildRole = LetuUtils.getCurrentBuildRole()
            // buildRole is lowercased but clientRole is not, so a clientRole holding capitals
            // never matches and hides delete and edit.
            this.showDeleteOption = this.createdBy == myUserId && buildRole.toLowerCase() == this.clientRole
            this.showEditOption = "record" == this.editObjectLabel && this.createdBy == myUserId && buildRole.toLowerCase() == this.clientRole
            // isTop makes top and cancel-top exclusive, and with allowTop false both are hidden.
            this.showTopOption = this.allowTop && !this.isTop
            this.showCancelTopOption = this.allowTop && this.isTop
            // Visible when at least one option is shown
            visible(!(this.showDeleteOption?.not() ?: true && this.showTopOption?.not() ?: true && this.showCancelTopOption?.not() ?: true && this.showShareOption?.not() ?: true && this.showReportOption?.not() ?: true))
        }
    }

    //================================================================================
    // Class methods
    //================================================================================
    companion object {
        fun sortTimelineUIList(list: MutableList<TimelineUI>) {
            list.sortWith(Comparator { x, y ->
                val xDate = DateTimeUtils.getDateFromUtc(x?.createTimeOriginal)
                val yDate = DateTimeUtils.getDateFromUtc(y?.createTimeOriginal)
                // Returning 1 when only x lacks a date puts undated entries last; two dated
                // entries compare y to x, so the later time comes first.
                if (xDate == null && yDate == null) 0
                else if (xDate == null && yDate != null) 1
                else if (xDate != null && yDate == null) -1
                else yDate!!.compareTo(xDate!!)     // 降序
            })
        }

        fun getTimelineUIPositionByObjLabelId(objLabel: String, objId: String, list: List<TimelineUI>): Int {
            var position = -1
            for (timelineUI in list) {
                // Incremented before the test, so the first element reports 0, and the first match
                // wins.
                position++
                if (timelineUI.objectLabel == objLabel && timelineUI.objectId == objId) {
                    return position
                }
            }
            return -1
        }

        const val TimeLineItemTypeNewRecord: Int = 1       // 新记录
        const val TimeLineItemTypeReadLog: Int = 2         // 阅读记录日报
    }

    //================================================================================
    // Super methods
    //================================================================================
    override fun getItemType(): Int {
        // Matching is exact and case-sensitive, and any other label gives 0.
        return when (objectLabel) {
            "record" -> TimeLineItemTypeNewRecord
            "dailyreadlog" -> TimeLineItemTypeReadLog
            else -> 0
        }
    }
}
