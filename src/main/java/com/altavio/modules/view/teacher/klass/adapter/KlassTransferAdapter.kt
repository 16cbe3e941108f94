/*
 * Shows users as rows with an avatar and a name, using the one layout registered for the
 * C.MultiAdapterType.USER item type. A user with no name gets an empty label.
 */
package com.altavio.modules.view.teacher.klass.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.org.User

class KlassTransferAdapter(data: ArrayList<User>) : BaseMultiItemQuickAdapter<User, BaseViewHolder>(data) {
    var dataList = data


    init {
        addItemType(C.MultiAdapterType.USER, R.layout.class_transfer_list_item_layout)
    }

    override fun convert(helper: BaseViewHolder?, item: User?) {
        helper?.apply {
            item?.displayUserAvatar(getView(R.id.teacherAvatar))
            setText(R.id.teacherName, item?.name ?: "")
        }
    }

}
