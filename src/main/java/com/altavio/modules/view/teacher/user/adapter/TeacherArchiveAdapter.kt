/*
 * Shows archive entries grouped into sections, with separate layouts for header rows and item
 * rows. Both kinds of row show the wrapped Archive's content, as a title in headers and as body
 * text in items.
 */
package com.altavio.modules.view.teacher.user.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.archive.Archive
import com.altavio.utils.StringUtils

class TeacherArchiveAdapter(data: ArrayList<SectionEntity<Archive>>) :
        BaseSectionQuickAdapter<SectionEntity<Archive>, BaseViewHolder>(R.layout.teacher_student_archive_item_layout, R.layout.teacher_student_archive_header_item_layout, data) {

    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<Archive>) {
        // Header rows reuse the content field as the section title.
        helper.setText(R.id.studentArchiveTvTitle, item.t.content)
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<Archive>) {
        // An empty content is overwritten in the data item itself, so later binds and other
        // readers of that item see the hint text.
        if (StringUtils.isEmpty(item.t.content))
            item.t.content = helper.itemView.context.getString(R.string.hint_unknown)
        helper.setText(R.id.studentArchiveTvContent, item.t.content)
    }
}
