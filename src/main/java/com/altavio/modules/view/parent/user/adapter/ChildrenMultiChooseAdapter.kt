/*
 * Shows a sectioned list of children with a checkbox per child and keeps the chosen ids in a set
 * of user ids. Header rows show their title, or hide every child view when it is empty. Each child
 * row's look is rebuilt on every bind from the user, its state and the set. Row taps toggle the
 * id, redraw that row and tell the listener. When the add-button mode is on, a blank last entry is
 * drawn as an add-child tile that opens MineChildAddActivity.
 */
package com.altavio.modules.view.parent.user.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.mine.activity.MineChildAddActivity
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.StringUtils

import java.util.ArrayList

/**
 * 孩子多选
 */
class ChildrenMultiChooseAdapter(data: ArrayList<SectionEntity<User>>) : BaseSectionQuickAdapter<SectionEntity<User>, BaseViewHolder>(
        R.layout.children_choose_item_layout,
        R.layout.children_choose_header_item_layout,
        data) {
    /**
     * When true, the item at the last index of data is drawn and handled as the add-child tile
     * instead of as a child.
     */
    var showAddChildBtn: Boolean = false
    private var onUserSelectedListener: OnUserSelectedListener? = null
    /**
     * Ids of the chosen users; membership here, not the checkbox, decides the checked state on
     * every bind.
     */
    val selectedUsers = hashSetOf<Int>()
    /**
     * When false, taps on child rows are ignored, but the add-child tile still opens its screen.
     */
    var enable = true

    /**
     * Merges the given ids into the current selection without clearing earlier ones, then redraws
     * every row.
     */
    fun setSelectedUsers(users: Collection<Int>) {
        selectedUsers.addAll(users)
        notifyDataSetChanged()
    }

    fun setOnUserSelectedListener(onUserSelectedListener: OnUserSelectedListener?) {
        this.onUserSelectedListener = onUserSelectedListener
    }

    interface OnUserSelectedListener {
        /**
         * 选择回调
         * @param selected 是否选中
         * @param userId 用户ID
         * @param isUserListEmpty 选中的用户列表是否为空
         */
        fun onUserSelected(selected: Boolean, userId: Int, isUserListEmpty: Boolean)
    }

    /**
     * Appends a section entity holding an empty User so the last position can serve as the add
     * tile; passing false only clears the flag and leaves any appended entry in data.
     */
    fun showAddChildBtn(show: Boolean) {
        showAddChildBtn = show
        if (show) {
            data.add(object : SectionEntity<User>(User()) {})
        }
    }

    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<User>) {
        // An empty header hides all of the header row's children so the row shows no content.
        if (StringUtils.isNotEmpty(item.header)) {
            //显示
            for (i in 0..(helper.itemView as ViewGroup).childCount - 1) {
                val view = (helper.itemView as ViewGroup).getChildAt(i)
                view?.visibility = View.VISIBLE
            }
            helper.setText(R.id.childrenChooseTvHeader, item.header)
        } else {
            for (i in 0..(helper.itemView as ViewGroup).childCount - 1) {
                val view = (helper.itemView as ViewGroup).getChildAt(i)
                view?.visibility = View.GONE
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<User>?) {
        val context = helper.itemView.context
        // Child rows must carry a user; a missing item or user throws here.
        val user = item?.t ?: throw NullPointerException()
        // Rows are recycled, so the mask and left-school label are hidden first and only shown
        // again below for a child who has left.
        helper.setGone(R.id.avatar_mask, false)
        helper.setGone(R.id.tv_sign_out, false)
        // Only the entry at index data.size - 1 is taken as the add tile, which relies on
        // showAddChildBtn having appended it last.
        if (showAddChildBtn && helper.adapterPosition == data.size - 1) {
            helper.setText(R.id.children_choose_tv_name, mContext.getString(R.string.add_child))
            helper.setImageResource(R.id.children_choose_iv_avatar, R.mipmap.icon_item_add)
            helper.setVisible(R.id.children_choose_tv_name, true)
            helper.setGone(R.id.children_choose_tv_old, false)
            helper.setGone(R.id.children_choose_cb_check, false)

            helper.getView<ImageView>(R.id.children_choose_iv_avatar).apply {
                // The add icon gets an even 8dp inset on a white background, unlike the shadowed
                // child avatars below.
                setPadding(DensityUtil.dip2px(context, 8F),
                        DensityUtil.dip2px(context, 8F),
                        DensityUtil.dip2px(context, 8F),
                        DensityUtil.dip2px(context, 8F))
                background = ContextCompat.getDrawable(context, R.color.white)
            }

        } else {
            // Shows the name alone when the nickname is empty, otherwise as "Amy(Bo)" for name Amy
            // and nickname Bo.
            helper.setText(R.id.children_choose_tv_name,
                    if (!StringUtils.isNotEmpty(user.nickname)) user.name else user.name + "(" + user.nickname + ")")
            // Born children show an age from their birthday; unborn ones show the unborn label.
            helper.setText(R.id.children_choose_tv_old,
                    if (user.is_born) DateTimeUtils.getAge(user.birthday) else context.getString(R.string.unborn))
            user.displayUserAvatarWithCache(helper.getView(R.id.children_choose_iv_avatar))

            helper.getView<CheckBox>(R.id.children_choose_cb_check).let { checkbox ->
                helper.setVisible(R.id.children_choose_tv_name, true)
                helper.setVisible(R.id.children_choose_tv_old, true)
                helper.setVisible(R.id.children_choose_cb_check, true)
                (user.state)?.let {
                    // Any user with a state has the age line hidden.
                    helper.setGone(R.id.children_choose_tv_old, false)
                    if (it.isLeftSchool) {
                        // A child who has left school gets no checkbox, a half-transparent white
                        // round mask over the avatar and the left-school label.
                        checkbox.visibility = View.GONE
                        //头像打码
                        helper.setVisible(R.id.avatar_mask, true)
                        //退学
                        helper.setGone(R.id.tv_sign_out, true)
                        //蒙版
                        GlideHelper.displayWithRoundShape(mContext, ColorDrawable(Color.parseColor("#80ffffff")), helper.getView<ImageView>(R.id.avatar_mask))
                    } else {
                        //更新关联显示
                        if (!selectedUsers.contains(user.id) && it.isRelationGuardian) {
                            // A guardian-related child is chosen once on first bind; clearing the
                            // flag stops a later bind from choosing the child again after the user
                            // removes it.
                            selectedUsers.add(user.id)
                            it.isRelationGuardian = false
                        }
                        checkbox.visibility = View.VISIBLE
                        helper.setGone(R.id.avatar_mask, false)
                        helper.setGone(R.id.tv_sign_out, false)
                    }
                }
                checkbox.isChecked = selectedUsers.contains(user.id)
                // The checkbox ignores taps, so choices change only through the row's click
                // listener and setSelectedUsers.
                checkbox.isClickable = false
            }
            helper.getView<ImageView>(R.id.children_choose_iv_avatar).apply {
                setPadding(DensityUtil.dip2px(context, 8F),
                        DensityUtil.dip2px(context, 6F),
                        DensityUtil.dip2px(context, 8F),
                        DensityUtil.dip2px(context, 10F))
                background = ContextCompat.getDrawable(context, R.mipmap.round_shadow)
            }
        }

        helper.itemView.setOnClickListener {
            // Taps on a child who has left school do nothing.
            if (user.state != null && (user.state?.isLeftSchool as Boolean))
                return@setOnClickListener
            if (showAddChildBtn && helper.adapterPosition == data.size - 1) {
                val intent = Intent(mContext, MineChildAddActivity::class.java)
                mContext.startActivity(intent)
            } else {
                if (!enable) {
                    return@setOnClickListener
                }
                if (selectedUsers.contains(user.id)) {
                    selectedUsers.remove(user.id)
                } else {
                    selectedUsers.add(user.id)
                }
                // Only this row is redrawn, so its checkbox follows the updated set.
                notifyItemChanged(helper.adapterPosition)

                // Reports the new state of this id and whether the set is now empty after the
                // change.
                onUserSelectedListener?.onUserSelected(selectedUsers.contains(user.id), user.id, selectedUsers.isEmpty())
            }
        }
    }
}
