/*
 * Binds a sectioned member list. Header rows put the section header into the header text view.
 * Member rows show the user's avatar and a display name.
 */
package com.altavio.modules.view.teacher.klass.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.org.User

class KlassMembersAdapter(data: ArrayList<SectionEntity<User>>) : BaseSectionQuickAdapter<SectionEntity<User>, BaseViewHolder>(
    R.layout.class_members_list_item_layout,
    R.layout.class_members_list_item_head_layout,
    data
) {
    var dataList = data


    override fun convertHead(helper: BaseViewHolder?, item: SectionEntity<User>?) {
        item?.apply {
            helper?.getView<TextView>(R.id.teacherHeaderName)?.text = header
        }
    }

    override fun convert(helper: BaseViewHolder?, item: SectionEntity<User>?) {
        val data = item?.t
        helper?.apply {
            data?.displayUserAvatar(getView(R.id.memberAvatar))
            // Students are labelled by childName and everyone else by name. A null user takes the
            // else branch, so the name view is given null.
            if (data?.is_student == true)
                setText(R.id.memberName, data?.childName)
            else
                setText(R.id.memberName, data?.name)
        }
    }

}
