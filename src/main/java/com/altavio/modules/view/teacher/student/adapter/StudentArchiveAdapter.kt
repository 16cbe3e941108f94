/*
 * Displays a student's archive as a sectioned list, one layout for header rows and another for
 * content rows. Both bind methods read the text from the wrapped Archive's content field.
 */
package com.altavio.modules.view.teacher.student.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.archive.Archive
import com.altavio.utils.StringUtils

class StudentArchiveAdapter(data: ArrayList<SectionEntity<Archive>>) :
    BaseSectionQuickAdapter<SectionEntity<Archive>, BaseViewHolder>(
        R.layout.teacher_student_archive_item_layout,
        R.layout.teacher_student_archive_header_item_layout,
        data
    ) {

    /**
     * Header rows show the Archive's content as the section title, so each header entry must carry
     * an Archive in t.
     */
    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<Archive>) {
        helper.setText(R.id.studentArchiveTvTitle, item.t.content)
    }

    /**
     * An empty content is overwritten on the Archive itself with the unknown hint, so the
     * substituted text stays in the data after the row is bound.
     */
    override fun convert(helper: BaseViewHolder, item: SectionEntity<Archive>) {
        if (StringUtils.isEmpty(item.t.content)) {
            item.t.content = helper.itemView.context.getString(R.string.hint_unknown)
        }
        helper.setText(R.id.studentArchiveTvContent, item.t.content)
    }

}
