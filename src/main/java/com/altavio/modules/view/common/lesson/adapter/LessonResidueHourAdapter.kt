/*
 * Binds each LessonResidueHourItem's lesson name, hour count and date-time into a row of
 * lesson_residue_hour_item_layout.
 */
package com.altavio.modules.view.common.lesson.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.lesson.ui.LessonResidueHourItem

class LessonResidueHourAdapter(data: List<LessonResidueHourItem>) : BaseQuickAdapter<LessonResidueHourItem, BaseViewHolder>(data) {
    init {
        mLayoutResId = R.layout.lesson_residue_hour_item_layout
    }


    override fun convert(helper: BaseViewHolder, item: LessonResidueHourItem) {
        helper.setText(R.id.lessonTvName, item.lessonName)
        helper.setText(R.id.lessonTvHours, item.hourCount)
        helper.setText(R.id.lessonTvDateTime, item.dateTime)
    }

}
