/*
 * Lists school roles as checkable rows and keeps the chosen role ids in one list. Each tap adds or
 * removes the role's id, calls the optional listener, then redraws that row.
 */
package com.altavio.modules.view.teacher.user.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.org.SchoolRole

class SelectTeacherByRoleAdapter(data: ArrayList<SchoolRole>): BaseQuickAdapter<SchoolRole, BaseViewHolder>(data) {
    init {
        mLayoutResId = R.layout.teacher_selected_by_role_item_layout
    }

    interface Listener {
        fun onClick()
    }

    private var mListener: Listener? = null

    fun setListener(listener: Listener) {
        mListener = listener
    }

    private var selectedRoleIds = ArrayList<Int>()

    /**
     * Stores the given list by reference and redraws every row from it.
     */
    fun setSelectedRoleIds(ids: ArrayList<Int>) {
        selectedRoleIds = ids
        notifyDataSetChanged()
    }

    /**
     * The returned list is the same one that row taps change.
     */
    fun getSelectedRoleIds(): ArrayList<Int> {
        return selectedRoleIds
    }

    override fun convert(helper: BaseViewHolder, item: SchoolRole) {
        // The checkbox is recomputed from the ids on each bind, not stored in the view.
        helper.setChecked(R.id.cb_checked, selectedRoleIds.contains(item.id))
        helper.setText(R.id.tv_name, item.name)
        helper.getView<LinearLayout>(R.id.layout_participant).setOnClickListener {
            if (selectedRoleIds.contains(item.id)) {
                selectedRoleIds.remove(item.id)
            } else {
                // A role with a null id throws here when tapped.
                selectedRoleIds.add(item.id!!)
            }
            mListener?.onClick()
            notifyItemChanged(helper.adapterPosition)
        }
    }

}
