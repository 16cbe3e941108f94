/*
 * Binds a sectioned list of classes: header rows show the section's header text, or an empty
 * string when it is null. Item rows show the class logo, its name and its student and teacher
 * counts, and tapping the row opens the class info screen for that class.
 */
package com.altavio.modules.view.teacher.klass.adapter

import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.view.teacher.klass.activity.KlassInfoActivity

class KlassListAdapter(data: ArrayList<SectionEntity<OrgClass>>) : BaseSectionQuickAdapter<SectionEntity<OrgClass>,BaseViewHolder>(
    R.layout.class_list_adapter_item_layout,
    R.layout.class_list_header_layout,
    data
) {
    val dataList = data

    override fun convertHead(helper: BaseViewHolder?, item: SectionEntity<OrgClass>?) {
        helper?.apply {
            setText(R.id.classHeaderName, item?.header ?: "")
        }
    }

    override fun convert(helper: BaseViewHolder?, item: SectionEntity<OrgClass>?) {
        val data = item?.t
        helper?.apply {
            data?.displayLogo(getView(com.melsadex.santu.R.id.classAvatar))
            setText(com.melsadex.santu.R.id.className, data?.name ?: "")
            // The label reads as the students label, then the size of studentUserIds, three
            // spaces, the teachers label and the size of teacherUserIds.
            setText(R.id.classMember, mContext.getString(R.string.class_students_count) + data?.studentUserIds?.size + "   ${mContext.getString(R.string.class_teachers_count)}" + data?.teacherUserIds?.size)
            itemClick(this, data)
        }
    }


    /**
     * The listener is set again on every bind, so a recycled row always opens the class it
     * currently shows. A missing class id is sent as 0.
     */
    private fun itemClick(helper: BaseViewHolder, item: OrgClass?) {
        helper.getView<LinearLayout>(R.id.classLayout)
                .setOnClickListener {
                    KlassInfoActivity.start(mContext, item?.id ?: 0)
                }
    }
}
