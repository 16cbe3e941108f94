/*
 * Binds a teacher's list of absence requests to RecyclerView rows, choosing one of two row layouts
 * by item type: plain absences and lesson absences. convert sends each item to a binder that fills
 * the text fields, the child's avatar and name, and a status area. Rows whose status is "pending",
 * and which are neither expired nor canceled, show approve and disapprove buttons. These pass the
 * row position and the item's metaData to the callback set through setAbsenceHandlerCallback.
 * Tapping anywhere on a row opens the detail screen for that absence id, and button taps do
 * nothing until a callback is set.
 */
package com.altavio.modules.view.common.absence.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.absence.ui.AbsenceLessonItem
import com.altavio.modules.pojo.absence.ui.AbsenceNormalItem
import com.altavio.modules.pojo.notification.NotificationAbsence
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity

/**
 * The base class reads itemType from each MultiItemEntity to choose the layout registered in init,
 * so every item passed in must report one of the two type constants used there.
 */
class AbsenceTeacherListAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Null until setAbsenceHandlerCallback runs; the click listeners read this field when clicked,
     * not when bound, so a callback set after rows are bound still gets their clicks.
     */
    private var mAbsenceHandlerCallback: AbsenceHandlerCallback? = null

    init {
        // The default layout is the same one used for normal items; only lesson items get the
        // separate lesson layout.
        mLayoutResId = R.layout.absent_item_layout
        addItemType(AbsenceNormalItem.ABSENT_MULTIITEM_TYPE_NORMAL, R.layout.absent_item_layout)
        addItemType(AbsenceLessonItem.ABSENT_MULTIITEM_TYPE_LESSON, R.layout.absent_item_lesson_layout)
    }

    fun setAbsenceHandlerCallback(absenceHandlerCallback: AbsenceHandlerCallback) {
        this.mAbsenceHandlerCallback = absenceHandlerCallback
    }

    /**
     * The casts rely on each item's itemType matching its class; an itemType matching neither
     * constant falls through the when and that row's views are not bound.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // item type 0: normal absence, 1: lesson absence
        when (item.itemType) {
            AbsenceNormalItem.ABSENT_MULTIITEM_TYPE_NORMAL -> handleNormal(helper, item as AbsenceNormalItem)
            AbsenceLessonItem.ABSENT_MULTIITEM_TYPE_LESSON -> handleLesson(helper, item as AbsenceLessonItem)
        }
    }

    /**
     * Fills a lesson row with time range, reason and title, then sets the status area the same way
     * handleNormal does.
     */
    private fun handleLesson(helper: BaseViewHolder, item: AbsenceLessonItem) {
        val ivAvatar = helper.getView(R.id.absent_iv_child_avatar) as ImageView
        val tvName = helper.getView(R.id.absent_tv_child_name) as TextView
        helper.setText(R.id.absent_tv_time, item.timeRange)
        helper.setText(R.id.absent_tv_comment, item.reason)
        helper.setText(R.id.absent_tv_name, item.title)

        val tvStatus = helper.getView(R.id.absent_tv_status) as TextView
        val disapprove = helper.getView(R.id.absent_tv_disapprove) as TextView
        val approve = helper.getView(R.id.absent_tv_approve) as TextView
        val line = helper.getView(R.id.absent_line) as View

        // Rows are recycled, so the listener is replaced on every bind to point at the current
        // item's metaData id; the NotificationAbsence only carries that id to the detail screen.
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val notificationAbsence = NotificationAbsence()
                notificationAbsence.id = item.metaData.id
                AbsenceDetailActivity.openAbsenceDetailActivity(mContext, notificationAbsence.id)
            }
        })

        // Branch order sets precedence: expired beats canceled, and both beat status, so an item
        // that is expired and "pending" shows the expired label and no buttons.
        when {
            item.is_expired -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.setText(R.string.absent_status_expired)
                tvStatus.setTextColor(Color.parseColor("#CCCCCC"))
                (approve.parent as ViewGroup).visibility = View.GONE
                // Hiding both the button container and the divider line keeps a closed request
                // from showing leftover controls from a recycled pending row.
                line.visibility = View.GONE
            }

            item.isCanceled -> {
                (approve.parent as ViewGroup).visibility = View.GONE
                line.visibility = View.GONE
                tvStatus.visibility = View.VISIBLE
                tvStatus.setText(R.string.absent_status_canceled)
                tvStatus.setTextColor(Color.parseColor("#CCCCCC"))
            }

            "pending" == item.status -> {
                tvStatus.visibility = View.GONE
                line.visibility = View.VISIBLE
                (approve.parent as ViewGroup).visibility = View.VISIBLE
                // adapterPosition is read at click time, so it gives the row's current place after
                // inserts or removals; RecyclerView returns NO_POSITION if the row is being
                // removed.
                approve.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mAbsenceHandlerCallback != null) {
                            mAbsenceHandlerCallback!!.onAbsentApprove(helper.adapterPosition, item.metaData)
                        }
                    }
                })
                disapprove.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mAbsenceHandlerCallback != null) {
                            mAbsenceHandlerCallback!!.onAbsentDisapprove(helper.adapterPosition, item.metaData)
                        }
                    }
                })
            }

            else -> {
                (approve.parent as ViewGroup).visibility = View.GONE
                // Every status other than "pending" reaches here; only "approved" (green) and
                // "disapproved" (red) get text and color set below.
                line.visibility = View.GONE
                tvStatus.visibility = View.VISIBLE
                when (item.status) {
                    "approved" -> {
                        tvStatus.setText(R.string.absent_status_approved)
                        tvStatus.setTextColor(Color.parseColor("#53a833"))
                    }
                    "disapproved" -> {
                        tvStatus.setText(R.string.absent_status_disapproved)
                        tvStatus.setTextColor(Color.parseColor("#f98376"))
                    }
                }
            }
        }

        // The avatar and name are set only when the item has a child.
        item.child?.let {
            it.displayUserAvatar(ivAvatar)
            tvName.text = it.childName
        }
    }

    /**
     * Fills a normal absence row with begin, end and reason, uses the same expired, canceled and
     * pending precedence as handleLesson, and adds a sub-type row and a type label after the
     * child's name.
     */
    private fun handleNormal(helper: BaseViewHolder, item: AbsenceNormalItem) {
        // Needed to turn the type label's string resource id into text that can be appended to the
        // name.
        val context = helper.itemView.context

        val ivAvatar = helper.getView(R.id.absent_iv_child_avatar) as ImageView
        val tvName = helper.getView(R.id.absent_tv_child_name) as TextView
        helper.setText(R.id.absent_tv_begin, item.begin)
        helper.setText(R.id.absent_tv_end, item.end)
        helper.setText(R.id.absent_tv_comment, item.reason)

        val tvStatus = helper.getView<TextView>(R.id.absent_tv_status)
        val disapprove = helper.getView<TextView>(R.id.absent_tv_disapprove)
        val approve = helper.getView<TextView>(R.id.absent_tv_approve)
        val line = helper.getView<View>(R.id.absent_line)

        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val notificationAbsence = NotificationAbsence()
                notificationAbsence.id = item.metaData.id
                AbsenceDetailActivity.openAbsenceDetailActivity(mContext, notificationAbsence.id)
            }
        })

        // The same precedence as in handleLesson: expired first, then canceled, then the status
        // string.
        when {
            item.is_expired -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.setText(R.string.absent_status_expired)
                tvStatus.setTextColor(Color.parseColor("#CCCCCC"))
                (approve.parent as ViewGroup).visibility = View.GONE
                line.visibility = View.GONE
            }

            item.isCanceled -> {
                (approve.parent as ViewGroup).visibility = View.GONE
                line.visibility = View.GONE
                tvStatus.visibility = View.VISIBLE
                tvStatus.setText(R.string.absent_status_canceled)
                tvStatus.setTextColor(Color.parseColor("#CCCCCC"))
            }

            "pending" == item.status -> {
                tvStatus.visibility = View.GONE
                line.visibility = View.VISIBLE
                (approve.parent as ViewGroup).visibility = View.VISIBLE
                // Both buttons send the same metaData object; only the callback method differs, so
                // the host tells approve from disapprove by which method is called.
                approve.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mAbsenceHandlerCallback != null) {
                            mAbsenceHandlerCallback!!.onAbsentApprove(helper.adapterPosition, item.metaData)
                        }
                    }
                })
                disapprove.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mAbsenceHandlerCallback != null) {
                            mAbsenceHandlerCallback!!.onAbsentDisapprove(helper.adapterPosition, item.metaData)
                        }
                    }
                })
            }

            else -> {
                (approve.parent as ViewGroup).visibility = View.GONE
                line.visibility = View.GONE
                tvStatus.visibility = View.VISIBLE
                when (item.status) {
                    "approved" -> {
                        tvStatus.setText(R.string.absent_status_approved)
                        tvStatus.setTextColor(Color.parseColor("#53a833"))
                    }
                    "disapproved" -> {
                        tvStatus.setText(R.string.absent_status_disapproved)
                        tvStatus.setTextColor(Color.parseColor("#f98376"))
                    }
                }
            }
        }

        val tvSubType = helper.getView<TextView>(R.id.absent_tv_sub_type)
        // The sub-type row, meaning the parent of tvSubType, is shown only for "affair" items and
        // hidden for all others, so recycled rows don't keep a stale sub-type.
        if ("affair" == item.type) {
            (tvSubType.parent as ViewGroup).visibility = View.VISIBLE
            // SUB_TYPE_STRING maps a subType to a string resource id; if the subType has no entry,
            // setText is skipped.
            val id = C.Absence.SUB_TYPE_STRING.get(item.subType)
            if (id != null) {
                tvSubType.setText(id)
            }
        } else {
            (tvSubType.parent as ViewGroup).visibility = View.GONE
        }

        // The name reads as the child's name, then " · ", then the type label from TYPE_STRING. If
        // the type has no entry there, the text ends with the separator alone.
        item.child?.let {
            it.displayUserAvatar(ivAvatar)
            tvName.text = it.childName
            tvName.append(" · ")
            val id = C.Absence.TYPE_STRING.get(item.type)
            if (id != null) {
                tvName.append(context.getString(id))
            }
        }
    }

    /**
     * Implemented by the host screen, which receives the row's adapter position and the Absence
     * metadata and performs the actual approve or disapprove action.
     */
    interface AbsenceHandlerCallback {
        fun onAbsentApprove(position: Int, absence: Absence)
        fun onAbsentDisapprove(position: Int, absence: Absence)
    }
}
