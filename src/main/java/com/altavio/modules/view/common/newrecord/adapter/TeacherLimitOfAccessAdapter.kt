/*
 * Shows a two-level list of visibility options, with class rows under the "class" option, and
 * tracks one selected access value plus a list of chosen class ids. The caller sets the starting
 * state through setAccess and setClassIds before rows are bound. Every tap on a header or class
 * row reports the current access value and class ids through the listener. A header tap moves the
 * highlight away from the previously selected header. If that header was the "class" option, it is
 * collapsed and the chosen ids are cleared.
 */
package com.altavio.modules.view.common.newrecord.adapter

import android.graphics.Color
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatCheckBox

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.view.common.newrecord.activity.TeacherLimitOfAccessActivity

class TeacherLimitOfAccessAdapter(var datas: ArrayList<MultiItemEntity>):
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {

    private var mListener: OnClickListener? = null
    private var mSelectedAccess: String = ""
    private var mSelectedClassIds = ArrayList<Int>()
    /**
     * Adapter position of the header last bound or tapped as selected; -1 means none is known yet,
     * which skips the deselect step on the first tap.
     */
    private var mPosition = -1

    init {
        // 90004: visibility header rows, 900002: class rows
        addItemType(C.MultiAdapterType.VISIBILITY, R.layout.teacher_limit_of_access_header_item_layout)
        addItemType(C.MultiAdapterType.CLASS, R.layout.teacher_limit_of_access_item_layout)
    }

    fun setAccess(access: String) {
        mSelectedAccess = access
    }

    fun setClassIds(classIds: ArrayList<Int>) {
        // Only the reference is stored, so taps later add to, remove from or clear the caller's
        // own list, and the listener receives this same instance.
        mSelectedClassIds = classIds
    }

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (helper?.itemViewType) {
            C.MultiAdapterType.VISIBILITY -> {
                val visibility = item as TeacherLimitOfAccessActivity.Visibility
                helper.setText(com.melsadex.santu.R.id.nameText, visibility.name)
                helper.setText(R.id.descText, visibility.description)
                // Binding also records the matching header's position, so a later tap knows which
                // row to deselect.
                if (mSelectedAccess == visibility.value) {
                    mPosition = helper.adapterPosition
                    helper.setTextColor(com.melsadex.santu.R.id.nameText, Color.parseColor("#53a833"))
                } else {
                    helper.setTextColor(com.melsadex.santu.R.id.nameText, Color.parseColor("#212121"))
                }
                helper.setVisible(R.id.confirmImg, mSelectedAccess == visibility.value)
                helper.setVisible(R.id.arrowImg, visibility.value == "class")

                helper.itemView.setOnClickListener {
                    // The position is read at click time rather than bind time, because expanding
                    // or collapsing rows shifts positions after binding.
                    val position = helper.adapterPosition
                    val data = getItem(position) as TeacherLimitOfAccessActivity.Visibility
                    mSelectedAccess = data.value
                    helper.setVisible(R.id.confirmImg, true)
                    helper.setTextColor(com.melsadex.santu.R.id.nameText, Color.parseColor("#53a833"))

                    // Example: "class" is selected at position 2 and expanded, and header 0 is
                    // tapped. The chosen ids are cleared and position 2 collapses, hiding its
                    // class rows. Any other earlier header is just rebound, and it loses its
                    // highlight because mSelectedAccess no longer matches it.
                    if (mPosition!=-1 && mPosition != position) {
                        val item = getItem(mPosition) as TeacherLimitOfAccessActivity.Visibility?
                        if (item?.value == "class") {
                            (getViewByPosition(mPosition, R.id.arrowImg) as ImageView)
                                .setImageResource(R.mipmap.icon_arrow_gray_down)
                            mSelectedClassIds.clear()
                            collapseList(mPosition)
                        } else {
                            notifyItemChanged(mPosition)
                        }
                    }
                    // Tapping "class" toggles instead of always expanding, so a second tap on the
                    // selected "class" header collapses it while keeping it selected.
                    if (data.value == "class") {
                        if (data.isExpanded) {
                            helper.setImageResource(R.id.arrowImg, R.mipmap.icon_arrow_gray_down)
                            collapseList(position)
                        } else {
                            helper.setImageResource(R.id.arrowImg, R.mipmap.icon_arrow_gray_up)
                            expandList(position)
                        }
                    }
                    // Read again because collapsing an earlier header removes rows above this one
                    // and changes its position.
                    mPosition = helper.adapterPosition
                    mListener?.selectVisibility(mSelectedAccess, mSelectedClassIds)
                }
            }

            C.MultiAdapterType.CLASS -> {
                val data = item as OrgClass
                helper.setText(R.id.classNameText, data.name)
                val checkBox = helper.getView<AppCompatCheckBox>(R.id.checkbox)
                checkBox.isChecked = mSelectedClassIds.contains(data.id)
                helper.itemView.setOnClickListener {
                    // The checkbox was set from mSelectedClassIds at bind time, so its state
                    // decides whether the id is added or removed.
                    if (checkBox.isChecked) {
                        mSelectedClassIds.remove(data.id)
                        checkBox.isChecked = false
                    } else {
                        mSelectedClassIds.add(data.id)
                        checkBox.isChecked = true
                    }
                    mListener?.selectVisibility(mSelectedAccess, mSelectedClassIds)
                }
            }
        }
    }

    private fun expandList(position: Int) {
        expand(position, false, true)
    }

    private fun collapseList(position: Int) {
        collapse(position, false, true)
    }

    /**
     * The class id list passed here is the adapter's live list, which later taps keep changing.
     */
    interface OnClickListener {
        fun selectVisibility(access: String, classIds: ArrayList<Int>)
    }
}
