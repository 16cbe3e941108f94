/*
 * Fills a sectioned list of record types: header entries set only their title text, and item
 * entries set the name, an icon and a draft count that is hidden unless it is positive.
 */
package com.altavio.modules.view.teacher.index.adapter

import android.widget.ImageView
import com.altavio.R
import com.altavio.modules.pojo.newrecord.ui.NewRecordType
import com.altavio.utils.GlideHelper
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Record types to create, in titled sections: an icon (a local resource or a template logo), the
 * name, and the number of drafts when there are any.
 */
class TeacherRecordTypeListAdapter(data: ArrayList<SectionEntity<NewRecordType>>) :
        BaseSectionQuickAdapter<SectionEntity<NewRecordType>, BaseViewHolder>(
                R.layout.teacher_record_type_item_layout,
                R.layout.teacher_record_type_header_layout,
                data) {

    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<NewRecordType>) {
        helper.setText(R.id.recordTypeHeader, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<NewRecordType>) {
        val type = item.t
        helper.setText(R.id.recordTypeName, type.name)
        val icon = helper.getView<ImageView>(R.id.recordTypeIcon)
        // A nonzero logoId means a bundled drawable and wins; only at 0 is the logo URL loaded
        // through Glide.
        if (type.logoId != 0) {
            icon.setImageResource(type.logoId)
        } else {
            GlideHelper.displayWithUrl(mContext, type.logo, icon)
        }
        // setGone shows the count view only when its flag is true, so 3 drafts shows "3"; at 0 the
        // view is gone, though its text is still set.
        helper.setGone(R.id.recordTypeCount, type.draft_box_count > 0)
        helper.setText(R.id.recordTypeCount, type.draft_box_count.toString())
    }
}
