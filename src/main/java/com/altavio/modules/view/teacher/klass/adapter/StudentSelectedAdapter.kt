/*
 * Shows the chosen students as rows with an avatar and a label made of the child name, a space,
 * and the nickname in parentheses, for example childName (nickName). One layout is registered for
 * the C.MultiAdapterType.USER type.
 */
package com.altavio.modules.view.teacher.klass.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.org.User

class StudentSelectedAdapter(data: ArrayList<User>) : BaseMultiItemQuickAdapter<User, BaseViewHolder>(data) {
    var dataList = data


    init {
        addItemType(C.MultiAdapterType.USER, R.layout.student_selected_adapter_item_layout)
    }


    override fun convert(helper: BaseViewHolder?, item: User?) {
        helper?.apply {
            item?.displayUserAvatar(getView(R.id.studentAVatar))

            setText(com.melsadex.santu.R.id.studentName, StringBuilder().append(item?.childNameWithLanguage).append(" (").append(item?.nickName).append(")").toString())
        }
    }
}
