/*
 * Renders the children grid, with the last position drawn as the add-child cell to match the empty
 * User that the activity appends. Each other cell shows the name with any nickname, the age or the
 * unborn text, and an avatar.
 */
package com.altavio.modules.view.parent.mine.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.org.User
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

class MyChildrenAdapter(data: ArrayList<User>) : BaseQuickAdapter<User, BaseViewHolder>(R.layout.mine_my_children_item_layout, data) {
    override fun convert(helper: BaseViewHolder, item: User) {
        val context = helper.itemView.context
        // 最后一项为添加儿童的入口
        if (helper.adapterPosition != data.size - 1) {
            helper.setGone(R.id.myChildrenLlUser, true)
            helper.setGone(R.id.myChildrenLlAdd, false)
            helper.setText(R.id.myChildrenTvName,
                    if (StringUtils.isNotEmpty(item.nickname)) {
                        item.name + "(" + item.nickname + ")"
                    } else {
                        item.name
                    }
            )
            helper.setText(R.id.myChildrenTvOld, if (item.is_born) {
                DateTimeUtils.getAge(item.birthday)
            } else {
                context.getString(R.string.unborn)
            })

            val avatar = helper.getView<ImageView>(R.id.myChildrenIvAvatar)
            // When there is no avatar id, the image comes from the default resource that LetuUtils
            // chooses for this user.
            if (StringUtils.isEmpty(item.avatar_id)) {
                avatar.setImageResource(LetuUtils.getDefaultChildAvatar(item))
            } else {
                item.displayUserAvatar(avatar)
            }
        } else {
            helper.setGone(R.id.myChildrenLlUser, false)
            helper.setGone(R.id.myChildrenLlAdd, true)
        }
    }
}
