/*
 * Shows each child's classes as a sectioned list, with a header row that carries the child's name
 * and item rows bound from class data. The presenter builds the list, and it can contain
 * placeholder entries flagged as empty. For those entries the row swaps its content layout for an
 * empty layout, so a child with no classes still gets one visible row.
 */
package com.altavio.modules.view.parent.classinfo.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.classinfo.ui.ChildrenClassInfo
import com.altavio.utils.GlideHelper
import com.altavio.utils.StringUtils

class ChildrenClassInfoAdapter(data: ArrayList<SectionEntity<ChildrenClassInfo.ClassInfo>>) :
    BaseSectionQuickAdapter<SectionEntity<ChildrenClassInfo.ClassInfo>, BaseViewHolder>(
        R.layout.children_class_info_item_layout,
        R.layout.app_item_head_layout,
        data
    ) {

    /**
     * Header rows only display the section title, which the presenter sets to the child's name.
     */
    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<ChildrenClassInfo.ClassInfo>) {
        helper.setText(R.id.appHeaderTvName, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<ChildrenClassInfo.ClassInfo>) {
        val classInfo = item.t
        // Both branches set both layouts in opposite ways, so exactly one of content and empty is
        // shown. A recycled row also never keeps the state of the row it last showed.
        if (!classInfo.isEmpty) {
            helper.setGone(R.id.classInfoLlContentLayout, true)
            helper.setGone(R.id.classInfoLlEmptyLayout, false)

            val ivAvatar = helper.getView<ImageView>(R.id.classInfoIvAvatar)
            // Both branches set the image, so a recycled row never shows the avatar of its
            // previous class. A blank logo gets the default group icon instead of a load attempt.
            if (StringUtils.isEmpty(classInfo.logo)) {
                ivAvatar.setImageResource(R.mipmap.icon_default_avatar_group)
            } else {
                GlideHelper.displayAvatar(helper.itemView.context, classInfo.logo, ivAvatar, false)
            }
            helper.setText(R.id.classInfoTvName, classInfo.className)

        } else {
            helper.setGone(R.id.classInfoLlContentLayout, false)
            helper.setGone(R.id.classInfoLlEmptyLayout, true)
        }
    }
}
