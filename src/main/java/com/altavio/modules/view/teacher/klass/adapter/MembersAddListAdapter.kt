/*
 * Shows selectable users with an avatar, the child name and a checkbox. Each box is ticked from
 * mSelectedUsers, which setSelectedUser replaces. A row tap flips the box and reports the user id
 * and row position to the listener; the tap itself never changes mSelectedUsers.
 */
package com.altavio.modules.view.teacher.klass.adapter

import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.klass.Member
import com.altavio.modules.pojo.org.User

class MembersAddListAdapter(data: ArrayList<User>, mOnClickListener: OnClickListenter) : BaseMultiItemQuickAdapter<User, BaseViewHolder>(data) {
    interface OnClickListenter {
        fun onTeacherClick(userId: Int, position: Int)
    }

    var dataList = data
    var mSelectedUsers: ArrayList<Member> = ArrayList()


    init {
        addItemType(C.MultiAdapterType.USER, R.layout.member_add_list_item_layout)
    }

    var mOnClickListener: OnClickListenter = mOnClickListener

    override fun convert(helper: BaseViewHolder?, item: User?) {
        helper?.apply {
            item?.displayUserAvatar(getView(R.id.memberAvatar))
            val userName = item?.childNameWithLanguage ?: ""
            setText(R.id.memberName, userName)
            //点击事件
            val checkTeacher = getView<LinearLayout>(R.id.memberLayout)
            val checked = getView<AppCompatCheckBox>(R.id.memberChecked)
            // Not clickable, so the box changes only through the row's click listener and a tap
            // can never skip the callback.
            checked. isClickable = false
            // Ticked when any selected member's user field equals this row's user id.
            checked.isChecked = mSelectedUsers.map { it.user }.contains(item?.id)
            checkTeacher.setOnClickListener {
                checked.isChecked = !checked.isChecked
                mOnClickListener.onTeacherClick(item?.id ?: 0, adapterPosition)
            }

        }
    }

    /**
     * Copies the given members into the held list but does not notify the adapter, so rows show
     * the new selection only when they are next bound.
     */
    fun setSelectedUser(selectedUsers: ArrayList<Member>) {
        mSelectedUsers.clear()
        mSelectedUsers.addAll(selectedUsers)
    }

}
