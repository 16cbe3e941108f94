/*
 * Shows a sectioned list of children for picking one, with rows that show name, age and avatar but
 * no checkbox. Header rows show their title, or hide all their child views when the title is
 * empty.
 */
package com.altavio.modules.view.parent.user.adapter

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.org.User
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils

import java.util.ArrayList

/**
 * 孩子选择单选
 */
class ChildrenSingleChooseAdapter(data: ArrayList<SectionEntity<User>>) : BaseSectionQuickAdapter<SectionEntity<User>, BaseViewHolder>(
        R.layout.children_choose_item_layout,
        R.layout.children_choose_header_item_layout,
        data) {

    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<User>) {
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

    /**
     * Child rows must carry a user; a missing item or user throws here.
     */
    override fun convert(helper: BaseViewHolder, item: SectionEntity<User>?) {
        val context=helper.itemView.context
        val user = item?.t ?: throw NullPointerException()

        // Shows the name alone when getNickName() is empty, otherwise "name(nickname)"; unborn
        // children get the unborn label instead of an age.
        helper.setText(R.id.children_choose_tv_name,
                if (!StringUtils.isNotEmpty(user.getNickName())) user.name else user.name + "(" + user.getNickName() + ")"
        )
        helper.setText(R.id.children_choose_tv_old,
                if (user.is_born) DateTimeUtils.getAge(user.birthday) else context.getString(R.string.unborn))
        user.displayUserAvatar(helper.getView(R.id.children_choose_iv_avatar))
       // The shared item layout's checkbox is hidden on every row, so this adapter draws no
       // selection mark.
       helper.setGone(R.id.children_choose_cb_check,false)
    }
}
