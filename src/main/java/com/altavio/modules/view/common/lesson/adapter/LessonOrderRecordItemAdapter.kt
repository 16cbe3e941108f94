/*
 * Fills one order-record row from a LessonOrderRecordItem. Every text field is bound
 * unconditionally. The remark rows, the disabled rows and the disabled-remark rows are then shown
 * or collapsed from the item's data. Recycled holders keep the visibility from their previous
 * binding, so every optional section is set explicitly in each direction.
 */
package com.altavio.modules.view.common.lesson.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.lesson.ui.LessonOrderRecordItem
import com.altavio.utils.StringUtils

class LessonOrderRecordItemAdapter(data: List<LessonOrderRecordItem>) : BaseQuickAdapter<LessonOrderRecordItem, BaseViewHolder>(data) {
    init {
        mLayoutResId = R.layout.lesson_order_record_item_layout
    }

    override fun convert(helper: BaseViewHolder, item: LessonOrderRecordItem) {

        helper.setText(R.id.lessonTvOrderNumber, item.orderNumber)

        helper.setText(R.id.lessonTvValidDate, item.validDateRange)

        helper.setText(R.id.lessonTvOrderLessonHour, item.lessonHours)

        helper.setText(R.id.lessonTvRemark, item.remark)

        helper.setText(R.id.lessonTvDisabledTime, item.disabledTime)

        helper.setText(R.id.lesson_school_name, item.schoolName)

        helper.setText(R.id.lesson_child_name, item.childName)

        helper.setText(R.id.lessonTvOrderCreatedAt, item.createAt)

        helper.setText(R.id.lesson_lesson_name, item.lessonName)


        // With setGone, true means VISIBLE and false means GONE. An empty remark therefore removes
        // both the text and its layout, so they take no space.
        helper.setGone(R.id.lessonTvRemark, StringUtils.isNotEmpty(item.remark))

        helper.setGone(R.id.lessonLlRemarkLayout, StringUtils.isNotEmpty(item.remark))

        // The two disabled sections appear only for disabled orders and are collapsed otherwise.
        helper.setGone(R.id.lessonLlDisabledLayout, item.isDisabled)

        helper.setGone(R.id.lessonFlDisabledLayout, item.isDisabled)

        if (StringUtils.isNotEmpty(item.disabledRemark)){
            // Visibility is set back to VISIBLE here because a recycled row may still hold the
            // GONE set by the else branch on an earlier item.
            helper.setVisible(R.id.lessonTvDisabledRemarkHint,true)
            helper.setVisible(R.id.lessonTvDisabledRemark, true)
            helper.setText(R.id.lessonTvDisabledRemark, item.disabledRemark)
        }else{
            helper.setGone(R.id.lessonTvDisabledRemark,false)
            helper.setGone(R.id.lessonTvDisabledRemarkHint,false)
        }
    }
}
