/*
 * Fills a parent's absence-history list. Every row uses one layout, and convert sends rows of the
 * single registered item type to handleAbsence. The school name given to the constructor is shown
 * on every row, while the child and applicant names come from OrgCache lookups by user id. The
 * status icon, the review block and a dimming mask all follow from isOutDated(), canceled_at and
 * status. A cancel tap reaches the listener set through setListener, so nothing happens on a tap
 * made before it is set.
 */
package com.altavio.modules.view.common.absence.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.views.BorderTextView

class AbsenceParentHistoryListAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Stays null until setListener is called; the cancel click uses a safe call, so taps are
     * ignored while it is null.
     */
    private var mListener: AbsenceParentHistoryItemListener? = null

    /**
     * The same value is shown on every row, whatever child the absence belongs to.
     */
    private val schoolName: String?

    constructor(data: List<MultiItemEntity>, schoolName: String?) : super(data) {
        this.schoolName = schoolName
        // The same layout is set both as the adapter's default and for ABSENCE_MULTIITEM_TYPE, so
        // every absence row inflates absence_parent_list_item.
        mLayoutResId = R.layout.absence_parent_list_item
        addItemType(Absence.ABSENCE_MULTIITEM_TYPE, R.layout.absence_parent_list_item)
    }

    fun setListener(listener: AbsenceParentHistoryItemListener) {
        mListener = listener
    }

    /**
     * Only ABSENCE_MULTIITEM_TYPE is bound here; rows of any other type get no binding from this
     * method.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            Absence.ABSENCE_MULTIITEM_TYPE -> handleAbsence(helper, item as Absence)
        }
    }

    /**
     * Rows are recycled, so each branch below sets visibility and text in both directions rather
     * than relying on the layout defaults.
     */
    private fun handleAbsence(helper: BaseViewHolder, item: Absence) {
        val schoolName = helper.getView<TextView>(com.melsadex.santu.R.id.schoolName)
        val childAvatar = helper.getView<ImageView>(com.melsadex.santu.R.id.childAvatar)
        val childName = helper.getView<TextView>(com.melsadex.santu.R.id.childName)
        val absenceType = helper.getView<TextView>(R.id.absenceType)
        val btnCancelAbsence = helper.getView<BorderTextView>(R.id.cancelAbsence)
        val absenceStatus = helper.getView<ImageView>(R.id.statusImage)
        val absenceApplicant = helper.getView<TextView>(R.id.absenceApplicant)
        val absenceStartEnd = helper.getView<TextView>(R.id.absenceStart)
        val absenceEndEnd = helper.getView<TextView>(R.id.absenceEnd)
        val absenceSubTypeContainer = helper.getView<LinearLayout>(R.id.absenceSubTypeContainer)
        val absenceSubType = helper.getView<TextView>(R.id.absenceSubType)
        val absenceNote = helper.getView<TextView>(R.id.absenceNote)
        val absenceApproveLayout = helper.getView<LinearLayout>(R.id.approveContainer)
        val absenceApproveHint = helper.getView<TextView>(R.id.approveHint)
        val absenceApprove = helper.getView<TextView>(R.id.absenceApprove)
        val mask = helper.getView<View>(R.id.mask)

        schoolName.text = this.schoolName
        // When the child is missing from OrgCache, INVISIBLE (not GONE) hides the avatar and name
        // but keeps their space in the row.
        val userCache = OrgCache.THIS.getUserCacheById(item.user_id)
        if (userCache == null) {
            childAvatar.visibility = View.INVISIBLE
            childName.visibility = View.INVISIBLE
        } else {
            childAvatar.visibility = View.VISIBLE
            childName.visibility = View.VISIBLE
            userCache.displayUserAvatar(childAvatar)
            childName.text = userCache.getChildName()
        }
        if (StringUtils.isEmpty(item.type)) {
            absenceType.visibility = View.GONE
        } else {
            absenceType.visibility = View.VISIBLE
            // The type string is the key into TYPE_TEXT_ARRAY, and the value found there is
            // resolved to display text through getStringResource.
            absenceType.text = LetuUtils.getStringResource(C.AbsenceType.TYPE_TEXT_ARRAY[item.type])
        }

        // Cancel is offered only for an absence that is not outdated, has an empty canceled_at,
        // and whose child the current user guards according to UserRelationsCache.
        if (!item.isOutDated() && StringUtils.isEmpty(item.canceled_at) && UserRelationsCache.THIS.isChildGuardian(item.user_id)) {
            btnCancelAbsence.visibility = View.VISIBLE
            // The position is read when the click happens, so it reflects any moves made after
            // binding.
            btnCancelAbsence.setOnClickListener { mListener?.onCancelAbsence(helper.getLayoutPosition(), item.id) }
        } else {
            btnCancelAbsence.visibility = View.GONE
        }

        // The checks run in a fixed order: outdated, then canceled, then disapproved, then
        // approved. For example, an approved absence that is outdated shows the expired icon. Each
        // icon has two variants, chosen by isCurrentLanguageChina().
        if (item.isOutDated()) {
            absenceStatus.setImageResource(if (LetuUtils.isCurrentLanguageChina())
                R.mipmap.icon_absence_expired
            else
                R.mipmap.icon_absence_expired_en)
            absenceStatus.visibility = View.VISIBLE
        } else if (StringUtils.isNotEmpty(item.canceled_at)) {
            absenceStatus.setImageResource(if (LetuUtils.isCurrentLanguageChina())
                R.mipmap.icon_absence_cancel
            else
                R.mipmap.icon_absence_cancel_en)
            absenceStatus.visibility = View.VISIBLE
        } else if ("disapproved" == item.status) {
            absenceStatus.setImageResource(if (LetuUtils.isCurrentLanguageChina())
                R.mipmap.icon_absence_disagree
            else
                R.mipmap.icon_absence_disagree_en)
            absenceStatus.visibility = View.VISIBLE
        } else if ("approved" == item.status) {
            absenceStatus.setImageResource(if (LetuUtils.isCurrentLanguageChina())
                R.mipmap.icon_absence_agree
            else
                R.mipmap.icon_absence_agree_en)
            absenceStatus.visibility = View.VISIBLE
        } else {
            absenceStatus.visibility = View.GONE
        }
        // A created_by of 0 shows the system-applicant string. A nonzero id that OrgCache cannot
        // find leaves the applicant text empty.
        if (item.created_by != 0) {
            val applicantCache = OrgCache.THIS.getUserCacheById(item.created_by)
            if (applicantCache != null) {
                absenceApplicant.text = applicantCache.name
            } else {
                absenceApplicant.text = ""
            }
        } else {
            absenceApplicant.text = MainApplication.getInstance().getString(R.string.absence_parent_history_applicant_sys)
        }
        absenceStartEnd.text = DateTimeUtils.getBeginOrEndAtTime(item.begin_at)
        absenceEndEnd.text = DateTimeUtils.getBeginOrEndAtTime(item.end_at)

        // The sub-type row appears only for the "affair" type; its text is looked up by sub_type
        // in AbsenceAffairType.TYPE_TEXT_ARRAY.
        if ("affair" == item.type) {
            absenceSubTypeContainer.visibility = View.VISIBLE
            absenceSubType.text = LetuUtils.getStringResource(C.AbsenceAffairType.TYPE_TEXT_ARRAY[item.sub_type])
        } else {
            absenceSubTypeContainer.visibility = View.GONE
        }

        absenceNote.text = item.reason

        // For approved or disapproved absences, the block shows a hint, the opinion and, when
        // reviewed_by is nonzero and found in OrgCache, the reviewer's name appended in
        // parentheses, as in opinion(name).
        if ("approved" == item.status) {
            absenceApproveLayout.visibility = View.VISIBLE
            absenceApproveHint.text = MainApplication.getInstance().getString(R.string.absence_parent_history_approve)
            // The colours are set on every bind because a recycled row may still carry the other
            // branch's colour.
            absenceApproveHint.setTextColor(ContextCompat.getColor(mContext, R.color.baseColor))
            absenceApprove.text = item.opinion
            absenceApprove.setTextColor(ContextCompat.getColor(mContext, R.color.baseColor))
            if (item.reviewed_by != 0) {
                val approverCache = OrgCache.THIS.getUserCacheById(item.reviewed_by)
                if (approverCache != null) {
                    absenceApprove.append("(" + approverCache.name + ")")
                }
            }
        } else if ("disapproved" == item.status) {
            absenceApproveLayout.visibility = View.VISIBLE
            absenceApproveHint.text = MainApplication.getInstance().getString(R.string.absence_parent_history_disapprove)
            absenceApproveHint.setTextColor(Color.parseColor("#ff6c00"))
            absenceApprove.text = item.opinion
            absenceApprove.setTextColor(Color.parseColor("#ff6c00"))
            if (item.reviewed_by != 0) {
                val approverCache = OrgCache.THIS.getUserCacheById(item.reviewed_by)
                if (approverCache != null) {
                    absenceApprove.append("(" + approverCache.name + ")")
                }
            }
        } else {
            absenceApproveLayout.visibility = View.GONE
        }

        // The mask is shown for outdated or canceled absences, the same two states that rule out
        // the cancel button.
        if (item.isOutDated() || StringUtils.isNotEmpty(item.canceled_at)) {
            mask.visibility = View.VISIBLE
        } else {
            mask.visibility = View.GONE
        }
    }

    /**
     * The position is the row's layout position at the moment of the tap, and absenceId is the
     * Absence's id.
     */
    interface AbsenceParentHistoryItemListener {
        fun onCancelAbsence(position: Int, absenceId: Int)
    }
}
