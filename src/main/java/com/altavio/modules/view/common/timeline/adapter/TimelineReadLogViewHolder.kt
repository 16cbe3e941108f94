/*
 * Binds one read-log entry of the timeline to its row views. The constructor looks up each child
 * view once from the BaseViewHolder. handleItem then runs a fixed sequence of private binders:
 * avatar and name, the options button and pinned mark, the text, the book strip, the relative
 * time, and the teacher-only record badge. Several tap paths lead to the same detail screen, each
 * keyed by the read log id. When the read log is null, no view is touched, so the row keeps
 * whatever an earlier bind left.
 */
package com.altavio.modules.view.common.timeline.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.melsadex.santu.R
import com.altavio.base.ui.StringUI
import com.altavio.modules.pojo.book.Book
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.ui.ReadLogItemUI
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.views.ExpandableTextView
import com.altavio.views.TimelineReadLogBookView
import com.altavio.views.hyperlink.UrlLinkTextView

class TimelineReadLogViewHolder(private val context: Context, private val holder: BaseViewHolder) {
    var topTimelineView: TextView
    var childAvatarImageView: ImageView
    var optionBtnImageView: ImageView
    var childNameTextView: TextView
    var contentTextView: ExpandableTextView
    var bookView: TimelineReadLogBookView
    val infoTextView:TextView
    var recordNameTextView: TextView
    var recordTypeImageView: ImageView

    /**
     * The fields are non-null, so every one of these ids must exist in the item layout.
     */
    init {
        childAvatarImageView = holder.getView(R.id.childAvatar)
        optionBtnImageView = holder.getView(R.id.optionIcon)
        topTimelineView = holder.getView(R.id.topMark)
        childNameTextView = holder.getView(R.id.childNameText)
        contentTextView = holder.getView(R.id.contextText)
        bookView = holder.getView(R.id.readLogBook)
        infoTextView = holder.getView(R.id.timelineInfoText)
        recordTypeImageView = holder.getView(R.id.recordTypeIcon)
        recordNameTextView = holder.getView(R.id.recordNameText)
    }

    /**
     * timelineUI may be null even when readLog is not; it only affects the options button and the
     * pinned mark.
     */
    fun handleItem(adapterHolder: TimelineAdapter.TimelineAdapterHolder?,
                   timelineUI: TimelineUI?,
                   readLog: ReadLogItemUI?, itemPosition: Int,
                   timelineActionListener: TimelineActionListener?) {
        readLog?.let {
            handleChildAvatarName(it.child, it.childName)
            handleOption(timelineUI, timelineActionListener, itemPosition)
            handleContextText(it.readlogText, it.id)
            handleBooks(it.books, it, adapterHolder)
            handleTimeAndMore(it.lastReadAt)
            handleReadRecordOfTeacher()
        }
    }

    /**
     * The badge shows only when the current build role is teacher. Otherwise both views are set to
     * GONE, which also resets a reused row.
     */
    private fun handleReadRecordOfTeacher() {
        if (LetuUtils.isCurrentBuildRoleTeacher()) {
            recordTypeImageView.visibility = View.VISIBLE
            recordNameTextView.visibility = View.VISIBLE

            recordTypeImageView.setImageResource(R.mipmap.icon_parent_record)
            recordNameTextView.text = context.getString(R.string.hint_read_record)
        } else {
            recordTypeImageView.visibility = View.GONE
            recordNameTextView.visibility = View.GONE
        }
    }

    private fun handleChildAvatarName(child: User?, childName: StringUI?) {
        // 孩子头像
        child?.displayUserAvatarWithCache(childAvatarImageView)

        // 孩子姓名
        childName?.also {
            it.targetView(childNameTextView)?.setTextAndGone()
        }
    }

    /**
     * The pinned mark needs both showTop and isTop to be true. A null timelineUI or option hides
     * it.
     */
    private fun handleOption(timelineUI: TimelineUI?, timelineActionListener: TimelineActionListener?, itemPosition: Int) {
        // When option is null, the button is left untouched, so its state from an earlier bind
        // stays.
        timelineUI?.option?.also {
            it.targetView(optionBtnImageView)?.setUIGone()?.onClick(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The listener gets the position captured at bind time, not one read again at
                    // click time.
                    timelineActionListener?.onActions(timelineUI, itemPosition)
                }
            })
        }

        // 是否是 置顶
        setVisible(topTimelineView, timelineUI != null && timelineUI.option?.showTop == true && timelineUI.option?.isTop == true)
    }

    private fun handleContextText(readLogText: StringUI?, objId: String?) {
        // A null textStr clears the text.
        contentTextView.text = readLogText?.textStr

        // Taps on plain text open the detail screen, throttled by isFastClick.
        contentTextView.textView.setNotUrlOnClickListener(object : UrlLinkTextView.NotUrlClickListener {
            override fun onClick() {
                if (LetuUtils.isFastClick()) {
                    return
                }
                // A null id is passed as an empty string; the launch is not skipped.
                context.startActivity(TimelineDetailActivity.getIntent(context, objId ?: ""))
            }
        })

        // This outer listener opens the same screen without the fast-click check.
        contentTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context.startActivity(TimelineDetailActivity.getIntent(context, objId ?: ""))
            }
        })

        // The view is hidden when the text is null or empty.
        setVisible(contentTextView, StringUtils.isNotEmpty(readLogText?.textStr))
    }

    /**
     * The strip is shown only for a non-empty list. An empty but non-null list is still bound, but
     * the strip stays hidden.
     */
    private fun handleBooks(books: List<Book>?, readLog: ReadLogItemUI?, adapterHolder: TimelineAdapter.TimelineAdapterHolder?) {
        // 有书籍则显示
        bookView.setVisibility(if (books?.isNotEmpty() == true) View.VISIBLE else View.GONE)

        books?.also {
            bookView.bindBooks(it)
            // Tapping for more books leads to the same detail screen as tapping the row.
            bookView.setOnMoreBookClickListener(object : TimelineReadLogBookView.OnMoreBookClickListener {
                override fun onMoreBookClick() {
                    if (LetuUtils.isFastClick()) {
                        return
                    }
                    context.startActivity(TimelineDetailActivity.getIntent(context, readLog?.id ?: ""))
                }
            })
        }

        // In detail mode, or with no adapter holder, no row click listener is set here.
        if (adapterHolder != null && !adapterHolder.isDetailMode) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (LetuUtils.isFastClick()) {
                        return
                    }
                    context.startActivity(TimelineDetailActivity.getIntent(context, readLog?.id ?: ""))
                }
            })
        }
    }

    private fun handleTimeAndMore(lastReadAt: String?) {
        infoTextView.text = DateTimeUtils.getDateDuration(lastReadAt, 7)
    }


    /**
     * GONE is used rather than INVISIBLE, so hidden views take no layout space; a null view is
     * ignored.
     */
    private fun setVisible(v: View?, visible: Boolean) {
        v?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
