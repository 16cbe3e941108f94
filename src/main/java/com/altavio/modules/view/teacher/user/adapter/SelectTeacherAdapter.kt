/*
 * Lists users as checkable rows and keeps the selection as a list of user ids. Tapping a row
 * toggles its id, calls the optional listener, then rebinds only that row.
 */
package com.altavio.modules.view.teacher.user.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.org.User

class SelectTeacherAdapter(data: ArrayList<User>): BaseQuickAdapter<User, BaseViewHolder>(data) {
    init {
        mLayoutResId = R.layout.teacher_participants_item_layout
    }

    interface Listener {
        fun onClick()
    }

    private var mListener: Listener? = null

    fun setListener(listener: Listener) {
        mListener = listener
    }

    private var selectedTeacherIds = ArrayList<Int>()

    /**
     * Keeps the caller's list itself, so row taps change that same list.
     */
    fun setSelectedTeacherIds(ids: ArrayList<Int>) {
        selectedTeacherIds = ids
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getSelectedTeachers(): ArrayList<Int> {
        return selectedTeacherIds
    }

    override fun convert(helper: BaseViewHolder, item: User) {
        // The check state is derived from the ids on every bind, so recycled rows show the right
        // state.
        helper.setChecked(R.id.cb_checked, selectedTeacherIds.contains(item.id))
        item.displayUserAvatar(helper.getView<View>(R.id.iv_avatar) as ImageView)
        helper.setText(R.id.tv_name, item.name)
        helper.getView<LinearLayout>(R.id.layout_participant).setOnClickListener {
            if (selectedTeacherIds.contains(item.id)) {
                selectedTeacherIds.remove(item.id)
            } else {
                // A user with a null id throws here when selected.
                selectedTeacherIds.add(item.id!!)
            }
            // Runs after the list is updated, so the listener sees the new selection.
            mListener?.onClick()
            notifyItemChanged(helper.adapterPosition)
        }
    }

}
