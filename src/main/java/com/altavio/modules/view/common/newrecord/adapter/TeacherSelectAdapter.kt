/*
 * Binds strings to rows whose checkbox shows whether the string is in mSelected. A tap flips the
 * checkbox on screen and reports the item and its current adapter position to the listener. Taps
 * never change mSelected, so the selection survives rebinding only if the caller passes it back
 * through setSelectedItem.
 */
package com.altavio.modules.view.common.newrecord.adapter

import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R

class TeacherSelectAdapter(var data: ArrayList<String>, var mOnClickListener:
OnClickListenter): BaseQuickAdapter<String, BaseViewHolder>(R.layout.teacher_select_single_multiple_item_layout, data){

    var mSelected = ArrayList<String>()

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.name, item?:"")
        helper?.apply {
            val layout = getView<LinearLayout>(com.melsadex.santu.R.id.layout)
            val checkBox = getView<AppCompatCheckBox>(R.id.checked)
            // Only the row layout handles taps, so the box is flipped once per tap.
            checkBox.isClickable = false
            checkBox.isChecked = mSelected.contains(item)

            layout.setOnClickListener {
                checkBox.isChecked = !checkBox.isChecked
                mOnClickListener.onClick(item?:"", this.adapterPosition)
            }
        }
    }

    interface OnClickListenter {
        fun onClick(select: String, position: Int)
    }

    /**
     * The entries are copied into the existing list, so later changes to the argument have no
     * effect here; rows show the new state only when they are rebound.
     */
    fun setSelectedItem(selected: ArrayList<String>) {
        mSelected.clear()
        mSelected.addAll(selected)
    }
}
