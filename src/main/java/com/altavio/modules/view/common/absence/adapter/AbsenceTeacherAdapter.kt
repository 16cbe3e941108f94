/*
 * Fills a teacher's absence list with one absent_item_layout row per Absence. The mIsExpired flag
 * given to the constructor applies to the whole list: at 1, every row shows the expired label.
 * Otherwise each row shows a canceled label, approve and disapprove buttons for a pending absence,
 * or an approved or disapproved label. Tapping a row opens AbsenceDetailActivity with the absence
 * id, and the two buttons pass the row position and the absence to the callback set through
 * setAbsentHandlerCallback.
 */
package com.altavio.modules.view.common.absence.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.notification.NotificationAbsence
import com.altavio.modules.view.common.absence.activity.AbsenceDetailActivity
import com.altavio.utils.DateTimeUtils

/**
 * Only the value 1 marks the list expired; any other value lets each absence's own state decide.
 */
class AbsenceTeacherAdapter(data: List<Absence>, private val mIsExpired: Int) : BaseQuickAdapter<Absence, BaseViewHolder>(data) {

    /**
     * Stays null until it is set; the button handlers check for null, so their taps do nothing
     * before then.
     */
    private var mAbsenceHandlerCallback: AbsenceHandlerCallback? = null

    init {
        mLayoutResId = R.layout.absent_item_layout
    }

    /**
     * 设置Callback
     */
    fun setAbsentHandlerCallback(absenceHandlerCallback: AbsenceHandlerCallback) {
        mAbsenceHandlerCallback = absenceHandlerCallback
    }

    override fun convert(baseViewHolder: BaseViewHolder, absence: Absence) {
        val view = baseViewHolder.itemView
        val context = view.context
        val childAvatar = baseViewHolder.getView<ImageView>(R.id.absent_iv_child_avatar)
        val childName = baseViewHolder.getView<TextView>(R.id.absent_tv_child_name)
        //设置文本
        baseViewHolder.setText(R.id.absent_tv_begin, DateTimeUtils.getAbsenceTimeFormat(absence.begin_at))
        baseViewHolder.setText(R.id.absent_tv_end, DateTimeUtils.getAbsenceTimeFormat(absence.end_at))
        baseViewHolder.setText(R.id.absent_tv_comment, absence.reason)
        val status = baseViewHolder.getView<TextView>(R.id.absent_tv_status)
        val disapprove = baseViewHolder.getView<TextView>(R.id.absent_tv_disapprove)
        val approve = baseViewHolder.getView<TextView>(R.id.absent_tv_approve)
        val line = baseViewHolder.getView<View>(R.id.absent_line)
        // The absence id is copied into a NotificationAbsence and read back from it to open the
        // detail screen.
        baseViewHolder.itemView.setOnClickListener {
            val absenceId = NotificationAbsence()
            absenceId.id = absence.id
            AbsenceDetailActivity.openAbsenceDetailActivity(mContext, absenceId.id)
        }

        //判断是否过期
        if (1 == mIsExpired) {
            // Expiry overrides every per-absence state. The approve button's parent container and
            // the separator line are hidden, so neither button can be tapped.
            status.visibility = View.VISIBLE
            status.setText(R.string.absent_status_expired)
            status.setTextColor(Color.parseColor("#CCCCCC"))
            (approve.parent as ViewGroup).visibility = View.GONE
            line.visibility = View.GONE
        } else {
            // A nonzero canceled_by counts as canceled and is checked before status, so a canceled
            // absence never shows the action buttons.
            if (absence.canceled_by != 0) {//被取消
                (approve.parent as ViewGroup).visibility = View.GONE
                line.visibility = View.GONE
                status.visibility = View.VISIBLE
                status.setText(R.string.absent_status_canceled)
                status.setTextColor(Color.parseColor("#CCCCCC"))
            } else {
                //内容显示
                if ("pending" == absence.status) {

                    // For a pending absence the status label makes way for the approve and
                    // disapprove buttons and their separator line.
                    status.visibility = View.GONE
                    line.visibility = View.VISIBLE
                    (approve.parent as ViewGroup).visibility = View.VISIBLE
                    approve.setOnClickListener {
                        if (mAbsenceHandlerCallback != null) {
                            // adapterPosition is read at tap time, so the callback gets the row's
                            // current position rather than the one it had at binding.
                            mAbsenceHandlerCallback!!.onAbsentApprove(baseViewHolder.adapterPosition, absence)
                        }
                    }
                    disapprove.setOnClickListener {
                        if (mAbsenceHandlerCallback != null) {
                            mAbsenceHandlerCallback!!.onAbsentDisapprove(baseViewHolder.adapterPosition, absence)
                        }
                    }
                } else {
                    (approve.parent as ViewGroup).visibility = View.GONE
                    line.visibility = View.GONE
                    // The label is made visible for every non-pending status, but text and colour
                    // are set only for "approved" and "disapproved".
                    status.visibility = View.VISIBLE
                    if ("approved" == absence.status) {
                        status.setText(R.string.absent_status_approved)
                        status.setTextColor(Color.parseColor("#53a833"))
                    } else if ("disapproved" == absence.status) {
                        status.setText(R.string.absent_status_disapproved)
                        status.setTextColor(Color.parseColor("#f98376"))
                    }
                }
            }
        }

        //子类型处理
        val subType = baseViewHolder.getView<TextView>(R.id.absent_tv_sub_type)
        // The sub-type container appears only for "affair". The sub_type key is looked up in
        // SUB_TYPE_STRING, and the text is set only when a resource id is found.
        if ("affair" == absence.type) {
            (subType.parent as ViewGroup).visibility = View.VISIBLE
            val subTypeInt = C.Absence.SUB_TYPE_STRING[absence.sub_type]
            if (subTypeInt != null) {
                subType.setText(subTypeInt!!)
            }
        } else {
            (subType.parent as ViewGroup).visibility = View.GONE
        }
        //查找用户
        val user = OrgCache.THIS.getUserCacheById(absence.user_id)
        // When the user is not found in OrgCache, the avatar and name views are left as they were.
        if (user != null) {
            //头像
            user.displayUserAvatar(childAvatar)
            // The result is built as the child name, then " · ", then the type label, as in name ·
            // type label.
            childName.setText(user.childName)
            childName.append(" · ")
            //类型
            val typeInt = C.Absence.TYPE_STRING[absence.type]
            if (typeInt != null) {
                childName.append(context.getString(typeInt!!))
            }
        }
    }


    /**
     * 假条处理回调
     */
    interface AbsenceHandlerCallback {
        /**
         * 同意
         */
        fun onAbsentApprove(position: Int, absence: Absence)

        /**
         * 拒绝
         */
        fun onAbsentDisapprove(position: Int, absence: Absence)
    }
}
