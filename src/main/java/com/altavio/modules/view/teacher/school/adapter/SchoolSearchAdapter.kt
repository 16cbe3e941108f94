/*
 * Binds school search results to a single row type that shows the school's name, its member count
 * and an in-school badge. Tapping a row opens the join-info screen for that school.
 */
package com.altavio.modules.view.teacher.school.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.org.School
import com.altavio.modules.view.teacher.school.activity.SchoolJoinInfoActivity
import com.altavio.utils.LetuUtils

class SchoolSearchAdapter(data: List<School>) : BaseMultiItemQuickAdapter<School, BaseViewHolder>(data) {
    init {
        addItemType(C.MultiAdapterType.SCHOOL, R.layout.item_school_search);
    }

    override fun convert(helper: BaseViewHolder?, item: School?) {
        helper?.setText(com.melsadex.santu.R.id.schoolName, item?.name)
        // A null item, or a null member count, is shown as 0.
        helper?.setText(R.id.memberCountText, (item?.members_count ?: 0).toString())

        // 是否已入学
        if (item != null && item.in_school) {
            // The badge image follows the current language, using the Chinese variant or the
            // English one.
            helper?.setVisible(R.id.ivInSchool, true)
            if (LetuUtils.isCurrentLanguageChina()) {
                helper?.setImageDrawable(R.id.ivInSchool, ContextCompat.getDrawable(mContext, R.mipmap.icon_school_search_in_school));
            } else {
                helper?.setImageDrawable(R.id.ivInSchool, ContextCompat.getDrawable(mContext, R.mipmap.icon_school_search_in_school_en));
            }
        } else {
            helper?.setGone(R.id.ivInSchool, false)
        }

        // 打开详细
        helper?.itemView?.setOnClickListener {
            // Rapid repeat taps are ignored when LetuUtils.isFastClick reports one.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            // The item must not be null here, since the !! throws otherwise.
            SchoolJoinInfoActivity.openSchoolJoinInfoActivity(mContext, item!!)
        }
    }
}
